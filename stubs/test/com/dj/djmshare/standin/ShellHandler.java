// Stand-in for the company server's endpoints the shell calls (part "shell"): verification before
// therapy, the employee/device shop check and device binding, the device's verification steps, the
// location report and the device firmware (MCU) update, answered from the seed tables.
package com.dj.djmshare.standin;

import com.google.gson.JsonObject;

public class ShellHandler implements StandInServer.Part {

    /** The firmware the stand-in serves for a device code: "DJM-FIRMWARE <code>" and filler bytes. */
    public static String firmware(String code) {
        StringBuilder bin = new StringBuilder("DJM-FIRMWARE " + code + "\n");
        for (int i = 0; bin.length() < 1500; i++) {
            bin.append((char) ('A' + i % 26));
        }
        return bin.toString();
    }

    @Override
    public void register(final StandInServer server) {
        // Employee, order and consumable check before a run. "-1" marks an item not to check. The
        // employee number must be one the server holds; order and consumable numbers are purchase
        // checks, which the stand-in always refuses.
        server.register("/Facility/newPhoneVerification", request -> {
            JsonObject login = request.json();
            String number = text(login, "employeeNumber");
            JsonObject employee = server.find("employees", "number", number);
            if (!"-1".equals(number) && employee == null) {
                return StandInServer.fail("Employee " + number + " is unknown");
            }
            if (!"-1".equals(text(login, "verification")) || !"-1".equals(text(login, "consumableNumber"))) {
                return StandInServer.fail("Order or consumable not paid");
            }
            JsonObject map = new JsonObject();
            if (employee != null) {
                map.addProperty("orgid", text(employee, "orgid"));
                map.addProperty("opid", number);
                map.addProperty("opname", text(employee, "name"));
            }
            JsonObject data = new JsonObject();
            data.add("employeeMap", map);
            return StandInServer.ok(data);
        });
        // Does the device belong to the employee's shop? otherData 1001: device unknown, 1002: not
        // bound to a shop yet (may be bound), 1003: bound to another shop; -1: unknown employee.
        server.register("/djmshare/judgeEmpAndDevice", request -> {
            JsonObject employee = server.find("employees", "number", text(request.json(), "number"));
            JsonObject device = server.find("devices", "code", text(request.json(), "deviceId"));
            String code = employee == null ? "-1" : device == null ? "1001" : !device.has("shopId") ? "1002"
                    : text(device, "shopId").equals(text(employee, "shopId")) ? null : "1003";
            JsonObject reply = code == null ? StandInServer.ok(null) : StandInServer.fail(code.equals("-1") ? "Employee unknown" : "Device not in your shop");
            reply.addProperty("otherData", code);
            return reply;
        });
        // Binds an unbound device to the employee's shop.
        server.register("/djmshare/confirmActivation", request -> {
            JsonObject employee = server.find("employees", "number", text(request.json(), "number"));
            JsonObject device = server.find("devices", "code", text(request.json(), "deviceId"));
            if (employee == null || device == null || device.has("shopId")) {
                return StandInServer.fail("Cannot bind");
            }
            device.addProperty("shopId", text(employee, "shopId"));
            device.addProperty("shopname", text(employee, "shopname"));
            return StandInServer.ok(null);
        });
        // Which checks a device's runs need: the employee only, unless the device row says otherwise.
        server.register("/record/queryVerifyByDeviceCode", request -> {
            JsonObject device = server.find("devices", "code", request.param("deviceCode"));
            if (device == null) {
                return StandInServer.fail("Unknown device");
            }
            JsonObject data = new JsonObject();
            data.addProperty("employeevalidation", device.has("employeevalidation") ? text(device, "employeevalidation") : "1");
            data.addProperty("ordervalidation", device.has("ordervalidation") ? text(device, "ordervalidation") : "0");
            data.addProperty("consumablevalidation", device.has("consumablevalidation") ? text(device, "consumablevalidation") : "0");
            return StandInServer.ok(data);
        });
        // Location report: kept on the device row.
        server.register("/Power/newBindDevice", request -> {
            JsonObject device = server.find("devices", "code", request.param("uuid"));
            if (device == null) {
                device = server.insert("devices", new JsonObject());
                device.addProperty("code", request.param("uuid"));
            }
            for (String field : new String[]{"longitude", "latitude", "address"}) {
                device.addProperty(field, request.param(field));
            }
            return StandInServer.ok(null);
        });
        // Device firmware 2.0 for every known device type, offered below 2.0; else messages "300".
        server.register("/Facility/getUpdateMCUURL", request -> {
            String code = request.param("deviceCode");
            if (server.find("devices", "name", code) == null || version(request.param("hardwareVersion")) >= 2) {
                JsonObject none = StandInServer.ok(null);
                none.addProperty("messages", "300");
                return none;
            }
            JsonObject data = new JsonObject();
            data.addProperty("binURL", server.url() + "/firmware?code=" + code);
            return StandInServer.ok(data);
        });
        server.register("/firmware", request -> firmware(request.param("code")));
    }

    private static double version(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
