// Stand-in for the ad-mediation SDK's remote settings server: a small HTTP server on 127.0.0.1. It holds the
// settings of each mediation id (put by the caller, or read from <id>.json files of a folder, as the start does with
// the one beside this file) and answers
// the SDK's GET <url>?id=..&types=.. with them, leaving out the waterfalls of the ad types the request does not
// enable (types: 1 banner, 2 interstitial, 4 rewarded), and adding the address it sees the request come from (userIP);
// an id it does not hold gets 404. The SDK is pointed at it with the system property cas.settings.server = getUrl().
package com.cleversolutions.settings.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteSettingsServer {

    private static final String[] WATERFALLS = {"Banner", "Interstitial", "Rewarded"};

    private final HttpServer server;
    private final Map<String, String> settings = Collections.synchronizedMap(new HashMap<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public RemoteSettingsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/settings", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/settings";
    }

    public void putSettings(String mediationId, String json) {
        settings.put(mediationId, json);
    }

    /** The query of each request, in order. */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? "" : query);
        Map<String, String> params = parse(query);
        String json = settings.get(params.getOrDefault("id", ""));
        if (!"GET".equals(exchange.getRequestMethod()) || json == null) {
            send(exchange, 404, "");
            return;
        }
        try {
            int types = Integer.parseInt(params.getOrDefault("types", "7"));
            JSONObject answer = new JSONObject(json);
            for (int i = 0; i < WATERFALLS.length; i++) {
                if ((types & (1 << i)) == 0) answer.put(WATERFALLS[i], new JSONArray());
            }
            answer.put("userIP", exchange.getRemoteAddress().getAddress().getHostAddress());
            send(exchange, 200, answer.toString());
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 500, e.toString());
        }
    }

    /** The parameters of a raw query (null: none). */
    public static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Answers with the status and the JSON body (empty: none). */
    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A server on the port (0: any free one) holding the <id>.json files of the folder. */
    public static RemoteSettingsServer serveFolder(int port, File folder) throws IOException {
        RemoteSettingsServer server = new RemoteSettingsServer(port);
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                String id = file.getName().substring(0, file.getName().length() - ".json".length());
                server.putSettings(id, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return server;
    }

    /** Serves the <id>.json files of a folder: RemoteSettingsServer PORT FOLDER */
    public static void main(String[] args) throws IOException {
        RemoteSettingsServer server = serveFolder(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Remote settings at " + server.getUrl());
    }
}
