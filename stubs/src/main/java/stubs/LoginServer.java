package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: the login server (FTLoginConst.getReportHost(); 127.0.0.1:50500 for LOCAL).
 * POST /auth: platform "guest" gives the device (game_device_id) its user, the same one each time;
 * any other platform names the user its account (openid) is bound to, or with "action" "bind"
 * binds the account to a known "user_id", with "unbind" drops the binding.
 * POST /login answers the login of a known "user_id".
 * Answers {"code":0,"desc","user_id"[,"platform","openid"]}; errors: 10001 bad request,
 * 10002 unknown user, 10003 account not bound, 10004 account bound to another user.
 */
public final class LoginServer {
    private final HttpServer server;
    private final Map<String, String> guests = new HashMap<>();   // game_device_id -> user id
    private final Map<String, String> bindings = new HashMap<>(); // platform/openid -> user id
    private final Set<String> users = new HashSet<>();
    private int lastUserId = 100000;

    private LoginServer(HttpServer server) {
        this.server = server;
    }

    public static LoginServer start(int port) throws IOException {
        LoginServer loginServer = new LoginServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        loginServer.server.createContext("/auth", loginServer::handle);
        loginServer.server.createContext("/login", loginServer::handle);
        loginServer.server.start();
        return loginServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = "/auth".equals(exchange.getRequestURI().getPath()) ? auth(req) : login(req);
            }
        } catch (JSONException e) {
            answer = error(10001, "bad request");
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject auth(JSONObject req) throws JSONException {
        String platform = req.optString("platform");
        if ("guest".equals(platform)) {
            String device = req.optString("game_device_id");
            if (device.isEmpty()) {
                return error(10001, "game_device_id missing");
            }
            String userId = guests.get(device);
            if (userId == null) {
                userId = String.valueOf(++lastUserId);
                guests.put(device, userId);
                users.add(userId);
            }
            return ok(userId).put("platform", platform);
        }
        String openId = req.optString("openid");
        if (platform.isEmpty() || openId.isEmpty()) {
            return error(10001, "platform or openid missing");
        }
        String key = platform + "/" + openId;
        String bound = bindings.get(key);
        if ("bind".equals(req.optString("action"))) {
            String userId = req.optString("user_id");
            if (!users.contains(userId)) {
                return error(10002, "unknown user");
            }
            if (bound != null && !bound.equals(userId)) {
                return error(10004, "account bound to another user");
            }
            bindings.put(key, userId);
            bound = userId;
        } else if (bound == null) {
            return error(10003, "account not bound");
        } else if ("unbind".equals(req.optString("action"))) {
            bindings.remove(key);
        }
        return ok(bound).put("platform", platform).put("openid", openId);
    }

    private JSONObject login(JSONObject req) throws JSONException {
        String userId = req.optString("user_id");
        return users.contains(userId) ? ok(userId) : error(10002, "unknown user");
    }

    private static JSONObject ok(String userId) throws JSONException {
        return new JSONObject().put("code", 0).put("desc", "ok").put("user_id", userId);
    }

    private static JSONObject error(int code, String desc) {
        return new JSONObject(Map.of("code", code, "desc", desc));
    }
}
