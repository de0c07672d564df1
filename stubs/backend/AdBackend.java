/*
 * Stand-in for the ad backend server, which can't be had: the JDK's HTTP server on 127.0.0.1,
 * answering from backend.json on the class path (medium codes with their positions, and the ad
 * slots switched on per label).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdBackend {
    private final HttpServer server;
    private final JSONObject data;
    /** The device infos posted, kept in order. */
    private final List<String> devices = new CopyOnWriteArrayList<>();

    private AdBackend(int port) throws Exception {
        try (InputStream in = AdBackend.class.getResourceAsStream("/backend.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        context("/Medium", this::medium);
        context("/DeviceInfo", this::deviceInfo);
        context("/ServiceTag", this::serviceTag);
        server.start();
    }

    /** Starts the backend on a loopback port (0: any free one). */
    public static AdBackend start(int port) throws Exception {
        return new AdBackend(port);
    }

    /** The base URL that ApiService's setting points at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Serves path with handler; a failure answers 500. */
    private void context(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                answer(exchange, 500, "{\"Message\":\"" + e + "\"}");
            }
        });
    }

    /** {"Enabled", "AppID"} for a medium code, or with PositionType its position list (-1: all types). */
    private void medium(HttpExchange exchange) throws Exception {
        Map<String, String> query = query(exchange);
        JSONObject medium = data.getJSONObject("media").optJSONObject(String.valueOf(query.get("MediumCode")));
        if (medium == null) {
            answer(exchange, 404, "{\"Message\":\"unknown MediumCode\"}");
        } else if (query.containsKey("PositionType")) {
            int type = Integer.parseInt(query.get("PositionType"));
            JSONArray all = medium.getJSONArray("positions");
            JSONArray positions = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (type == -1 || all.getJSONObject(i).getInt("PositionType") == type) {
                    positions.put(all.getJSONObject(i));
                }
            }
            answer(exchange, 200, positions.toString());
        } else {
            JSONObject answer = new JSONObject();
            answer.put("Enabled", medium.getBoolean("Enabled"));
            answer.put("AppID", medium.getString("AppID"));
            answer(exchange, 200, answer.toString());
        }
    }

    private void deviceInfo(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            devices.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        answer(exchange, 200, "{\"Result\":\"ok\"}");
    }

    /** {"Enabled"}: whether slot Tag is switched on for Label. */
    private void serviceTag(HttpExchange exchange) throws Exception {
        Map<String, String> query = query(exchange);
        JSONArray tags = data.getJSONObject("tags").optJSONArray(String.valueOf(query.get("Label")));
        boolean enabled = false;
        for (int i = 0; tags != null && i < tags.length(); i++) {
            enabled |= tags.getString(i).equals(query.get("Tag"));
        }
        answer(exchange, 200, new JSONObject().put("Enabled", enabled).toString());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
