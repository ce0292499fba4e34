// Stand-in for the ad server that me.garrera.ads.sdk asks for ads (POST .../api/1.0/ad.json) and for its tracking
// pixels: a small HTTP server on 127.0.0.1. It holds the publishers' ad units, answers each ad request by the pubID
// and unitID it names (an error for a unit it does not know, an empty answer when the unit has no ad), points the
// ad's view and click trackers back at itself and keeps a log of the tracker calls. The SDK is pointed at it with
// the system property garrera.ads.backend = getAdUrl().
package me.garrera.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalAdServer {
    private final HttpServer server;
    private final Map<String, JSONObject> units = new ConcurrentHashMap<>();
    private final List<String> trackerCalls = new CopyOnWriteArrayList<>();

    public LocalAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/1.0/ad.json", this::answerAdRequest);
        server.createContext("/track/", exchange -> {
            trackerCalls.add(exchange.getRequestURI().toString());
            send(exchange, 204, "");
        });
        server.start();
    }

    public String getAdUrl() {
        return base() + "/api/1.0/ad.json";
    }

    /** A unit of a publisher: its ad type and markup (null: no ad to give), size (0: adaptive) and close timeout. */
    public void addUnit(String pubId, String unitId, int type, String adm, int width, int height, long closeTimeout) {
        try {
            units.put(pubId + "/" + unitId, new JSONObject().put("type", type).putOpt("adm", adm)
                    .put("width", width).put("height", height).put("closeTimeout", closeTimeout));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The tracker URLs called so far, as path and query. */
    public List<String> getTrackerCalls() {
        return trackerCalls;
    }

    public void stop() {
        server.stop(0);
    }

    private void answerAdRequest(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, error("POST an ad request"));
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String unitId = request.optString("unitID");
            JSONObject unit = units.get(request.optString("pubID") + "/" + unitId);
            if (unit == null) {
                send(exchange, 404, error("unknown ad unit " + unitId + " of publisher " + request.optString("pubID")));
                return;
            }
            if (!unit.has("adm")) {
                send(exchange, 204, "");
                return;
            }
            String query = "?unit=" + URLEncoder.encode(unitId, "UTF-8")
                    + "&bundle=" + URLEncoder.encode(request.optString("bundle"), "UTF-8")
                    + "&ifa=" + URLEncoder.encode(request.optString("ifa"), "UTF-8");
            JSONObject ad = new JSONObject(unit.toString()).put("tracker", new JSONObject()
                    .put("view", base() + "/track/view" + query).put("click", base() + "/track/click" + query));
            send(exchange, 200, ad.toString());
        } catch (JSONException e) {
            send(exchange, 400, error("bad ad request: " + e.getMessage()));
        }
    }

    private static String error(String message) {
        return "{\"err\":{\"message\":" + JSONObject.quote(message) + "}}";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
