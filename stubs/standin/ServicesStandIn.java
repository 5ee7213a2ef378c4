// Stand-in for the two outside services the app calls, the weather service
// (api.openweathermap.org) and the IP location service (freegeoip.net), which can't be reached
// here. An HTTP server on this machine that the JVM's http.proxyHost and http.proxyPort point at:
// it routes each request by its host and path and answers from services.json beside this file,
// doing the lookups, matching and unit conversion itself.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ServicesStandIn {
    private static ServicesStandIn running;

    private final JsonArray cities;
    private final JsonArray ips;
    private final HttpServer server;

    private ServicesStandIn(String dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(in).getAsJsonObject();
            cities = data.getAsJsonArray("cities");
            ips = data.getAsJsonArray("ips");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                respond(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error(500, String.valueOf(e)));
            }
        });
        server.start();
    }

    /**
     * Starts the stand-in once (data from the system property standin.data, by default
     * stubs/standin/services.json) and points the JVM's HTTP proxy at it.
     */
    public static synchronized ServicesStandIn startAsProxy() throws IOException {
        if (running == null) {
            running = new ServicesStandIn(System.getProperty("standin.data", "stubs/standin/services.json"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
        return running;
    }

    private void respond(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        String path = uri.getPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        if (host.equals("freegeoip.net") && path.startsWith("/json")) {
            // Whatever follows /json in the path is ignored, and the caller is always located by
            // the connection's own remote address. The real freegeoip.net also accepts an address
            // or host name after /json/ and locates that instead. Because this server listens only
            // on loopback, the address looked up here is the loopback one, so it is found only if
            // a range in the data covers it.
            geoLocate(exchange);
        } else if (host.equals("api.openweathermap.org") && path.startsWith("/data/2.5/")) {
            String key = query.get("appid");
            // Any appid that is not empty is accepted; only a missing or empty one gets the 401
            // reply. OpenWeatherMap itself answers 401 to any key it does not recognise.
            if (key == null || key.isEmpty()) {
                send(exchange, 401, error(401, "Invalid API key."));
                return;
            }
            switch (path.substring("/data/2.5/".length())) {
                case "weather":
                    current(exchange, query);
                    break;
                case "forecast":
                    forecast(exchange, query);
                    break;
                case "group":
                    group(exchange, query);
                    break;
                case "find":
                    find(exchange, query);
                    break;
                default:
                    send(exchange, 404, error(404, "Internal error: 404"));
            }
        } else {
            send(exchange, 404, error(404, "No such service here: " + host + path));
        }
    }

    /** The location of the caller's address, from the IP ranges. */
    private void geoLocate(HttpExchange exchange) throws IOException {
        InetAddress caller = exchange.getRemoteAddress().getAddress();
        BigInteger address = new BigInteger(1, caller.getAddress());
        for (JsonElement e : ips) {
            JsonObject range = e.getAsJsonObject();
            byte[] from = InetAddress.getByName(range.get("from").getAsString()).getAddress();
            byte[] to = InetAddress.getByName(range.get("to").getAsString()).getAddress();
            if (from.length == caller.getAddress().length && address.compareTo(new BigInteger(1, from)) >= 0
                    && address.compareTo(new BigInteger(1, to)) <= 0) {
                JsonObject reply = new JsonObject();
                reply.addProperty("ip", caller.getHostAddress());
                for (String field : new String[]{"country_code", "city", "latitude", "longitude"}) {
                    reply.add(field, range.get(field));
                }
                send(exchange, 200, reply);
                return;
            }
        }
        send(exchange, 404, error(404, "No location for " + caller.getHostAddress()));
    }

    private void current(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject city = locate(exchange, query);
        if (city != null) {
            send(exchange, 200, weather(city, query.get("units")));
        }
    }

    private void forecast(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject city = locate(exchange, query);
        if (city == null) {
            return;
        }
        String units = query.get("units");
        long now = System.currentTimeMillis() / 1000;
        long hour = now - now % 3600;
        SimpleDateFormat dtTxt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dtTxt.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray list = new JsonArray();
        for (JsonElement e : city.getAsJsonArray("forecast")) {
            JsonArray entry = e.getAsJsonArray();
            long dt = hour + entry.get(0).getAsLong() * 3600;
            double kelvin = entry.get(1).getAsDouble();
            JsonObject reading = new JsonObject();
            reading.addProperty("dt", dt);
            JsonObject main = new JsonObject();
            main.addProperty("temp", convert(kelvin, units));
            // The forecast's minimum and maximum are always one kelvin below and above each
            // reading. The real forecast reports bounds from its own data rather than a fixed
            // spread around the temperature.
            main.addProperty("temp_min", convert(kelvin - 1, units));
            main.addProperty("temp_max", convert(kelvin + 1, units));
            main.add("pressure", city.get("pressure"));
            main.add("humidity", city.get("humidity"));
            reading.add("main", main);
            reading.add("weather", condition(entry.get(2), entry.get(3)));
            reading.addProperty("dt_txt", dtTxt.format(new Date(dt * 1000)));
            list.add(reading);
        }
        JsonObject about = new JsonObject();
        about.add("id", city.get("id"));
        about.add("name", city.get("name"));
        about.add("country", city.get("country"));
        JsonObject reply = new JsonObject();
        reply.addProperty("cod", "200");
        reply.addProperty("cnt", list.size());
        reply.add("list", list);
        reply.add("city", about);
        send(exchange, 200, reply);
    }

    /** The weather of each listed city id, for the widget. */
    private void group(HttpExchange exchange, Map<String, String> query) throws IOException {
        String ids = query.get("id");
        if (ids == null || ids.isEmpty()) {
            send(exchange, 400, error(400, "no id given"));
            return;
        }
        JsonArray list = new JsonArray();
        for (String id : ids.split(",")) {
            for (JsonElement e : cities) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                    list.add(weather(e.getAsJsonObject(), query.get("units")));
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cnt", list.size());
        reply.add("list", list);
        send(exchange, 200, reply);
    }

    /** The cities whose name contains q, case-insensitive: the widget's suggestions. */
    private void find(HttpExchange exchange, Map<String, String> query) throws IOException {
        String q = query.get("q");
        if (q == null || q.trim().isEmpty()) {
            send(exchange, 400, error(400, "Nothing to geocode"));
            return;
        }
        String part = q.trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement e : cities) {
            if (e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).contains(part)) {
                list.add(weather(e.getAsJsonObject(), query.get("units")));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cod", "200");
        reply.addProperty("message", "like");
        reply.addProperty("count", list.size());
        reply.add("list", list);
        send(exchange, 200, reply);
    }

    /**
     * The city that a request names by q (its name, before any comma, case-insensitive) or by lat
     * and lon (the nearest one). Sends the error reply and returns null when there is none.
     */
    private JsonObject locate(HttpExchange exchange, Map<String, String> query) throws IOException {
        String q = query.get("q");
        if (q != null && !q.trim().isEmpty()) {
            String name = q.split(",")[0].trim();
            for (JsonElement e : cities) {
                if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                    return e.getAsJsonObject();
                }
            }
            send(exchange, 404, error(404, "city not found"));
            return null;
        }
        if (query.get("lat") == null || query.get("lon") == null) {
            send(exchange, 400, error(400, "Nothing to geocode"));
            return null;
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (NumberFormatException e) {
            send(exchange, 400, error(400, "wrong latitude or longitude"));
            return null;
        }
        JsonObject nearest = null;
        double shortest = Double.MAX_VALUE;
        for (JsonElement e : cities) {
            JsonObject city = e.getAsJsonObject();
            double distance = distance(lat, lon, city.get("lat").getAsDouble(), city.get("lon").getAsDouble());
            if (distance < shortest) {
                shortest = distance;
                nearest = city;
            }
        }
        return nearest;
    }

    /** Great-circle angle between two points, in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    /** The current weather of a city, with sunrise and sunset on today's date. */
    private static JsonObject weather(JsonObject city, String units) {
        JsonObject reply = new JsonObject();
        JsonObject coord = new JsonObject();
        coord.add("lon", city.get("lon"));
        coord.add("lat", city.get("lat"));
        reply.add("coord", coord);
        reply.add("weather", condition(city.get("main"), city.get("description")));
        JsonObject main = new JsonObject();
        main.addProperty("temp", convert(city.get("temp").getAsDouble(), units));
        main.addProperty("temp_min", convert(city.get("temp_min").getAsDouble(), units));
        main.addProperty("temp_max", convert(city.get("temp_max").getAsDouble(), units));
        main.add("pressure", city.get("pressure"));
        main.add("humidity", city.get("humidity"));
        reply.add("main", main);
        reply.addProperty("dt", System.currentTimeMillis() / 1000);
        JsonObject sys = new JsonObject();
        sys.add("country", city.get("country"));
        sys.addProperty("sunrise", today(city.get("sunrise").getAsString()));
        sys.addProperty("sunset", today(city.get("sunset").getAsString()));
        reply.add("sys", sys);
        reply.add("id", city.get("id"));
        reply.add("name", city.get("name"));
        reply.addProperty("cod", 200);
        return reply;
    }

    private static JsonArray condition(JsonElement main, JsonElement description) {
        JsonObject weather = new JsonObject();
        weather.add("main", main);
        weather.add("description", description);
        JsonArray array = new JsonArray();
        array.add(weather);
        return array;
    }

    /** A UTC time of day ("07:58") on today's UTC date, in seconds since the epoch. */
    private static long today(String timeOfDay) {
        return LocalDate.now(ZoneOffset.UTC).atTime(LocalTime.parse(timeOfDay)).toEpochSecond(ZoneOffset.UTC);
    }

    /** Kelvin to the asked units: metric is Celsius, imperial Fahrenheit, anything else Kelvin. */
    private static double convert(double kelvin, String units) {
        double value = kelvin;
        if ("metric".equals(units)) {
            value = kelvin - 273.15;
        } else if ("imperial".equals(units)) {
            value = (kelvin - 273.15) * 9 / 5 + 32;
        }
        return Math.round(value * 100) / 100.0;
    }

    /** Query parameters by their lower-case names. */
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("cod", String.valueOf(code));
        reply.addProperty("message", message);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // One reply a connection, so that each request goes through the proxy settings of its time.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
