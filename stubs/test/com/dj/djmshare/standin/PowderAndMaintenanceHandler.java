// Stand-in server endpoints: the powder state of
// the powder devices (and the code check of a new powder pack) and the maintenance state (launch
// info) of the cww-style devices, kept per device id in the tables "powder" and "launchinfo"; a
// device seen for the first time gets a fresh row.
package com.dj.djmshare.standin;

import com.google.gson.JsonObject;

public class PowderAndMaintenanceHandler implements StandInServer.Part {

    @Override
    public void register(final StandInServer server) {
        // powder state: changePowder 1 = must change now, tips 1 = change soon, totaltime = seconds used
        server.register("/Facility/ChangePowder", request -> {
            String device = request.param("deviceid");
            if (device == null || device.isEmpty()) {
                return StandInServer.fail("deviceid missing");
            }
            return StandInServer.ok(row(server, "powder", device, FRESH_POWDER));
        });
        // a new powder pack: its code (an unused consumable number) is used up and the powder state starts again
        server.register("/Facility/ChangePowderVerification", request -> {
            JsonObject pack = server.find("consumables", "number", String.valueOf(request.param("password")).trim());
            if (pack == null || !"0".equals(pack.get("used").getAsString())) {
                return StandInServer.fail("invalid powder code");
            }
            pack.addProperty("used", "1");
            JsonObject powder = row(server, "powder", request.param("deviceid"), FRESH_POWDER);
            powder.addProperty("changePowder", 0);
            powder.addProperty("tips", 0);
            powder.addProperty("totaltime", 0);
            return StandInServer.ok("");
        });
        // maintenance: duration (s) of a maintenance run, count = sessions left, clean = due, lie = enforced
        server.register("/record/getDeviceLaunchInfo", request -> {
            String device = request.param("deviceid");
            if (device == null || device.isEmpty()) {
                return StandInServer.fail("deviceid missing");
            }
            return StandInServer.ok(row(server, "launchinfo", device, FRESH_LAUNCH));
        });
        // type 1: a maintenance run was done, so it is no longer due and the session count starts again
        server.register("/record/saveDeviceLaunchInfo", request -> {
            JsonObject sent = request.json();
            String device = sent.has("deviceid") ? sent.get("deviceid").getAsString() : "";
            if (device.isEmpty()) {
                return StandInServer.fail("deviceid missing");
            }
            JsonObject row = row(server, "launchinfo", device, FRESH_LAUNCH);
            if ("1".equals(sent.has("type") ? sent.get("type").getAsString() : "")) {
                row.addProperty("clean", false);
                row.addProperty("count", "10");
            }
            return StandInServer.ok("");
        });
    }

    private static final String FRESH_POWDER = "{\"changePowder\":0,\"tips\":0,\"totaltime\":0}";
    private static final String FRESH_LAUNCH = "{\"duration\":600,\"count\":\"10\",\"lie\":false,\"clean\":false}";

    /** The device's row of table, made from fresh when there is none yet. */
    static JsonObject row(StandInServer server, String table, String device, String fresh) {
        synchronized (server) {
            JsonObject row = server.find(table, "deviceid", device);
            if (row == null) {
                row = StandInServer.GSON.fromJson(fresh, JsonObject.class);
                row.addProperty("deviceid", device);
                server.insert(table, row);
            }
            return row;
        }
    }
}
