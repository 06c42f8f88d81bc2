// Stands in for the app's forecast, geocoding, IP-location and radar servers (plain HTTP on 127.0.0.1).
package com.elvivan.weather.forecast.hourly.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final List<String> RADAR_TYPES = Arrays.asList("TEMPERATURE", "RAIN", "WIND", "CLOUDS", "PRESSURE", "WAVES");
    private static final String[] RADAR_COLORS = {"#e8553e", "#3e7be8", "#6cc4a1", "#9aa5b1", "#a36ce8", "#2bb3c0"};
    /** A place closer than this gives its time zone; farther away the zone comes from the longitude. */
    private static final double ZONE_RADIUS_KM = 800;
    private static final List<Place> PLACES = loadPlaces();

    private final HttpServer server;
    private final ExecutorService pool;

    private StandInServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.handle(exchange);
            }
        });
        server.start();
        return new StandInServer(server, pool);
    }

    public void stop() {
        server.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.port", 8765);
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if ("/forecast".equals(path)) {
                send(exchange, 200, "application/json", forecast(q).toString());
            } else if ("/geocode/search".equals(path)) {
                // Unlike the Google geocoder, which also resolves addresses and other kinds of
                // place, this matches only a case-insensitive substring of a city name from
                // places.csv; "york" finds a listed "New York", and no match gives status
                // ZERO_RESULTS.
                String text = required(q, "q").trim().toLowerCase();
                List<Place> found = new ArrayList<Place>();
                for (Place p : PLACES) {
                    if (p.city.toLowerCase().contains(text)) found.add(p);
                }
                send(exchange, 200, "application/json", geocode(found).toString());
            } else if ("/geocode/reverse".equals(path)) {
                // Always returns the single nearest listed city, however far away it is, where a
                // real reverse geocoder describes the address at the point itself.
                Place p = nearest(number(q, "lat", 90), number(q, "lng", 180));
                send(exchange, 200, "application/json", geocode(Collections.singletonList(p)).toString());
            } else if ("/ip".equals(path)) {
                send(exchange, 200, "application/json", ip().toString());
            } else if ("/radar".equals(path)) {
                send(exchange, 200, "text/html", radar(q));
            } else {
                send(exchange, 404, "application/json", error("unknown path " + path));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "application/json", error(e.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", error(String.valueOf(e)));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.trim().isEmpty()) throw new IllegalArgumentException("missing parameter " + name);
        return v.trim();
    }

    /** A number within [-limit, limit]. */
    private static double number(Map<String, String> q, String name, double limit) {
        double v;
        try {
            v = Double.parseDouble(required(q, name));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad parameter " + name);
        }
        if (!(v >= -limit && v <= limit)) throw new IllegalArgumentException("bad parameter " + name);
        return v;
    }

    // ---- places ----

    private static final class Place {
        String city, region, country, countryCode, timezone;
        double lat, lng;

        String address() {
            return region.isEmpty() ? city + ", " + country : city + ", " + region + ", " + country;
        }
    }

    private static List<Place> loadPlaces() {
        try {
            InputStream in = StandInServer.class.getResourceAsStream("/standin/places.csv");
            if (in == null) in = new FileInputStream("stubs/server/data/standin/places.csv");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            List<Place> list = new ArrayList<Place>();
            boolean header = true;
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                if (header) {
                    header = false;
                    continue;
                }
                String[] f = line.split(",", -1);
                Place p = new Place();
                p.city = f[0].trim();
                p.region = f[1].trim();
                p.country = f[2].trim();
                p.countryCode = f[3].trim();
                p.lat = Double.parseDouble(f[4].trim());
                p.lng = Double.parseDouble(f[5].trim());
                p.timezone = f[6].trim();
                list.add(p);
            }
            reader.close();
            return list;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read places.csv", e);
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Place nearest(double lat, double lng) {
        Place best = PLACES.get(0);
        for (Place p : PLACES) {
            if (distanceKm(lat, lng, p.lat, p.lng) < distanceKm(lat, lng, best.lat, best.lng)) best = p;
        }
        return best;
    }

    /**
     * Real time-zone data follow borders; here the zone is the nearest listed city's within 800
     * km, else a whole-hour Etc zone from the longitude. Etc names invert the sign: lng 75 gives h
     * = 5 and Etc/GMT-5, which is UTC+5.
     */
    private static ZoneId zoneFor(double lat, double lng) {
        Place p = nearest(lat, lng);
        if (distanceKm(lat, lng, p.lat, p.lng) <= ZONE_RADIUS_KM) return ZoneId.of(p.timezone);
        int h = (int) Math.round(lng / 15);
        return ZoneId.of(h == 0 ? "Etc/GMT" : "Etc/GMT" + (h > 0 ? "-" : "+") + Math.abs(h));
    }

    private static JsonObject geocode(List<Place> places) {
        JsonArray results = new JsonArray();
        for (Place p : places) {
            JsonObject location = new JsonObject();
            location.addProperty("lat", p.lat);
            location.addProperty("lng", p.lng);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonArray components = new JsonArray();
            components.add(component(p.city, "locality"));
            if (!p.region.isEmpty()) components.add(component(p.region, "administrative_area_level_1"));
            components.add(component(p.country, "country"));
            JsonObject r = new JsonObject();
            r.addProperty("formatted_address", p.address());
            r.add("geometry", geometry);
            r.add("address_components", components);
            results.add(r);
        }
        JsonObject root = new JsonObject();
        root.add("results", results);
        root.addProperty("status", places.isEmpty() ? "ZERO_RESULTS" : "OK");
        return root;
    }

    private static JsonObject component(String name, String type) {
        JsonArray types = new JsonArray();
        types.add(type);
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.add("types", types);
        return c;
    }

    private static JsonObject ip() {
        // A real IP-location service locates the caller's address; here the place is fixed by the
        // standin.ip.place property, must name a listed city, and the ip is always 127.0.0.1. If
        // several rows share that name, the last one wins.
        String name = System.getProperty("standin.ip.place", "New York");
        Place place = null;
        for (Place p : PLACES) {
            if (p.city.equalsIgnoreCase(name.trim())) place = p;
        }
        if (place == null) throw new IllegalStateException("standin.ip.place not in places.csv: " + name);
        JsonObject o = new JsonObject();
        o.addProperty("ip", "127.0.0.1");
        o.addProperty("country_code", place.countryCode);
        o.addProperty("country", place.country);
        o.addProperty("city", place.city);
        o.addProperty("latitude", place.lat);
        o.addProperty("longitude", place.lng);
        return o;
    }

    // ---- radar ----

    private static String radar(Map<String, String> q) {
        String type = required(q, "type");
        if (!RADAR_TYPES.contains(type)) throw new IllegalArgumentException("bad parameter type");
        double lat = number(q, "lat", 90), lng = number(q, "lng", 180);
        String unit = required(q, "unit"), speed = required(q, "speed");
        if (!unit.equals("C") && !unit.equals("F")) throw new IllegalArgumentException("bad parameter unit");
        if (!speed.equals("Kmh") && !speed.equals("Mph")) throw new IllegalArgumentException("bad parameter speed");
        int width = (int) number(q, "width", 10000), height = (int) number(q, "height", 10000);
        String w = width > 0 ? width + "px" : "100%", h = height > 0 ? height + "px" : "300px";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Radar " + type + "</title></head>"
                + "<body style=\"margin:0;font-family:sans-serif\">"
                + "<div style=\"width:" + w + ";height:" + h + ";background:" + RADAR_COLORS[RADAR_TYPES.indexOf(type)]
                + ";color:#fff;padding:8px;box-sizing:border-box\">"
                + "<h3>Radar: " + type + "</h3><p>Lat " + lat + ", Lng " + lng + "</p>"
                + "<p>Units: " + unit + ", " + speed + "</p></div></body></html>";
    }

    // ---- forecast ----

    /** The weather at one instant, in Dark Sky "us" units. */
    private static final class Sample {
        long time;
        double temp, apparent, dew, humidity, cloud, pressure, wind, bearing, intensity, probability;
        int uv;
        boolean sunUp;
    }

    /**
     * Dark Sky takes the point and time in the path; here they come as lat, lng and an optional
     * time in Unix seconds. As with its Time Machine request, a time gives only that local day's
     * hours and one daily entry; otherwise 48 hours from the current hour and 8 days from today.
     */
    private static JsonObject forecast(Map<String, String> q) {
        double lat = number(q, "lat", 90), lng = number(q, "lng", 180);
        boolean oneDay = q.containsKey("time");
        long now;
        try {
            now = oneDay ? Long.parseLong(q.get("time").trim()) : System.currentTimeMillis() / 1000;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad parameter time");
        }
        ZoneId zone = zoneFor(lat, lng);
        ZonedDateTime local = Instant.ofEpochSecond(now).atZone(zone);
        LocalDate today = local.toLocalDate();

        JsonArray hours = new JsonArray();
        if (oneDay) {
            for (ZonedDateTime h = today.atStartOfDay(zone); h.toLocalDate().equals(today); h = h.plusHours(1)) {
                hours.add(hourJson(sample(lat, lng, zone, h.toEpochSecond())));
            }
        } else {
            ZonedDateTime first = local.truncatedTo(ChronoUnit.HOURS);
            for (int i = 0; i < 48; i++) hours.add(hourJson(sample(lat, lng, zone, first.plusHours(i).toEpochSecond())));
        }
        JsonArray days = new JsonArray();
        for (int i = 0; i < (oneDay ? 1 : 8); i++) days.add(dayJson(lat, lng, zone, today.plusDays(i)));

        JsonObject root = new JsonObject();
        root.addProperty("timezone", zone.getId());
        double offset = zone.getRules().getOffset(local.toInstant()).getTotalSeconds() / 3600.0;
        if (offset == Math.rint(offset)) root.addProperty("offset", (int) offset);
        else root.addProperty("offset", offset);
        root.add("currently", hourJson(sample(lat, lng, zone, now)));
        root.add("hourly", wrap(hours));
        root.add("daily", wrap(days));
        return root;
    }

    /**
     * Unlike a measured forecast, each value is a fixed function of position and time built from
     * sine waves, so the same request always gives the same numbers. Temperature falls with
     * latitude and peaks at 15:00 local and around day 196 (mid-July) in the north, about half a
     * year earlier or later in the south.
     */
    private static Sample sample(double lat, double lng, ZoneId zone, long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(zone);
        double hour = local.getHour() + local.getMinute() / 60.0;
        double days = t / 86400.0;
        double phi = Math.toRadians(lat);
        double season = Math.cos(2 * Math.PI * (local.getDayOfYear() - 196) / 365.0) * (lat >= 0 ? 1 : -1);
        double afternoon = Math.cos(2 * Math.PI * (hour - 15) / 24); // 1 at 15:00 local
        Sample s = new Sample();
        s.time = t;
        s.cloud = clamp(0.45 + 0.4 * Math.sin(2 * Math.PI * days / 4.1 + lng / 11 + lat / 13)
                + 0.25 * Math.sin(2 * Math.PI * days / 1.7 + lat / 5), 0, 1);
        s.humidity = clamp(0.62 + 0.22 * Math.sin(2 * Math.PI * days / 3.7 + lat / 7) + 0.15 * (s.cloud - 0.5) - 0.1 * afternoon, 0.1, 1);
        s.temp = -4 + 86 * Math.cos(phi) + 28 * Math.sin(Math.abs(phi)) * season
                + 9 * afternoon + 4 * Math.sin(2 * Math.PI * days / 5.3 + lng / 20);
        s.wind = Math.max(0, 9 + 7 * Math.sin(2 * Math.PI * days / 2.9 + lat / 9 - lng / 17) + 2 * afternoon);
        s.bearing = (200 + 150 * Math.sin(2 * Math.PI * days / 6.3 + lng / 25) + 360) % 360;
        s.pressure = 1013 - 14 * (s.cloud - 0.5) + 3 * Math.sin(2 * Math.PI * days / 9 + lat / 5);
        s.probability = clamp((s.cloud - 0.6) * 2.5, 0, 1) * (0.4 + 0.6 * s.humidity);
        s.intensity = s.probability > 0.35 ? 0.12 * (s.probability - 0.35) : 0;
        s.dew = dewPoint(s.temp, s.humidity);
        s.apparent = apparent(s.temp, s.humidity, s.wind);
        // sun height from declination and solar time
        double decl = declination(local.getDayOfYear());
        // Solar time is the UTC hour plus lng/15 with no equation of time, so the sun height can
        // be up to about a quarter hour off from the real sun.
        double solarHour = (t % 86400 + 86400) % 86400 / 3600.0 + lng / 15;
        double sinElev = Math.sin(phi) * Math.sin(decl)
                + Math.cos(phi) * Math.cos(decl) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
        s.sunUp = sinElev > 0;
        s.uv = s.sunUp ? (int) Math.round(11 * sinElev * sinElev) : 0;
        return s;
    }

    private static JsonObject hourJson(Sample s) {
        String[] look = look(s.temp, s.cloud, s.intensity, s.humidity, s.wind, s.sunUp);
        JsonObject o = new JsonObject();
        o.addProperty("time", s.time);
        o.addProperty("summary", look[0]);
        o.addProperty("icon", look[1]);
        o.addProperty("temperature", round(s.temp, 2));
        o.addProperty("apparentTemperature", round(s.apparent, 2));
        o.addProperty("dewPoint", round(s.dew, 2));
        o.addProperty("humidity", round(s.humidity, 2));
        o.addProperty("cloudCover", round(s.cloud, 2));
        o.addProperty("pressure", round(s.pressure, 1));
        o.addProperty("windSpeed", round(s.wind, 2));
        o.addProperty("windBearing", Math.round(s.bearing));
        o.addProperty("precipIntensity", round(s.intensity, 4));
        o.addProperty("precipProbability", round(s.probability, 2));
        // Dark Sky leaves precipType out when precipIntensity is zero; this always sets it, snow
        // below 34 °F.
        o.addProperty("precipType", s.temp < 34 ? "snow" : "rain");
        o.addProperty("uvIndex", s.uv);
        return o;
    }

    /** One local day: aggregates of its hourly samples, sun times from a day-length formula. */
    private static JsonObject dayJson(double lat, double lng, ZoneId zone, LocalDate date) {
        List<Sample> hours = new ArrayList<Sample>();
        for (ZonedDateTime h = date.atStartOfDay(zone); h.toLocalDate().equals(date); h = h.plusHours(1)) {
            hours.add(sample(lat, lng, zone, h.toEpochSecond()));
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, apparentMax = -Double.MAX_VALUE, probability = 0;
        double temp = 0, dew = 0, humidity = 0, cloud = 0, pressure = 0, wind = 0, intensity = 0;
        int uv = 0;
        for (Sample s : hours) {
            min = Math.min(min, s.temp);
            max = Math.max(max, s.temp);
            apparentMax = Math.max(apparentMax, s.apparent);
            probability = Math.max(probability, s.probability);
            uv = Math.max(uv, s.uv);
            temp += s.temp / hours.size();
            dew += s.dew / hours.size();
            humidity += s.humidity / hours.size();
            cloud += s.cloud / hours.size();
            pressure += s.pressure / hours.size();
            wind += s.wind / hours.size();
            intensity += s.intensity / hours.size();
        }
        // The hour-angle formula leaves out refraction and the equation of time, so these times
        // are minutes off from real ones. The clamp makes polar night give sunrise equal to
        // sunset, and midnight sun give times 24 hours apart.
        double halfDay = Math.toDegrees(Math.acos(clamp(-Math.tan(Math.toRadians(lat)) * Math.tan(declination(date.getDayOfYear())), -1, 1))) / 15;
        double solarNoon = date.toEpochDay() * 86400 + (12 - lng / 15) * 3600;
        // a rainy day needs more than a short shower
        String[] look = look(temp, cloud, intensity > 0.003 ? intensity : 0, humidity, wind, true);
        JsonObject o = new JsonObject();
        o.addProperty("time", hours.get(0).time);
        o.addProperty("summary", look[0]);
        o.addProperty("icon", look[1]);
        o.addProperty("sunriseTime", Math.round(solarNoon - halfDay * 3600));
        o.addProperty("sunsetTime", Math.round(solarNoon + halfDay * 3600));
        o.addProperty("temperatureMin", round(min, 2));
        o.addProperty("temperatureMax", round(max, 2));
        o.addProperty("apparentTemperatureMax", round(apparentMax, 2));
        o.addProperty("dewPoint", round(dew, 2));
        o.addProperty("humidity", round(humidity, 2));
        o.addProperty("cloudCover", round(cloud, 2));
        o.addProperty("pressure", round(pressure, 1));
        o.addProperty("windSpeed", round(wind, 2));
        o.addProperty("windBearing", Math.round(hours.get(hours.size() / 2).bearing));
        o.addProperty("precipIntensity", round(intensity, 4));
        o.addProperty("precipProbability", round(probability, 2));
        o.addProperty("precipType", temp < 34 ? "snow" : "rain");
        o.addProperty("uvIndex", uv);
        return o;
    }

    /** {summary, icon} from the conditions. */
    private static String[] look(double temp, double cloud, double intensity, double humidity, double wind, boolean day) {
        if (intensity > 0) {
            if (temp < 34) return new String[]{"Snow", "snow"};
            if (temp < 37) return new String[]{"Sleet", "sleet"};
            return new String[]{intensity < 0.03 ? "Light Rain" : "Rain", "rain"};
        }
        if (humidity > 0.93 && wind < 5) return new String[]{"Foggy", "fog"};
        if (wind > 15) return new String[]{"Windy", "wind"};
        if (cloud > 0.75) return new String[]{"Overcast", "cloudy"};
        if (cloud > 0.3) return new String[]{"Partly Cloudy", day ? "partly-cloudy-day" : "partly-cloudy-night"};
        return new String[]{"Clear", day ? "clear-day" : "clear-night"};
    }

    /** Solar declination in radians. */
    private static double declination(int dayOfYear) {
        return Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (dayOfYear + 10) / 365.0));
    }

    /** Magnus formula, in °F. */
    private static double dewPoint(double tempF, double humidity) {
        double c = (tempF - 32) * 5 / 9;
        double g = Math.log(humidity) + 17.62 * c / (243.12 + c);
        return 243.12 * g / (17.62 - g) * 9 / 5 + 32;
    }

    /** Wind chill when cold and windy, a simple heat index when hot, else the temperature. */
    private static double apparent(double t, double humidity, double wind) {
        if (t <= 50 && wind > 3) {
            double v = Math.pow(wind, 0.16);
            return 35.74 + 0.6215 * t - 35.75 * v + 0.4275 * t * v;
        }
        if (t >= 80) return 0.5 * (t + 61 + (t - 68) * 1.2 + humidity * 100 * 0.094);
        return t;
    }

    private static JsonObject wrap(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    private static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }
}
