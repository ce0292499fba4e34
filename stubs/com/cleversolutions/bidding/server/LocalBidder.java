// Stand-in for the ad networks' OpenRTB 2.5 bidders that the ad-mediation SDK's bidding units post their bid requests
// to (myTarget's and AdColony's): a small HTTP server on 127.0.0.1. It holds a price per ad unit (put by the caller, or
// read from a file of "unit=price" lines by its main) and answers each bid request for the unit its first impression
// names (tagid, or AdColony's ext.adc_zone_id) with one bid at that price, which names win and loss notice URLs back
// at itself; a unit it does not hold, or one whose price is under the impression's floor, gets no bid (204). It logs
// each bid and each notice. The SDK is pointed at it with the system property cas.bidder.server = getUrl().
package com.cleversolutions.bidding.server;

import static com.cleversolutions.settings.server.RemoteSettingsServer.parse;
import static com.cleversolutions.settings.server.RemoteSettingsServer.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalBidder {
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "LocalBidder");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, double[]> bids = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();

    public LocalBidder(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    /** The bidder's address: a bid request keeps its URL's path and query. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The unit's price, and how long its answer takes (so that a bid can come after the SDK stopped waiting). */
    public void putBid(String unit, double price, long delayMillis) {
        bids.put(unit, new double[]{price, delayMillis});
    }

    /** What it did, in order: "bid UNIT PRICE", "no bid UNIT", "win UNIT PRICE", "loss UNIT REASON PRICE". */
    public List<String> getLog() {
        return log;
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    private void log(String line) {
        log.add(line);
        System.out.println("LocalBidder: " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
                String path = exchange.getRequestURI().getPath();
                log(path.substring(1) + " " + query.get("unit")
                        + (query.containsKey("reason") ? " " + query.get("reason") : "") + " " + query.get("price"));
                send(exchange, 204, "");
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
            JSONObject ext = imp.optJSONObject("ext");
            String unit = imp.optString("tagid", ext == null ? "" : ext.optString("adc_zone_id"));
            double[] bid = bids.get(unit);
            if (bid == null || bid[0] < imp.optDouble("bidfloor", 0)) {
                log("no bid " + unit);
                send(exchange, 204, "");
                return;
            }
            log("bid " + unit + " " + bid[0]);
            Thread.sleep((long) bid[1]);
            String notice = getUrl() + "/%s?unit=" + unit + "&price=${AUCTION_PRICE}";
            JSONObject answer = new JSONObject().put("id", request.optString("id")).put("cur", "USD")
                    .put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(new JSONObject()
                            .put("id", UUID.randomUUID().toString()).put("impid", imp.optString("id"))
                            .put("price", bid[0]).put("adm", "bid markup of " + unit)
                            .put("nurl", String.format(notice, "win"))
                            .put("lurl", String.format(notice, "loss") + "&reason=${AUCTION_LOSS}")))));
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            send(exchange, 400, e.toString());
        } catch (InterruptedException e) {
            exchange.close();
        }
    }

    /** A bidder on the port (0: any free one) holding the prices of a file of "unit=price" lines. */
    public static LocalBidder serveFile(int port, File file) throws IOException {
        LocalBidder bidder = new LocalBidder(port);
        for (String line : Files.readAllLines(file.toPath())) {
            String[] unit = line.split("=");
            if (unit.length == 2 && !line.startsWith("#"))
                bidder.putBid(unit[0].trim(), Double.parseDouble(unit[1].trim()), 0);
        }
        return bidder;
    }

    /** Bids the prices of a file of "unit=price" lines: LocalBidder PORT FILE */
    public static void main(String[] args) throws IOException {
        LocalBidder bidder = serveFile(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Bidder at " + bidder.getUrl());
    }
}
