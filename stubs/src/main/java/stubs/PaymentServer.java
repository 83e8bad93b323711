/*
 * Binds an HttpServer on the loopback address (port 0 takes a free port, which baseUrl then
 * reports) and routes every /payment/ request through the synchronized handle, which accepts only
 * GET for sub_orders and POST elsewhere, parses the query or JSON body, rejects a bad sign and
 * dispatches by path. The orders map and the nextId counter are the shared state, guarded by that
 * lock. Calls must come in order: an order is registered, then checked with a store order id and
 * token, before subscription queries list it. Any JSONException becomes error 1002, and responses
 * escape every non-ASCII character.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: the payment server. Serves the five endpoints of http/WELVIMEXServiceApi on loopback:
 * refuses a request whose "sign" header is not the MD5 (lowercase hex) of its sorted values joined
 * by "|", registers orders under ids "10001", "10002", ..., verifies them, lists verified
 * subscription orders (product_type "2") and records the statuses the client reports.
 */
public final class PaymentServer {

    private static final String BAD_SIGN = "1001";
    private static final String BAD_REQUEST = "1002";
    private static final String UNKNOWN_ORDER = "1003";
    private static final String NO_PURCHASE = "1004";

    private final HttpServer server;
    /** Registered orders by id, in registration order. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private int nextId = 10001;

    private PaymentServer(HttpServer server) {
        this.server = server;
    }

    public static PaymentServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PaymentServer payment = new PaymentServer(http);
        http.createContext("/payment/", payment::handle);
        http.start();
        return payment;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean get = path.equals("/payment/sub_orders");
        int code = 200;
        JSONObject answer;
        try {
            JSONObject request = null;
            if (exchange.getRequestMethod().equals(get ? "GET" : "POST")) {
                request = get ? query(exchange.getRequestURI().getRawQuery()) : new JSONObject(read(exchange.getRequestBody()));
            }
            if (request == null) {
                code = 405;
                answer = failure("405");
            } else if (!sign(path, request).equals(exchange.getRequestHeaders().getFirst("sign"))) {
                answer = failure(BAD_SIGN);
            } else if (path.equals("/payment/order")) {
                answer = register(request);
            } else if (path.equals("/payment/check")) {
                answer = check(request);
            } else if (get || path.equals("/payment/account_sub_orders")) {
                answer = subscriptions(request, get);
            } else if (path.equals("/payment/batch/status")) {
                answer = updateStatus(request.getJSONArray("orders"));
            } else {
                code = 404;
                answer = failure("404");
            }
        } catch (JSONException e) {
            answer = failure(BAD_REQUEST);
        }
        // Non-ASCII characters are sent escaped, so the client's charset does not matter.
        StringBuilder text = new StringBuilder();
        for (char c : answer.toString().toCharArray()) {
            text.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] out = text.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** POST /payment/order: keeps the order and answers result "0" with its id. */
    private JSONObject register(JSONObject request) throws JSONException {
        if (request.optString("product_id").isEmpty()) {
            return failure(BAD_REQUEST);
        }
        String id = String.valueOf(nextId++);
        JSONObject order = new JSONObject()
                .put("id", id)
                .put("user_id", request.optString("user_id"))
                .put("product_id", request.getString("product_id"))
                .put("product_type", request.optString("product_type"))
                .put("price", request.optInt("price"))
                .put("base_price", request.optInt("base_price"))
                .put("currency", request.optString("currency"))
                .put("ext", request.optString("ext"))
                .put("app_id", request.optString("app_id"));
        orders.put(id, order);
        return new JSONObject().put("status", true).put("result", "0").put("id", id).put("error_code", "0");
    }

    /**
     * POST /payment/check: ids[i] with order_ids[i] and tokens[i]. An unknown id answers "-1", a
     * known one without store order id or token "1"; otherwise "0", and shipped "1" when the order
     * had already been verified before (the server delivered it then).
     */
    private JSONObject check(JSONObject request) throws JSONException {
        JSONArray ids = request.getJSONArray("ids");
        JSONArray orderIds = request.getJSONArray("order_ids");
        JSONArray tokens = request.getJSONArray("tokens");
        JSONArray data = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            JSONObject order = orders.get(id);
            String orderId = orderIds.optString(i);
            String token = tokens.optString(i);
            JSONObject row = new JSONObject().put("id", id);
            if (order == null) {
                row.put("result", "-1").put("error_code", UNKNOWN_ORDER);
            } else if (orderId.isEmpty() || token.isEmpty()) {
                row.put("result", "1").put("error_code", NO_PURCHASE);
            } else {
                boolean shipped = order.optBoolean("verified");
                order.put("verified", true).put("order_id", orderId).put("token", token)
                        .put("payment_type", request.optString("payment_type"));
                row.put("result", "0").put("shipped", shipped ? "1" : "0")
                        .put("user_id", order.getString("user_id"))
                        .put("currency", order.getString("currency"))
                        .put("price", order.getInt("price"))
                        .put("ext", order.getString("ext"));
            }
            data.put(row);
        }
        return new JSONObject().put("status", true).put("error_code", "0").put("data", data);
    }

    /**
     * GET /payment/sub_orders (by user_id) and POST /payment/account_sub_orders (by store order
     * ids): the verified subscription orders of that payment type.
     */
    private JSONObject subscriptions(JSONObject request, boolean byUser) throws JSONException {
        Set<String> orderIds = new HashSet<>();
        JSONArray given = byUser ? new JSONArray() : request.getJSONArray("order_ids");
        for (int i = 0; i < given.length(); i++) {
            orderIds.add(given.getString(i));
        }
        JSONArray data = new JSONArray();
        for (JSONObject order : orders.values()) {
            boolean match = byUser ? order.getString("user_id").equals(request.optString("user_id"))
                    : orderIds.contains(order.optString("order_id"));
            if (match && order.optBoolean("verified") && order.getString("product_type").equals("2")
                    && order.getString("payment_type").equals(request.optString("payment_type"))) {
                data.put(new JSONObject()
                        .put("id", order.getString("id"))
                        .put("order_id", order.getString("order_id"))
                        .put("user_id", order.getString("user_id"))
                        .put("product_id", order.getString("product_id"))
                        .put("price", order.getInt("price"))
                        .put("currency", order.getString("currency"))
                        .put("payment_type", order.getString("payment_type")));
            }
        }
        return new JSONObject().put("status", true).put("error_code", "0").put("data", data);
    }

    /** POST /payment/batch/status: records finish/fail/cancel of known orders and lists them. */
    private JSONObject updateStatus(JSONArray updates) throws JSONException {
        JSONArray recorded = new JSONArray();
        for (int i = 0; i < updates.length(); i++) {
            JSONObject update = updates.getJSONObject(i);
            JSONObject order = orders.get(update.optString("order_id"));
            String status = update.optString("status");
            if (order != null && (status.equals("finish") || status.equals("fail") || status.equals("cancel"))) {
                order.put("status", status);
                recorded.put(new JSONObject().put("order_id", order.getString("id")).put("status", status));
            }
        }
        return new JSONObject().put("status", true).put("error_code", "0").put("orders", recorded);
    }

    private static JSONObject failure(String errorCode) {
        try {
            return new JSONObject().put("status", false).put("result", "1").put("error_code", errorCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The client's header sign: the values of every key but sign, ext and device (and, for a path
     * ending in "check", user_ids and payment_type), an array as its non-empty elements joined
     * without separator, sorted, joined by "|", MD5 as lowercase hex.
     */
    private static String sign(String path, JSONObject body) {
        List<String> excluded = new ArrayList<>(List.of("sign", "ext", "device"));
        if (path.endsWith("check")) {
            excluded.add("user_ids");
            excluded.add("payment_type");
        }
        List<String> values = new ArrayList<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (excluded.stream().anyMatch(key::equalsIgnoreCase)) {
                continue;
            }
            Object value = body.opt(key);
            if (value instanceof JSONArray array) {
                StringBuilder joined = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    joined.append(array.opt(i));
                }
                if (joined.length() > 0) {
                    values.add(joined.toString());
                }
            } else {
                values.add(String.valueOf(value));
            }
        }
        Collections.sort(values);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.join("|", values).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject query(String rawQuery) throws JSONException {
        JSONObject params = new JSONObject();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
