// Stand-in server endpoints of the settings part: renewal records, renewal prices and the app
// update check, answered from the seed tables renewrecords, renewprices and appversions.
package com.dj.djmshare.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SettingsHandler implements StandInServer.Part {

    @Override
    public void register(final StandInServer server) {
        // a device's renewal (purchase) records, by device id
        server.register("/Facility/getDeviceBuyRecord", request -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : server.rows("renewrecords")) {
                if (row.get("devid").getAsString().equals(request.param("deviceCode"))) {
                    found.add(row);
                }
            }
            return StandInServer.ok(found);
        });
        // the renewal price tiers of a device model; none known gives data null
        server.register("/Facility/getIOTCaseByDevIdVersion",
                request -> StandInServer.ok(server.find("renewprices", "version", request.param("code"))));
        // a newer app than androidVersion: its download; else data null and messages "300"
        server.register("/Facility/getUpdateAndroidAPPURL", request -> {
            JsonObject latest = null;
            for (JsonObject row : server.rows("appversions")) {
                if (latest == null || compare(row.get("version").getAsString(), latest.get("version").getAsString()) > 0) {
                    latest = row;
                }
            }
            if (latest != null && compare(latest.get("version").getAsString(), request.param("androidVersion")) > 0) {
                return StandInServer.ok(latest);
            }
            JsonObject none = StandInServer.ok(null);
            none.addProperty("messages", "300");
            return none;
        });
    }

    /** Compares dotted version numbers part by part, e.g. 1.10 > 1.9; a missing version counts as 0. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
