/*
 * Loads the project table once at start; after that each request only reads it. A GET is answered
 * by App-Id and the last is_debug parameter. A missing or other is_debug value gives 400 before
 * the app id is looked at. A missing header, an unknown app id or an empty URL for that mode gives
 * 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in: the tracking SDK's config server. GET /project-url?is_debug=true|false, with the app id
 * in the App-Id header, answers as plain text the analytics server URL kept for that app id and
 * mode in stubs/tracking-projects.json ({"appId": {"release": url, "debug": url}}); an unknown app id
 * gets 404 and a bad is_debug 400, each with a plain-text message.
 */
public final class TrackingConfigServer {
    private final HttpServer server;
    private final JSONObject projects;

    private TrackingConfigServer(HttpServer server, JSONObject projects) {
        this.server = server;
        this.projects = projects;
    }

    public static TrackingConfigServer start(int port) {
        try (InputStream in = TrackingConfigServer.class.getResourceAsStream("/stubs/tracking-projects.json")) {
            JSONObject projects = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            TrackingConfigServer server = new TrackingConfigServer(http, projects);
            http.createContext("/project-url", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("tracking projects unreadable", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestHeaders().getFirst("App-Id");
        String mode = null;
        String query = exchange.getRequestURI().getQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.equals("is_debug=true")) {
                mode = "debug";
            } else if (param.equals("is_debug=false")) {
                mode = "release";
            }
        }
        JSONObject project = appId == null ? null : projects.optJSONObject(appId);
        int status = 200;
        String body;
        if (mode == null) {
            status = 400;
            body = "is_debug must be true or false";
        } else if (project == null || project.optString(mode).isEmpty()) {
            status = 404;
            body = "unknown app id: " + appId;
        } else {
            body = project.optString(mode);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
