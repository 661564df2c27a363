// Stand-in server endpoints: login by employee number (plain and with the code
// check), the skip of a code exception, the shop's customer list, adding/updating a customer with
// a photo upload, and the advert (dynamic) list; answered from the seed tables employees,
// customers and dynamics.
package com.dj.djmshare.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LoginAndCustomersHandler implements StandInServer.Part {

    @Override
    public void register(final StandInServer server) {
        // login by employee number; an unknown number answers 204 (employee error)
        server.register("/Facility/login", request -> {
            JsonObject employee = server.find("employees", "number", text(request.json(), "number"));
            return employee == null ? StandInServer.fail("204") : StandInServer.ok(employee);
        });
        // login with the code check: otherData 200 logs in, 1004 is a code exception that may
        // be skipped surplusNum more times
        server.register("/djmshare/login", request -> {
            JsonObject employee = server.find("employees", "number", text(request.json(), "number"));
            if (employee == null) {
                return StandInServer.fail("204");
            }
            JsonObject reply = StandInServer.ok(loginData(employee));
            reply.addProperty("otherData", "1".equals(text(employee, "codeException")) ? "1004" : "200");
            return reply;
        });
        // one skip of a code exception used up; none left answers 204
        server.register("/djmshare/skipCodeException", request -> {
            JsonObject employee = server.find("employees", "number", text(request.json(), "number"));
            int left = employee == null || text(employee, "surplusNum").isEmpty() ? 0 : Integer.parseInt(text(employee, "surplusNum"));
            if (left <= 0) {
                return StandInServer.fail("204");
            }
            employee.addProperty("surplusNum", String.valueOf(left - 1));
            JsonObject data = new JsonObject();
            data.addProperty("surplusNum", String.valueOf(left - 1));
            return StandInServer.ok(data);
        });
        // the customers of the employee's (opid: employee id) shop whose name or phone holds the
        // keywords, page currentPage of pageNum rows
        server.register("/Facility/getCustomerList", request -> {
            JsonObject employee = server.find("employees", "id", request.param("opid"));
            if (employee == null) {
                return StandInServer.fail("204");
            }
            String words = request.param("keywords") == null ? "" : request.param("keywords");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : server.rows("customers")) {
                if (text(row, "shopId").equals(text(employee, "shopId")) && (text(row, "name") + " " + text(row, "phone")).contains(words)) {
                    found.add(customer(row));
                }
            }
            int size = Integer.parseInt(request.param("pageNum"));
            int from = Math.min(found.size(), (Integer.parseInt(request.param("currentPage")) - 1) * size);
            JsonObject data = new JsonObject();
            data.add("customerList", StandInServer.GSON.toJsonTree(found.subList(from, Math.min(found.size(), from + size))));
            return StandInServer.ok(data);
        });
        // adds a customer to the employee's shop, or updates the one named by customerId
        server.register("/Facility/addCustomer", request -> {
            JsonObject employee = server.find("employees", "id", request.param("opid"));
            if (employee == null || request.param("name") == null || request.param("name").isEmpty()) {
                return StandInServer.fail("209");
            }
            JsonObject row = request.param("customerId") == null ? new JsonObject() : server.find("customers", "id", request.param("customerId"));
            if (row == null || (row.has("shopId") && !text(row, "shopId").equals(text(employee, "shopId")))) {
                return StandInServer.fail("210");
            }
            row.addProperty("name", request.param("name"));
            row.addProperty("phone", request.param("phone"));
            row.addProperty("sex", request.param("gender"));
            row.addProperty("age", request.param("birthday"));
            row.addProperty("headerimg", request.param("headerimg"));
            row.addProperty("shopId", text(employee, "shopId"));
            return StandInServer.ok(customer(row.has("id") ? row : server.insert("customers", row)));
        });
        // keeps an uploaded photo; answers the address it is kept under
        server.register("/Facility/uploadPoto", request -> {
            byte[] photo = request.files.get("headerImg");
            if (photo == null || photo.length == 0) {
                return StandInServer.fail("209");
            }
            JsonObject row = new JsonObject();
            row.addProperty("size", photo.length);
            return StandInServer.ok("http://static.example/headimg/" + server.insert("photos", row).get("id").getAsString() + ".png");
        });
        // the adverts of the shop (accounts: shop number) and those meant for every shop
        server.register("/newshare/dynamic/list", request -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : server.rows("dynamics")) {
                if (!row.has("shopnumber") || text(row, "shopnumber").equals(request.param("accounts"))) {
                    found.add(row);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 0);
            reply.add("data", StandInServer.GSON.toJsonTree(found));
            return reply;
        });
    }

    /** An employee under the names of the code-checked login's data. */
    private static JsonObject loginData(JsonObject employee) {
        JsonObject data = new JsonObject();
        String[][] names = {{"name", "name"}, {"shopId", "shopId"}, {"id", "id"}, {"number", "number"},
                {"professionName", "professionname"}, {"shopName", "shopname"}, {"shopNumber", "shopnumber"},
                {"orgId", "orgid"}, {"surplusNum", "surplusNum"}, {"bindFlag", "bindFlag"},
                {"forceBindAppletDate", "forceBindAppletDate"}, {"isDynamicCode", "isDynamicCode"}};
        for (String[] name : names) {
            if (employee.has(name[1])) {
                data.addProperty(name[0], text(employee, name[1]));
            }
        }
        return data;
    }

    /** A customer row under the names the app reads; gender "1" is a man. */
    private static JsonObject customer(JsonObject row) {
        JsonObject data = new JsonObject();
        data.addProperty("clientid", text(row, "id"));
        data.addProperty("clientname", text(row, "name"));
        data.addProperty("phone", text(row, "phone"));
        data.addProperty("gender", "1".equals(text(row, "sex")) ? "男" : "女");
        data.addProperty("birthday", text(row, "age"));
        data.addProperty("clientImg", text(row, "headerimg"));
        return data;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
