// Stand-in for AMap's route search (com.amap.api.services.route.RouteSearch of the search SDK, whose own copy the
// build leaves out), written from the app's callers: the maker's route server can't be had, so the routes are
// computed here and handed back as the SDK's own result beans, on the main thread, code 1000 (1804 when the backend
// can't be reached). Walk and ride routes go straight between the two points. Bus routes run over the backend
// stand-in's line network (manifest meta-data BACKEND_URL): walk to a stop within 1 km of the start, ride one line
// to a stop within 1 km of the end, walk on; one path per line and direction, no path when no line links them.
package com.amap.api.services.route;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteSearch {
    /**
     * Speeds in m/s turn each straight distance into a duration: 1000 m walked gives 833 s, ridden
     * 250 s, and by bus 200 s. The SDK instead takes its durations from AMap's route service.
     */
    private static final double WALK = 1.2, RIDE = 4, BUS = 5, NEAR = 1000;
    private final String backend;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
        String url;
        try {
            url = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("BACKEND_URL");
        } catch (PackageManager.NameNotFoundException e) {
            url = null;
        }
        backend = url;
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        WalkRouteResult r = new WalkRouteResult();
        WalkPath path = straight(new WalkPath(), query.from.from, query.from.to, WALK);
        r.setPaths(new ArrayList<>(List.of(path)));
        r.setWalkQuery(query);
        deliver(r, query.from, () -> listener.onWalkRouteSearched(r, 1000));
    }

    public void calculateRideRouteAsyn(RideRouteQuery query) {
        RideRouteResult r = new RideRouteResult();
        RidePath path = new RidePath();
        WalkPath line = straight(new WalkPath(), query.from.from, query.from.to, RIDE);
        RideStep step = new RideStep();
        step.setInstruction(line.getSteps().get(0).getInstruction().replace("步行", "骑行"));
        step.setDistance(line.getDistance());
        step.setDuration(line.getDuration());
        step.setPolyline(line.getPolyline());
        path.setDistance(line.getDistance());
        path.setDuration(line.getDuration());
        path.setPolyline(line.getPolyline());
        path.setSteps(new ArrayList<>(List.of(step)));
        r.setPaths(new ArrayList<>(List.of(path)));
        r.setRideQuery(query);
        deliver(r, query.from, () -> listener.onRideRouteSearched(r, 1000));
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        new Thread(() -> {
            BusRouteResult r = new BusRouteResult();
            int code = 1000;
            try {
                r.setPaths(busPaths(query.from.from, query.from.to, query.mode));
            } catch (Exception e) {
                code = 1804;
            }
            r.setBusQuery(query);
            int answer = code;
            deliver(r, query.from, () -> listener.onBusRouteSearched(answer == 1000 ? r : null, answer));
        }).start();
    }

    private void deliver(RouteResult r, FromAndTo fromAndTo, Runnable call) {
        r.setStartPos(fromAndTo.from);
        r.setTargetPos(fromAndTo.to);
        main.post(() -> {
            if (listener != null) call.run();
        });
    }

    // ---- walking ----

    private static double distance(LatLonPoint a, LatLonPoint b) {
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(h));
    }

    /** One straight step from a to b at the speed (m/s), with its compass heading in the instruction. */
    private static <P extends WalkPath> P straight(P path, LatLonPoint a, LatLonPoint b, double speed) {
        double d = distance(a, b);
        double bearing = Math.toDegrees(Math.atan2(b.getLongitude() - a.getLongitude(), b.getLatitude() - a.getLatitude()));
        String heading = new String[]{"北", "东北", "东", "东南", "南", "西南", "西", "西北"}[(int) Math.round((bearing + 360) / 45) % 8];
        WalkStep step = new WalkStep();
        step.setOrientation(heading);
        step.setInstruction("向" + heading + "步行" + Math.round(d) + "米");
        step.setDistance((float) d);
        step.setDuration((float) (d / speed));
        step.setPolyline(new ArrayList<>(List.of(a, b)));
        path.setDistance((float) d);
        path.setDuration(Math.round(d / speed));
        path.setPolyline(step.getPolyline());
        path.setSteps(new ArrayList<>(List.of(step)));
        return path;
    }

    private static RouteBusWalkItem walk(LatLonPoint a, LatLonPoint b) {
        RouteBusWalkItem w = straight(new RouteBusWalkItem(), a, b, WALK);
        w.setOrigin(a);
        w.setDestination(b);
        return w;
    }

    // ---- buses over the backend's network ----

    private Object post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        if (answer.optInt("code", -1) != 0) throw new IOException(answer.optString("message"));
        return answer.get("data");
    }

    private static LatLonPoint point(JSONObject o, String lat, String lng) {
        return new LatLonPoint(Double.parseDouble(o.optString(lat)), Double.parseDouble(o.optString(lng)));
    }

    /** Stops within NEAR metres of p, id -> stop. */
    private Map<String, JSONObject> near(LatLonPoint p) throws Exception {
        JSONArray list = (JSONArray) post("api/realbus/nearbyStations",
                new JSONObject().put("lat", String.valueOf(p.getLatitude())).put("lon", String.valueOf(p.getLongitude())));
        Map<String, JSONObject> out = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (s.optDouble("distance") <= NEAR) out.put(s.optString("stationId"), s);
        }
        return out;
    }

    private static BusStationItem stop(JSONObject s) {
        BusStationItem item = new BusStationItem();
        item.setBusStationId(s.optString("lineStationId"));
        item.setBusStationName(s.optString("stationName"));
        item.setLatLonPoint(point(s, "latitude", "longitude"));
        return item;
    }

    /** mode: 3 least walking first, otherwise the quickest first. */
    private List<BusPath> busPaths(LatLonPoint from, LatLonPoint to, int mode) throws Exception {
        Map<String, JSONObject> ends = near(to);
        Map<String, BusPath> best = new HashMap<>();
        for (JSONObject board : near(from).values()) {
            JSONArray lines = (JSONArray) post("api/realbus/stationLines", new JSONObject().put("stationId", board.optString("stationId")));
            for (int l = 0; l < lines.length(); l++) {
                JSONObject line = lines.getJSONObject(l);
                JSONObject details = (JSONObject) post("api/realbus/lineDetails",
                        new JSONObject().put("lineCode", line.optString("lineCode")).put("dirctionType", line.optString("direction")));
                JSONArray stops = details.getJSONArray("lineStationList");
                int i = 0;
                while (!stops.getJSONObject(i).optString("lineStationId").equals(board.optString("stationId"))) i++;
                double ride = 0;
                for (int j = i + 1; j < stops.length(); j++) {
                    LatLonPoint prev = point(stops.getJSONObject(j - 1), "latitude", "longitude");
                    ride += distance(prev, point(stops.getJSONObject(j), "latitude", "longitude"));
                    if (!ends.containsKey(stops.getJSONObject(j).optString("lineStationId"))) continue;
                    BusPath path = busPath(from, to, line, details, stops, i, j, ride);
                    String key = line.optString("lineCode") + line.optString("direction");
                    if (!best.containsKey(key) || path.getDuration() < best.get(key).getDuration()) best.put(key, path);
                }
            }
        }
        List<BusPath> paths = new ArrayList<>(best.values());
        paths.sort(Comparator.comparingDouble(p -> mode == 3 ? p.getWalkDistance() : p.getDuration()));
        return paths;
    }

    private static BusPath busPath(LatLonPoint from, LatLonPoint to, JSONObject line, JSONObject details, JSONArray stops,
                                   int i, int j, double ride) throws Exception {
        RouteBusLineItem bus = new RouteBusLineItem();
        bus.setBusLineId(line.optString("lineCode"));
        bus.setBusLineName(line.optString("lineName") + "(" + line.optString("startStation") + "--" + line.optString("endStation") + ")");
        bus.setOriginatingStation(line.optString("startStation"));
        bus.setTerminalStation(line.optString("endStation"));
        List<BusStationItem> passed = new ArrayList<>();
        List<LatLonPoint> polyline = new ArrayList<>();
        for (int k = i; k <= j; k++) {
            polyline.add(point(stops.getJSONObject(k), "latitude", "longitude"));
            if (k > i && k < j) passed.add(stop(stops.getJSONObject(k)));
        }
        bus.setDepartureBusStation(stop(stops.getJSONObject(i)));
        bus.setArrivalBusStation(stop(stops.getJSONObject(j)));
        bus.setPassStations(passed);
        bus.setPassStationNum(passed.size());
        bus.setPolyline(polyline);
        bus.setDistance((float) ride);
        bus.setDuration((float) (ride / BUS));
        BusStep first = new BusStep(), last = new BusStep();
        first.setWalk(walk(from, polyline.get(0)));
        first.setBusLines(new ArrayList<>(List.of(bus)));
        last.setWalk(walk(polyline.get(polyline.size() - 1), to));
        last.setBusLines(new ArrayList<>());
        BusPath path = new BusPath();
        float walked = first.getWalk().getDistance() + last.getWalk().getDistance();
        path.setSteps(new ArrayList<>(Arrays.asList(first, last)));
        path.setWalkDistance(walked);
        path.setBusDistance((float) ride);
        path.setDistance(walked + (float) ride);
        path.setDuration(Math.round(walked / WALK + ride / BUS));
        path.setCost(Float.parseFloat(details.optString("price", "0")));
        return path;
    }

    // ---- queries and listener, as the callers use them ----

    public static class FromAndTo {
        private final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo from;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            from = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return from;
        }
    }

    /**
     * This class has no getFromAndTo, so callers cannot read the endpoints back as they can from
     * the SDK's RideRouteQuery.
     */
    public static class RideRouteQuery {
        private final FromAndTo from;

        public RideRouteQuery(FromAndTo fromAndTo) {
            from = fromAndTo;
        }
    }

    /** mode: AMap's bus mode (0 quickest, 2 fewest changes, 3 least walking); city and nightFlag are kept only. */
    public static class BusRouteQuery {
        private final FromAndTo from;
        private final int mode;

        /**
         * The constructor drops city and nightFlag. The SDK's BusRouteQuery keeps them and returns
         * them from getCity and getNightFlag.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            from = fromAndTo;
            this.mode = mode;
        }
    }

    /** Built by the dynamic-line trip page, which sends it nowhere. */
    public static class DriveRouteQuery {
        /**
         * Every argument is dropped and the class has no getters. The SDK's DriveRouteQuery keeps
         * its endpoints, mode, pass-by points and avoid areas and returns them from its getters.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }
}
