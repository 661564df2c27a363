// Stand-in for the app's company server (the fixed *.example and TEST-NET URLs the code calls): a
// small HTTP server on 127.0.0.1, data in memory, seeded from stubs/data/standin-seed.json.
package com.dj.djmshare.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by its URL path (the host is ignored) to the handler registered for it.
 * Each part registers its paths from one class implementing {@link Part} (see StandIns.PARTS).
 * Answers follow the app's form {"success":..,"messages":..,"data":..}; see {@link #ok} / {@link #fail}.
 * The frame itself answers billing (always unpaid unless a test calls {@link #markPaid}) and the
 * device valid time (rental expiry), which it always refuses; no part can register these paths.
 */
public class StandInServer {

    /** Answers one request; a String is sent as it is, anything else as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One per part: registers that part's handlers. */
    public interface Part {
        void register(StandInServer server);
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private final List<Request> log = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private HttpServer http;

    public StandInServer() {
        handlers.put("/Facility/getDeviceValidtime", this::validTime);
        handlers.put("/Facility/newGetDeviceBuyQR", this::buyQr);
        handlers.put("/Facility/getPayStatus", this::payStatus);
    }

    public synchronized StandInServer start() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", this::serve);
            http.start();
        }
        reset();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** http://127.0.0.1:port of the running server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void register(String path, Handler handler) {
        if (handlers.putIfAbsent(path, handler) != null) {
            throw new IllegalStateException(path + " is answered already");
        }
    }

    /** Back to the seed: tables reloaded, log, orders and ids cleared. */
    public synchronized void reset() {
        log.clear();
        orders.clear();
        tables.clear();
        ids.set(100);
        try (Reader in = new InputStreamReader(StandInServer.class.getResourceAsStream("/standin-seed.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> table : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                if (table.getValue().isJsonArray()) {
                    for (JsonElement row : table.getValue().getAsJsonArray()) {
                        rows(table.getKey()).add(row.getAsJsonObject());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- data ----

    /** The live rows of a table (employees, devices, customers, records, consumables, questions ...). */
    public List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new CopyOnWriteArrayList<>());
    }

    /** First row whose field equals value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonObject row : rows(table)) {
            if (row.has(field) && row.get(field).isJsonPrimitive() && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Adds a row, giving it a fresh "id" if it has none. */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", String.valueOf(ids.incrementAndGet()));
        }
        rows(table).add(row);
        return row;
    }

    public static JsonObject ok(Object data) {
        JsonObject reply = fail("");
        reply.addProperty("success", true);
        reply.add("data", GSON.toJsonTree(data));
        return reply;
    }

    public static JsonObject fail(String messages) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("messages", messages);
        return reply;
    }

    // ---- request log ----

    public List<Request> requests() {
        return new ArrayList<>(log);
    }

    public List<Request> calls(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : log) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The latest request to path, or null. */
    public Request last(String path) {
        List<Request> found = calls(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    // ---- the frame's own answers ----

    /**
     * Rental expiry: always refused. The device is rented (salestauts 1), its valid time is over
     * and no uses are left (residuenum 0), so RenewManager shows "expired, please renew" and
     * never reaches onVerified.
     */
    private Object validTime(Request request) {
        long now = System.currentTimeMillis();
        long valid = now - DAY;
        JsonObject device = find("devices", "code", request.param("deviceCode"));
        if (device != null && device.has("validtime")) {
            valid = Math.min(valid, device.get("validtime").getAsLong());
        }
        JsonObject data = new JsonObject();
        data.addProperty("valid", String.valueOf(valid));
        data.addProperty("salestauts", "1");
        data.addProperty("num", "0");
        data.addProperty("residuenum", "0");
        data.addProperty("shopname", device != null && device.has("shopname") ? device.get("shopname").getAsString() : "");
        data.addProperty("paytime", "");
        data.addProperty("systemtime", String.valueOf(now));
        return ok(data);
    }

    /** Billing: a renewal order for a known device, left unpaid. */
    private Object buyQr(Request request) {
        if (find("devices", "code", request.param("deviceid")) == null) {
            return fail("unknown device");
        }
        String order = "R" + ids.incrementAndGet();
        orders.put(order, false);
        JsonObject data = new JsonObject();
        data.addProperty("URL", url() + "/pay?ordernumber=" + order);
        data.addProperty("ordernumber", order);
        return ok(data);
    }

    /** Billing: "0" (unpaid) unless a test marked the order paid. */
    private Object payStatus(Request request) {
        Boolean paid = orders.get(String.valueOf(request.param("orderNumber")));
        return paid == null ? fail("unknown order") : ok(paid ? "1" : "0");
    }

    /** Only a test's own call may set an order paid. */
    public void markPaid(String order) {
        orders.replace(order, true);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String out;
        try {
            Request request = new Request(exchange);
            log.add(request);
            Handler handler = handlers.get(request.path);
            if (handler == null) {
                status = 404;
                out = fail("no stand-in for " + request.path).toString();
            } else {
                Object reply = handler.handle(request);
                out = reply instanceof String ? (String) reply : GSON.toJson(reply);
            }
        } catch (Exception e) {
            status = 500;
            out = fail(String.valueOf(e)).toString();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    /** One request as received: query, form and multipart fields in params, uploads in files. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String contentType;
        public final String body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            byte[] raw = readAll(exchange.getRequestBody());
            body = new String(raw, StandardCharsets.UTF_8);
            parseForm(exchange.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body);
            } else if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(raw);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The body as a JSON object (postString requests). */
        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + (params.isEmpty() ? " " + body : "");
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] raw) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
