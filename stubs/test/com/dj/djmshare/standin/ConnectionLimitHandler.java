// Stand-in server endpoint:
// the device service's connection limit query of the F1 screen, answered from the device's bought
// connection counts in table "conlimits" (none bought: nothing available, as billing answers unpaid).
package com.dj.djmshare.standin;

import com.google.gson.JsonObject;

public class ConnectionLimitHandler implements StandInServer.Part {

    @Override
    public void register(final StandInServer server) {
        // answers in the device service's own form {code, msg, data}; code "-1001" for no device id
        server.register("/openapi/device/getConLimitNum", request -> {
            JsonObject sent = request.json();
            String device = sent.has("deviceid") ? sent.get("deviceid").getAsString() : "";
            JsonObject answer = new JsonObject();
            if (device.isEmpty()) {
                answer.addProperty("code", "-1001");
                answer.addProperty("msg", "deviceid missing");
                return answer;
            }
            JsonObject row = server.find("conlimits", "deviceid", device);
            JsonObject data = new JsonObject();
            data.addProperty("availNumber", row == null ? "0" : row.get("availNumber").getAsString());
            if (row != null) {
                data.addProperty("remaintime", row.get("remaintime").getAsString());
            }
            answer.addProperty("code", "0");
            answer.add("data", data);
            return answer;
        });
    }
}
