// Stand-in for the company server's operation-record endpoints: keeps the records a
// therapy run saves or updates (table "records") and pages them back to the records tab, newest first.
package com.dj.djmshare.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecordsHandler implements StandInServer.Part {

    static final int PAGE = 10;

    @Override
    public void register(StandInServer server) {
        server.register("/record/newSaveGestationRecord", request -> {
            JsonObject row = server.insert("records", fill(new JsonObject(), request));
            row.addProperty("cid", row.get("id").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("gestationRecordId", row.get("cid").getAsString());
            return StandInServer.ok(data);
        });
        server.register("/record/newUpdateRecordById", request -> {
            JsonObject row = server.find("records", "cid", request.param("cid"));
            if (row == null) {
                return StandInServer.fail("no record " + request.param("cid"));
            }
            fill(row, request);
            return StandInServer.ok(null);
        });
        server.register("/record/getGestationRecordByDeviceid", request -> StandInServer.ok(page(server, request)));
    }

    /** Stores the uploaded fields under the names the record list reads back. */
    private static JsonObject fill(JsonObject row, StandInServer.Request request) {
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            String name = param.getKey().toLowerCase();
            if ("customerid".equals(name)) {
                name = "clientid";
            } else if ("number".equals(name)) {
                name = "consumablenumber";
            } else if ("logendtag".equals(name)) {
                name = "endtag";
            }
            row.addProperty(name, param.getValue());
        }
        if (row.has("ordernumber")) {
            row.addProperty("verification", row.get("ordernumber").getAsString());
        }
        return row;
    }

    /** This device's records (of the chosen customer, if any) matching the words, the page after cid. */
    private static List<JsonObject> page(StandInServer server, StandInServer.Request request) {
        String client = request.param("clientid");
        String words = request.param("allWords") == null ? "" : request.param("allWords");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : server.rows("records")) {
            if (same(row, "deviceid", request.param("deviceid")) && same(row, "devicecode", request.param("devicecode"))
                    && (client == null || client.isEmpty() || "0".equals(client) || same(row, "clientid", client))
                    && (text(row, "clientname") + " " + text(row, "ordernumber") + " " + text(row, "optionname")).contains(words)) {
                found.add(row);
            }
        }
        found.sort((a, b) -> {
            int byDate = Long.compare(number(b, "date"), number(a, "date"));
            return byDate != 0 ? byDate : Long.compare(number(b, "cid"), number(a, "cid"));
        });
        int from = 0;
        if (!"0".equals(request.param("cid"))) {
            from = found.size();
            for (int i = 0; i < found.size(); i++) {
                if (text(found.get(i), "cid").equals(request.param("cid"))) {
                    from = i + 1;
                }
            }
        }
        return new ArrayList<>(found.subList(from, Math.min(found.size(), from + PAGE)));
    }

    private static boolean same(JsonObject row, String field, String value) {
        return text(row, field).equals(value);
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : "";
    }

    private static long number(JsonObject row, String field) {
        try {
            return Long.parseLong(text(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
