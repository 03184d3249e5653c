// Part of the backend stand-in: real-time bus over the network in data.json ("stations", "lines", and "realbus":
// speed, headways, places, hail stops, page menus). Buses leave each terminal every headway from the first to the
// last time and move along the stations at a steady speed with the clock (-Dbackend.clock=HH:mm fixes the time).
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Predicate;

import static com.vellarex.backend.ContentApi.text;

final class BusApi {
    private BusApi() {
    }

    /** One direction of a line: its stations and the distance (m) of each from the first. */
    private record Route(JsonObject line, int direction, List<JsonObject> stations, double[] at) {
        String code() {
            return text(line, "lineId");
        }

        /** The app's direction: "1" the way the line is listed, "2" back. */
        String dir() {
            return String.valueOf(direction + 1);
        }

        double length() {
            return at[at.length - 1];
        }

        /** seq (from 1) of the last station at or before the distance s. */
        int seqAt(double s) {
            int i = 0;
            while (i + 1 < at.length && at[i + 1] <= s) i++;
            return i + 1;
        }
    }

    static void register(Router r) {
        r.route("api/realbus/keyWordLibrary", BusApi::keyWords);
        r.route("api/realbus/searchAll", BusApi::searchAll);
        r.route("api/realbus/searchLine", c -> lineStation(c.store, line(c.store, c.str("key", ""))));
        r.route("api/realbus/searchPlace", BusApi::searchPlace);
        r.route("api/realbus/nearbyStations", BusApi::nearby);
        r.route("api/realbus/nearbyPage", BusApi::nearbyPage);
        r.route("api/realbus/stationLines", c -> stationLines(c, s -> text(s, "id").equals(c.str("stationId", ""))));
        r.route("api/realbus/stationNameLines", c -> stationLines(c, s -> text(s, "name").equals(c.str("stationName", ""))));
        r.route("api/realbus/arrivals", BusApi::arrivals);
        r.route("api/realbus/recentBus", BusApi::recentBus);
        r.route("api/realbus/lineInfoBasic", BusApi::lineInfoBasic);
        r.route("api/realbus/lineType", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("lineType", lineType(c.store, line(c.store, c.str("lineCode", ""))));
            return out;
        });
        r.route("api/realbus/lineDetails", c -> details(c.store, route(c)));
        r.route("api/realbus/lineDetailsMd5", c -> HexFormat.of().formatHex(md5(Router.GSON.toJson(details(c.store, route(c))))));
        r.route("api/realbus/lineTraffic", BusApi::traffic);
        r.route("api/realbus/busPosition", BusApi::busPosition);
        r.route("api/realbus/stationRemarks", BusApi::remarks);
        r.route("api/realbus/informationMenu", BusApi::menu);
        r.route("api/realbus/reportMenuClick", c -> {
            JsonObject clicks = config(c.store).has("menuClicks") ? config(c.store).getAsJsonObject("menuClicks") : new JsonObject();
            config(c.store).add("menuClicks", clicks);
            String id = c.str("id", "");
            clicks.addProperty(id, clicks.has(id) ? clicks.get(id).getAsInt() + 1 : 1);
            return clicks.get(id).getAsInt();
        });
    }

    // ---- data ----

    private static JsonObject config(Store s) {
        if (!s.data.has("realbus")) s.data.add("realbus", new JsonObject());
        return s.data.getAsJsonObject("realbus");
    }

    private static String businessType(Store s) {
        return text(config(s), "businessType");
    }

    private static String lineType(Store s, JsonObject line) {
        return line.has("lineType") ? text(line, "lineType") : text(config(s), "lineType");
    }

    private static JsonObject station(Store s, String id) {
        return s.list("stations").stream().filter(o -> text(o, "id").equals(id)).findFirst().orElse(null);
    }

    private static JsonObject line(Store s, String lineId) throws Router.ApiException {
        return s.list("lines").stream().filter(o -> text(o, "lineId").equals(lineId)).findFirst()
                .orElseThrow(() -> new Router.ApiException(-1, "未查询到线路"));
    }

    private static Route route(Store s, JsonObject line, int direction) {
        List<JsonObject> stations = new ArrayList<>();
        for (JsonElement id : line.getAsJsonArray("directions").get(direction).getAsJsonObject().getAsJsonArray("stationIds"))
            stations.add(station(s, id.getAsString()));
        double[] at = new double[stations.size()];
        for (int i = 1; i < at.length; i++) at[i] = at[i - 1] + distance(stations.get(i - 1), stations.get(i));
        return new Route(line, direction, stations, at);
    }

    /** The route named by lineCode and the app's direction ("1"/"2", default "1"); body field name as the app sends it. */
    private static Route route(Router.Call c) throws Router.ApiException {
        String dir = c.str("dirctionType", c.str("direction", "1"));
        return route(c.store, line(c.store, c.str("lineCode", "")), "2".equals(dir) ? 1 : 0);
    }

    private static List<Route> routes(Store s) {
        List<Route> out = new ArrayList<>();
        for (JsonObject line : s.list("lines"))
            for (int d = 0; d < line.getAsJsonArray("directions").size(); d++) out.add(route(s, line, d));
        return out;
    }

    // ---- geometry and clock ----

    private static double num(JsonObject o, String field) {
        return o.get(field).getAsDouble();
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private static double distance(JsonObject a, JsonObject b) {
        return distance(num(a, "lat"), num(a, "lng"), num(b, "lat"), num(b, "lng"));
    }

    private static double dbl(Router.Call c, String name) {
        return dbl(c.body, name);
    }

    private static double dbl(JsonObject o, String name) {
        try {
            return Double.parseDouble(text(o, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Index of the route's station nearest to the point. */
    private static int nearest(Route r, double lat, double lng) {
        int best = 0;
        for (int i = 1; i < r.stations.size(); i++)
            if (distance(num(r.stations.get(i), "lat"), num(r.stations.get(i), "lng"), lat, lng)
                    < distance(num(r.stations.get(best), "lat"), num(r.stations.get(best), "lng"), lat, lng)) best = i;
        return best;
    }

    /** Seconds since midnight, Xi'an time. */
    private static double now() {
        String fixed = System.getProperty("backend.clock");
        LocalTime t = fixed != null ? LocalTime.parse(fixed) : LocalTime.now(ZoneId.of("Asia/Shanghai"));
        return t.toSecondOfDay();
    }

    private static double secs(String hhmm) {
        return LocalTime.parse(hhmm).toSecondOfDay();
    }

    private static double speed(Store s) {
        return config(s).get("speedKmh").getAsDouble() / 3.6;
    }

    private static double headway(Store s, Route r) {
        JsonObject h = config(s).getAsJsonObject("headwayMinutes");
        return (h.has(r.code()) ? h.get(r.code()).getAsDouble() : 10) * 60;
    }

    // ---- buses ----

    /** Buses on the road now: {departure number, distance from the first station}. */
    private static List<double[]> buses(Store s, Route r) {
        List<double[]> out = new ArrayList<>();
        double v = speed(s), h = headway(s, r), t = now(), first = secs(text(r.line, "firstTime")), last = secs(text(r.line, "lastTime"));
        for (int k = 0; first + k * h <= last; k++) {
            double d = (t - first - k * h) * v;
            if (d >= 0 && d < r.length()) out.add(new double[]{k, d});
        }
        return out;
    }

    private static String plate(Route r, int k) {
        return String.format("陕A·%s%02d", text(r.line, "lineName").replaceAll("\\D", ""), (k + r.direction * 50) % 100);
    }

    /** The nearest bus coming to station index j (see the app's LineStationBusPositionBean). */
    private static JsonObject arrival(Store s, Route r, int j) {
        JsonObject st = r.stations.get(j);
        JsonObject out = new JsonObject();
        out.addProperty("lineCode", r.code());
        out.addProperty("lineName", text(r.line, "lineName"));
        out.addProperty("direction", r.dir());
        out.addProperty("stationId", text(st, "id"));
        out.addProperty("stationName", text(st, "name"));
        out.addProperty("seq", String.valueOf(j + 1));
        double v = speed(s), target = r.at[j];
        double[] best = null;
        for (double[] bus : buses(s, r)) if (bus[1] <= target && (best == null || bus[1] > best[1])) best = bus;
        if (best != null) {
            double left = target - best[1];
            boolean here = left < 30;
            out.addProperty("status", here ? "2" : "1");
            out.addProperty("distance", here ? "0" : String.valueOf(Math.round(left)));
            out.addProperty("runTime", here ? "0" : String.valueOf(Math.round(left / v)));
            out.addProperty("busNum", plate(r, (int) best[0]));
            out.addProperty("recentStationSeq", String.valueOf(r.seqAt(best[1])));
            return out;
        }
        double t = now(), h = headway(s, r), first = secs(text(r.line, "firstTime"));
        double next = t < first ? first : first + (Math.floor((t - first) / h) + 1) * h;
        boolean running = next <= secs(text(r.line, "lastTime"));
        out.addProperty("status", running ? "0" : "3");
        out.addProperty("distance", "");
        out.addProperty("runTime", "");
        out.addProperty("busNum", "");
        out.addProperty("recentStationSeq", "");
        out.addProperty("firstToThisTime", running ? String.valueOf(Math.round(next - t + target / v)) : "");
        return out;
    }

    /** Buses of a route, encoded as the app's DeCoder reads them (seq hex, plate Base64, micro-degrees). */
    private static JsonArray busPosition(Router.Call c) throws Router.ApiException {
        Route r = route(c);
        JsonArray out = new JsonArray();
        for (double[] bus : buses(c.store, r)) {
            int i = r.seqAt(bus[1]) - 1;
            JsonObject a = r.stations.get(i), b = r.stations.get(Math.min(i + 1, r.stations.size() - 1));
            double f = i + 1 < r.at.length ? (bus[1] - r.at[i]) / (r.at[i + 1] - r.at[i]) : 0;
            JsonObject o = new JsonObject();
            o.addProperty("busNum", Base64.getEncoder().encodeToString(plate(r, (int) bus[0]).getBytes(StandardCharsets.UTF_8)));
            o.addProperty("seq", Integer.toHexString(i + 1));
            o.addProperty("latitude", String.valueOf(Math.round((num(a, "lat") + f * (num(b, "lat") - num(a, "lat"))) * 1e6)));
            o.addProperty("longitude", String.valueOf(Math.round((num(a, "lng") + f * (num(b, "lng") - num(a, "lng"))) * 1e6)));
            out.add(o);
        }
        return out;
    }

    /** Traffic between each station and the next: jams near the centre at rush hours, slow there by day. */
    private static JsonArray traffic(Router.Call c) throws Router.ApiException {
        Route r = route(c);
        JsonArray centre = config(c.store).getAsJsonArray("trafficCentre");
        int hour = (int) (now() / 3600);
        boolean rush = hour == 7 || hour == 8 || hour == 17 || hour == 18, day = hour >= 9 && hour < 17;
        JsonArray out = new JsonArray();
        for (int i = 0; i + 1 < r.stations.size(); i++) {
            JsonObject a = r.stations.get(i), b = r.stations.get(i + 1);
            boolean central = distance((num(a, "lat") + num(b, "lat")) / 2, (num(a, "lng") + num(b, "lng")) / 2,
                    centre.get(0).getAsDouble(), centre.get(1).getAsDouble()) < 2000;
            JsonObject o = new JsonObject();
            o.addProperty("seq", String.valueOf(i + 1));
            o.addProperty("status", rush ? (central ? "3" : "2") : (day && central ? "2" : "1"));
            out.add(o);
        }
        return out;
    }

    // ---- lines ----

    private static JsonObject lineStation(Store s, JsonObject line) {
        JsonObject dir = line.getAsJsonArray("directions").get(0).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("lineCode", text(line, "lineId"));
        o.addProperty("lineName", text(line, "lineName"));
        o.addProperty("lineType", lineType(s, line));
        o.addProperty("businessType", businessType(s));
        o.addProperty("startStation", text(dir, "startStation"));
        o.addProperty("endStation", text(dir, "endStation"));
        return o;
    }

    private static JsonObject details(Store s, Route r) {
        JsonObject dir = r.line.getAsJsonArray("directions").get(r.direction).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.add("lineMapList", JsonNull.INSTANCE);
        JsonArray list = new JsonArray();
        for (int i = 0; i < r.stations.size(); i++) {
            JsonObject st = r.stations.get(i), b = new JsonObject();
            b.addProperty("stationName", text(st, "name"));
            b.addProperty("seq", String.valueOf(i + 1));
            b.addProperty("lineStationId", text(st, "id"));
            b.addProperty("latitude", text(st, "lat"));
            b.addProperty("longitude", text(st, "lng"));
            list.add(b);
        }
        o.add("lineStationList", list);
        o.addProperty("lineName", text(r.line, "lineName"));
        o.addProperty("startStation", text(dir, "startStation"));
        o.addProperty("endStation", text(dir, "endStation"));
        o.addProperty("firstTime", text(r.line, "firstTime"));
        o.addProperty("lastTime", text(r.line, "lastTime"));
        o.addProperty("price", String.format("%.2f", r.line.get("fare").getAsInt() / 100.0));
        return o;
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The direction of the line going from near the start point towards the end point, and its boarding index. */
    private static Object[] trip(Store s, JsonObject line, double sLat, double sLng, double eLat, double eLng) {
        Route fallback = null;
        for (int d = 0; d < line.getAsJsonArray("directions").size(); d++) {
            Route r = route(s, line, d);
            int j = nearest(r, sLat, sLng);
            if (j < nearest(r, eLat, eLng)) return new Object[]{r, j};
            if (fallback == null) fallback = r;
        }
        return new Object[]{fallback, nearest(fallback, sLat, sLng)};
    }

    private static JsonObject lineInfoBasic(Router.Call c) throws Router.ApiException {
        JsonObject line = line(c.store, c.str("LINE_ID", ""));
        Object[] trip = trip(c.store, line, dbl(c, "START_LATITUDE"), dbl(c, "START_LONGITUDE"), dbl(c, "END_LATITUDE"), dbl(c, "END_LONGITUDE"));
        Route r = (Route) trip[0];
        JsonObject st = r.stations.get((int) trip[1]);
        JsonObject o = lineStation(c.store, line);
        o.addProperty("dirctionType", r.dir());
        o.addProperty("stationName", text(st, "name"));
        o.addProperty("seq", String.valueOf((int) trip[1] + 1));
        o.addProperty("lineStationId", text(st, "id"));
        return o;
    }

    private static JsonArray recentBus(Router.Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(c)) {
            JsonObject q = e.getAsJsonObject();
            JsonObject line = c.store.list("lines").stream().filter(l -> text(l, "lineId").equals(text(q, "key"))).findFirst().orElse(null);
            if (line == null) continue;
            Object[] trip = trip(c.store, line, dbl(q, "startLatitude"), dbl(q, "startLongitude"), dbl(q, "endLatitude"), dbl(q, "endLongitude"));
            out.add(arrival(c.store, (Route) trip[0], (int) trip[1]));
        }
        return out;
    }

    /** One answer per request, in order; an unknown line or station answers status "3". */
    private static JsonArray arrivals(Router.Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(c)) {
            JsonObject q = e.getAsJsonObject();
            JsonObject found = null;
            for (Route r : routes(c.store)) {
                if (!r.code().equals(text(q, "lineCode")) || !r.dir().equals(text(q, "direction"))) continue;
                for (int j = 0; j < r.stations.size(); j++)
                    if (text(r.stations.get(j), "id").equals(text(q, "stationId"))) found = arrival(c.store, r, j);
            }
            if (found == null) {
                found = new JsonObject();
                for (String f : new String[]{"lineCode", "direction", "stationId"}) found.addProperty(f, text(q, f));
                found.addProperty("status", "3");
            }
            out.add(found);
        }
        return out;
    }

    private static JsonArray list(Router.Call c) {
        return c.body.has("list") ? c.body.getAsJsonArray("list") : new JsonArray();
    }

    private static JsonArray remarks(Router.Call c) throws Router.ApiException {
        Route r = route(c);
        JsonObject hail = config(c.store).getAsJsonObject("hailStops");
        JsonArray ids = hail.has(r.code()) ? hail.getAsJsonArray(r.code()) : new JsonArray();
        JsonArray out = new JsonArray();
        for (int i = 0; i < r.stations.size(); i++) {
            if (!ids.contains(r.stations.get(i).get("id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("seq", String.valueOf(i + 1));
            o.addProperty("remark", "招手停");
            out.add(o);
        }
        return out;
    }

    // ---- stations and search ----

    private static JsonArray stationLines(Router.Call c, Predicate<JsonObject> at) {
        JsonArray out = new JsonArray();
        for (Route r : routes(c.store)) {
            JsonObject dir = r.line.getAsJsonArray("directions").get(r.direction).getAsJsonObject();
            for (int j = 0; j < r.stations.size(); j++) {
                JsonObject st = r.stations.get(j);
                if (!at.test(st)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("lineCode", r.code());
                o.addProperty("lineName", text(r.line, "lineName"));
                o.addProperty("lineType", lineType(c.store, r.line));
                o.addProperty("businessType", businessType(c.store));
                o.addProperty("direction", r.dir());
                o.addProperty("stationId", text(st, "id"));
                o.addProperty("stationName", text(st, "name"));
                o.addProperty("startStation", text(dir, "startStation"));
                o.addProperty("endStation", text(dir, "endStation"));
                o.addProperty("firstTime", text(r.line, "firstTime"));
                o.addProperty("lastTime", text(r.line, "lastTime"));
                o.add("busInfo", arrival(c.store, r, j));
                out.add(o);
            }
        }
        return out;
    }

    private static JsonArray nearby(Router.Call c) {
        double lat = dbl(c, "lat"), lng = dbl(c, "lon");
        JsonArray out = new JsonArray();
        c.store.list("stations").stream()
                .filter(s -> distance(num(s, "lat"), num(s, "lng"), lat, lng) <= 5000)
                .sorted(Comparator.comparingDouble(s -> distance(num(s, "lat"), num(s, "lng"), lat, lng)))
                .limit(20).forEach(s -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("stationId", text(s, "id"));
                    o.addProperty("stationName", text(s, "name"));
                    o.addProperty("latitude", text(s, "lat"));
                    o.addProperty("longitude", text(s, "lng"));
                    o.addProperty("distance", Math.round(distance(num(s, "lat"), num(s, "lng"), lat, lng)));
                    out.add(o);
                });
        return out;
    }

    /** Nearby stations (as nearbyStations) with the lines stopping at each and their next bus. */
    private static JsonArray nearbyPage(Router.Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : nearby(c)) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("stationName", text(s, "stationName"));
            o.addProperty("stationDistance", text(s, "distance"));
            o.add("stationLineList", stationLines(c, st -> text(st, "id").equals(text(s, "stationId"))));
            out.add(o);
        }
        return out;
    }

    private static JsonArray keyWords(Router.Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject line : c.store.list("lines"))
            out.add(keyWord(text(line, "lineId"), text(line, "lineName"), "0", businessType(c.store), lineType(c.store, line), "", ""));
        for (JsonObject s : c.store.list("stations"))
            out.add(keyWord(text(s, "id"), text(s, "name"), "1", "", "", text(s, "lat"), text(s, "lng")));
        return out;
    }

    private static JsonObject keyWord(String... v) {
        String[] names = {"key", "name", "type", "businessType", "lineType", "lat", "lng"};
        JsonObject o = new JsonObject();
        for (int i = 0; i < names.length; i++) o.addProperty(names[i], v[i]);
        return o;
    }

    private static JsonArray searchAll(Router.Call c) throws Router.ApiException {
        String kw = c.str("keyword", "").trim();
        if (kw.isEmpty()) throw new Router.ApiException(-1, "请输入关键字");
        JsonArray out = new JsonArray();
        for (JsonObject line : c.store.list("lines")) {
            if (!text(line, "lineName").contains(kw)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("searchType", "1");
            o.add("line", lineStation(c.store, line));
            o.addProperty("title", text(line, "lineName"));
            out.add(o);
        }
        for (JsonObject s : c.store.list("stations")) {
            if (!text(s, "name").contains(kw)) continue;
            JsonObject st = new JsonObject(), o = new JsonObject();
            st.addProperty("stationName", text(s, "name"));
            st.addProperty("latitude", text(s, "lat"));
            st.addProperty("longitude", text(s, "lng"));
            st.addProperty("key", text(s, "id"));
            o.addProperty("searchType", "2");
            o.add("station", st);
            o.addProperty("title", text(s, "name"));
            out.add(o);
        }
        return out;
    }

    /** Places and stations whose name or address holds the keyword (all if empty), nearest to (lat, lng) first. */
    private static JsonArray searchPlace(Router.Call c) {
        String kw = c.str("keyword", "").trim();
        double lat = dbl(c, "lat"), lng = dbl(c, "lng");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : config(c.store).getAsJsonArray("places")) all.add(e.getAsJsonObject());
        for (JsonObject s : c.store.list("stations")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", text(s, "name") + "(公交站)");
            o.addProperty("address", "公交站");
            o.add("lat", s.get("lat"));
            o.add("lng", s.get("lng"));
            all.add(o);
        }
        JsonArray out = new JsonArray();
        all.stream().filter(p -> text(p, "name").contains(kw) || text(p, "address").contains(kw))
                .sorted(Comparator.comparingDouble(p -> distance(num(p, "lat"), num(p, "lng"), lat, lng)))
                .limit(Math.max(1, c.num("size", 20))).forEach(out::add);
        return out;
    }

    private static JsonArray menu(Router.Call c) {
        JsonObject menus = config(c.store).getAsJsonObject("menus");
        JsonArray out = new JsonArray();
        String code = c.str("code", "");
        if (menus.has(code)) for (JsonElement e : menus.getAsJsonArray(code)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String url = text(o, "url");
            if (!url.startsWith("/") && !url.startsWith("http")) o.addProperty("url", c.baseUrl() + url);
            out.add(o);
        }
        return out;
    }
}
