/*
 * STAND-IN for the dispatch server (its REST API, its map-service proxy and its SOAP web service),
 * which commands the fleet and cannot be had here. Not the real server: a small HTTP server on this
 * machine's port 80 (stubs/hosts points sdhsapi.taxi.example here) that serves the dispatch data of
 * a JSON file (the start's sample: dispatch-sample.json beside this file) and keeps the trip
 * responses it receives, so that later replies carry the new states.
 *  - POST /api/<call>, a JSON or form body with VehicleID: DriverTrips, CallWall, ManifestWall and
 *    DriverMessages answer {"ResponseType": <call>, <the file's list>}; TripResponse (tripNumber,
 *    nodeType, state) sets the node's state and answers with DriverTrips; AccountTransactions
 *    answers the transactions as a JSON array. No VehicleID: 400 {"message","type"}; an unknown
 *    node: 404 {"responseMessage"}; an unknown call: {"ResponseType":"Error","responseMessage"}.
 *  - GET /api/MapService/ReverseGeoCode?latlng=<lat>,<lng> with Basic auth (the file's MapService
 *    account, when it names one, else any): a geocoder reply for the file's nearest place within
 *    2 km (status OK), else ZERO_RESULTS; without Basic auth 401.
 *  - POST /soap, SOAPAction .../GetTripState (or, without SOAPAction, a body naming GetTripState)
 *    with TripNumber and NodeType: the node's confirm number and state in an envelope, or a fault (HTTP 200) for an unknown node; another operation or an
 *    envelope without a body: a fault with HTTP 500.
 *  - GET /images/<name>: a PNG in the colour the file gives that name, else 404.
 * A string "now+N" or "now-N" in the file is sent as the date N minutes from now ("HHmmss ddMMyyyy").
 * holdReplies(true) holds each reply back until it is released or the server closes.
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class DispatchServerStandIn implements AutoCloseable {
    public static final String SAMPLE = "stubs/dispatch/dispatch-sample.json";
    private static final Pattern MINUTES_FROM_NOW = Pattern.compile("now([+-]\\d+)");

    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool(run -> {
        Thread thread = new Thread(run, "dispatch-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean hold, closed;

    /** Serves the sample file (the start command's stand-in). */
    public DispatchServerStandIn() throws Exception {
        this(Paths.get(SAMPLE));
    }

    public DispatchServerStandIn(Path dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/api/", exchange -> reply(exchange, this::rest));
        server.createContext("/soap", exchange -> reply(exchange, this::soap));
        server.createContext("/images/", exchange -> reply(exchange, this::image));
        server.setExecutor(threads);
        server.start();
    }

    /** While on, replies are held back (callers see their timeout). */
    public void holdReplies(boolean on) {
        hold = on;
    }

    @Override
    public void close() {
        closed = true;
        server.stop(0);
        threads.shutdownNow();
    }

    private interface Handler {
        void handle(HttpExchange exchange, String body) throws Exception;
    }

    private void reply(HttpExchange exchange, Handler handler) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            while (hold && !closed)
                Thread.sleep(50);
            synchronized (data) {
                handler.handle(exchange, body);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- REST ----

    private void rest(HttpExchange exchange, String body) throws Exception {
        String call = exchange.getRequestURI().getPath().substring("/api/".length());
        if (call.equals("MapService/ReverseGeoCode")) {
            reverseGeoCode(exchange);
            return;
        }
        JSONObject request = body.trim().startsWith("{") ? new JSONObject(body) : form(body);
        if (request.optString("VehicleID").isEmpty()) {
            sendJson(exchange, 400, new JSONObject().put("message", "VehicleID missing").put("type", "BadRequest"));
            return;
        }
        switch (call) {
            case "TripResponse":
                JSONObject node = node(request.optString("tripNumber"), request.optString("nodeType"));
                if (node == null) {
                    sendJson(exchange, 404, new JSONObject().put("responseMessage",
                            "No trip node " + request.optString("tripNumber") + " " + request.optString("nodeType")));
                    return;
                }
                node.put("state", request.getString("state"));
                sendJson(exchange, 200, list("DriverTrips", "Trips"));
                return;
            case "DriverTrips":
                sendJson(exchange, 200, list(call, "Trips"));
                return;
            case "CallWall":
                sendJson(exchange, 200, list(call, "WallTrips"));
                return;
            case "ManifestWall":
                sendJson(exchange, 200, list(call, "Manifests"));
                return;
            case "DriverMessages":
                sendJson(exchange, 200, list(call, "Messages"));
                return;
            case "AccountTransactions":
                sendJson(exchange, 200, resolve(data.getJSONArray("Transactions")));
                return;
            default:
                sendJson(exchange, 200, new JSONObject().put("ResponseType", "Error").put("responseMessage", "No call " + call));
        }
    }

    private static JSONObject form(String body) throws Exception {
        JSONObject fields = new JSONObject();
        for (String pair : body.split("&"))
            if (pair.contains("="))
                fields.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        return fields;
    }

    private JSONObject list(String responseType, String key) throws Exception {
        return new JSONObject().put("ResponseType", responseType).put(key, resolve(data.getJSONArray(key)));
    }

    private JSONObject node(String tripNumber, String nodeType) throws Exception {
        JSONArray trips = data.getJSONArray("Trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.optString("tripNumber").equals(tripNumber) && trip.optString("nodeType").equals(nodeType))
                return trip;
        }
        return null;
    }

    /** A copy in which each "now±N" is the date N minutes from now. */
    private static Object resolve(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, resolve(((JSONObject) value).get(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++)
                copy.put(resolve(((JSONArray) value).get(i)));
            return copy;
        }
        Matcher minutes = value instanceof String ? MINUTES_FROM_NOW.matcher((String) value) : null;
        if (minutes != null && minutes.matches())
            return new SimpleDateFormat("HHmmss ddMMyyyy", Locale.US)
                    .format(new Date(System.currentTimeMillis() + Long.parseLong(minutes.group(1)) * 60000));
        return value;
    }

    // ---- map-service proxy ----

    private void reverseGeoCode(HttpExchange exchange) throws Exception {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        JSONObject account = data.optJSONObject("MapService");
        String credentials = auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : null;
        if (credentials == null || account != null
                && !credentials.equals(account.getString("user") + ":" + account.getString("password"))) {
            sendJson(exchange, 401, new JSONObject().put("message", "Unauthorized").put("type", "MapService"));
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        String[] latlng = query.substring(query.indexOf("latlng=") + 7).split("&")[0].split(",");
        double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]);
        JSONObject nearest = null;
        double nearestKm = 2;
        JSONArray places = data.getJSONArray("Places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double km = kilometres(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
            if (km <= nearestKm) {
                nearest = place;
                nearestKm = km;
            }
        }
        JSONArray results = new JSONArray();
        if (nearest != null) {
            JSONArray components = new JSONArray();
            for (Iterator<String> types = nearest.keys(); types.hasNext(); ) {
                String type = types.next();
                if (type.equals("lat") || type.equals("lng"))
                    continue;
                // a name, or [long name, short name]
                JSONArray names = nearest.optJSONArray(type);
                String longName = names == null ? nearest.getString(type) : names.getString(0);
                components.put(new JSONObject().put("long_name", longName)
                        .put("short_name", names == null ? longName : names.getString(1))
                        .put("types", new JSONArray().put(type)));
            }
            results.put(new JSONObject().put("address_components", components).put("geometry",
                    new JSONObject().put("location", new JSONObject().put("lat", nearest.getDouble("lat")).put("lng", nearest.getDouble("lng")))));
        }
        sendJson(exchange, 200, new JSONObject().put("status", nearest == null ? "ZERO_RESULTS" : "OK").put("results", results));
    }

    private static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- SOAP ----

    private void soap(HttpExchange exchange, String body) throws Exception {
        // the operation the SOAPAction names, else the body's first element
        String action = exchange.getRequestHeaders().containsKey("SOAPAction")
                ? exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "")
                : body.replaceFirst("(?s).*<soap:Body>\\s*<([\\w:]+).*", "$1");
        String operation = action.substring(action.lastIndexOf('/') + 1);
        if (!body.contains("<soap:Body>") || !operation.equals("GetTripState")) {
            envelope(exchange, 500, fault("soap:Client", body.contains("<soap:Body>") ? "Unknown operation " + operation : "No SOAP body"));
            return;
        }
        String tripNumber = between(body, "TripNumber"), nodeType = between(body, "NodeType");
        JSONObject node = node(tripNumber, nodeType);
        if (node == null) {
            envelope(exchange, 200, fault("soap:Client", "No trip node " + tripNumber + " " + nodeType));
            return;
        }
        envelope(exchange, 200, "<GetTripStateResponse xmlns=\"http://tempuri.org/\"><GetTripStateResult>"
                + "<ConfirmNumber>" + escape(node.optString("ConfirmNumber")) + "</ConfirmNumber>"
                + "<State>" + escape(node.optString("state")) + "</State>"
                + "</GetTripStateResult></GetTripStateResponse>");
    }

    private static String between(String xml, String element) {
        int start = xml.indexOf("<" + element + ">"), end = xml.indexOf("</" + element + ">");
        return start < 0 || end < start ? "" : xml.substring(start + element.length() + 2, end);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String fault(String code, String text) {
        return "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault>";
    }

    private static void envelope(HttpExchange exchange, int status, String content) throws IOException {
        send(exchange, status, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + content
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- images ----

    private void image(HttpExchange exchange, String body) throws Exception {
        String colour = data.getJSONObject("Images").optString(exchange.getRequestURI().getPath().substring("/images/".length()));
        if (colour.isEmpty()) {
            send(exchange, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                image.setRGB(x, y, Integer.parseInt(colour.substring(1), 16));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }
}
