// Part of the backend stand-in: the dynamic (on-demand) lines (data.json "dynamic"): lines with their operating areas
// (polygons), stations, shifts, seats, buses and fare rules. Stations and areas per shift, seats left, prices by distance
// and riders, orders checked and stored unpaid through PayApi.newOrder (kind "4"), and each trip's bus and driver moving
// along the route with the clock (-Dbackend.clock=HH:mm fixes the time of day).
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static com.vellarex.backend.ContentApi.text;

final class DynamicApi {
    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Line fields that stay in the backend (the rest is the app's DynamicCarLinesResponse). */
    private static final List<String> INTERNAL = List.of("pageName", "group", "qrcode", "stations", "areas", "shifts", "skip",
            "seats", "fare", "buses", "hot", "speedKmh");

    private DynamicApi() {
    }

    static void register(Router r) {
        r.route("api/dynamic/lineIds", c -> lines(c).stream().filter(l -> text(l, "pageName").equals(c.str("pageName", "")))
                .map(l -> text(l, "lineUuid")).collect(Collectors.toList()));
        r.route("api/dynamic/lineInfo", c -> {
            double lat = dbl(c.body, "lat"), lng = dbl(c.body, "lnt");
            List<JsonObject> asked = new ArrayList<>();
            if (c.body.has("lineUuIds")) for (JsonElement id : c.body.getAsJsonArray("lineUuIds")) asked.add(line(c, id.getAsString()));
            if (asked.isEmpty()) throw fail("暂无线路");
            JsonObject near = asked.stream().min(Comparator.comparingDouble(l -> nearness(l, lat, lng))).get();
            JsonObject o = new JsonObject();
            o.add("lineBasicInfoDto", view(near));
            return o;
        });
        r.route("api/dynamic/lineByQrcode", c -> view(lines(c).stream().filter(l -> text(l, "qrcode").equals(c.str("qrcodeUuid", "")))
                .findFirst().orElseThrow(() -> fail("二维码无效"))));
        r.route("api/dynamic/lines", c -> {
            JsonArray out = new JsonArray();
            out.add(view(line(c, c.str("lineUuid", ""))));
            return out;
        });
        r.route("api/dynamic/operationArea", DynamicApi::operationArea);
        r.route("api/dynamic/areasOfLines", c -> {
            JsonArray out = new JsonArray();
            for (String id : c.str("lineUuids", "").split(",")) {
                if (id.isEmpty()) continue;
                JsonObject l = line(c, id), o = new JsonObject(), info = new JsonObject();
                for (String k : List.of("lineUuid", "lineName", "runningMode")) info.addProperty(k, text(l, k));
                o.add("lineInfo", info);
                JsonArray route = new JsonArray(), areas = new JsonArray();
                for (JsonObject s : stations(l)) {
                    JsonObject p = new JsonObject();
                    p.addProperty("lat", text(s, "lat"));
                    p.addProperty("lng", text(s, "lng"));
                    route.add(p);
                }
                for (JsonElement a : l.getAsJsonArray("areas")) {
                    JsonObject t = new JsonObject();
                    t.addProperty("tbaLngLat", text(a.getAsJsonObject(), "lngLat"));
                    areas.add(t);
                }
                o.add("lineMapList", route);
                o.add("dispatchAreaList", areas);
                out.add(o);
            }
            return out;
        });
        r.route("api/dynamic/areaGroups", c -> {
            Map<String, JsonObject> groups = new TreeMap<>();
            for (JsonObject l : lines(c)) {
                if (!text(l, "pageName").equals(c.str("pageName", ""))) continue;
                JsonObject g = groups.computeIfAbsent(text(l, "group"), name -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("tagId", name);
                    o.addProperty("tagName", name);
                    o.addProperty("runningMode", text(l, "runningMode"));
                    o.add("lineArray", new JsonArray());
                    return o;
                });
                g.getAsJsonArray("lineArray").add(view(l));
            }
            return new ArrayList<>(groups.values());
        });
        r.route("api/dynamic/dispatchAreas", c -> line(c, c.str("lineUuid", "")).getAsJsonArray("areas"));
        r.route("api/dynamic/stations", c -> {
            JsonObject line = line(c, c.str("lineUuId", c.str("lineUuid", "")));
            String shiftId = c.str("departureTime", "");
            if (!shiftId.isEmpty()) shiftTime(line, shiftId);
            return served(line, shiftId);
        });
        r.route("api/dynamic/directionStations", c -> {
            List<JsonObject> list = stations(line(c, c.str("lineUuid", "")));
            if ("2".equals(c.str("direction", "1"))) java.util.Collections.reverse(list);
            return list;
        });
        r.route("api/dynamic/hotStations", c -> hot(c).stream().map(s -> {
            JsonObject o = new JsonObject();
            o.addProperty("lineStationUuid", text(s, "stationUuid"));
            return o;
        }).collect(Collectors.toList()));
        r.route("api/dynamic/hotStationList", DynamicApi::hot);
        r.route("api/dynamic/collectStations", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            JsonObject user = guestOrUser(c);
            JsonArray ids = user == null ? new JsonArray() : dyn(c).getAsJsonObject("collects").getAsJsonArray(text(user, "userId"));
            return stations(line).stream().filter(s -> ids != null && ids.toString().contains("\"" + text(s, "stationUuid") + "\"")).collect(Collectors.toList());
        });
        r.route("api/dynamic/shifts", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            LocalDate from = LocalDate.parse(c.str("queryDate", today().toString())), to = LocalDate.parse(c.str("dateRange", from.toString()));
            JsonArray out = new JsonArray();
            for (LocalDate d = from.isBefore(today()) ? today() : from; !d.isAfter(to) && !d.isAfter(today().plusDays(7)); d = d.plusDays(1)) {
                JsonObject day = new JsonObject();
                day.addProperty("shiftDate", d.toString());
                JsonArray times = new JsonArray();
                for (JsonElement t : line.getAsJsonArray("shifts")) {
                    JsonObject s = new JsonObject();
                    s.addProperty("shiftTime", t.getAsString());
                    s.addProperty("shiftId", text(line, "lineUuid") + "|" + d + "|" + t.getAsString());
                    times.add(s);
                }
                day.add("shiftTimeList", times);
                out.add(day);
            }
            return out;
        });
        r.route("api/dynamic/tickets", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            JsonObject up = station(line, c.str("startStopUuid", "")), down = station(line, c.str("endStopUuid", ""));
            int[] fare = fare(line, up, down, "1");
            LocalDate from = LocalDate.parse(c.str("queryDate", today().toString())), to = LocalDate.parse(c.str("dateRange", from.toString()));
            JsonArray out = new JsonArray();
            for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(today().plusDays(7)); d = d.plusDays(1)) {
                JsonObject t = new JsonObject();
                t.addProperty("date", d.toString());
                t.addProperty("ticketId", text(line, "lineUuid") + "|" + d + "|" + text(up, "stationUuid") + "|" + text(down, "stationUuid"));
                t.addProperty("price", fare[0]);
                t.addProperty("discountPrice", fare[1]);
                out.add(t);
            }
            return out;
        });
        r.route("api/dynamic/price", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            JsonObject up = station(line, c.str("upStationUuid", c.str("onStationUuid", "")));
            JsonObject down = station(line, c.str("stationUuid", c.str("offStationUuid", "")));
            JsonArray riders = c.body.has("passengerLlist") && c.body.getAsJsonArray("passengerLlist").size() > 0
                    ? c.body.getAsJsonArray("passengerLlist") : c.body.getAsJsonArray("lineOrderBeans");
            int[] total = total(line, up, down, c.str("busType", "1"), riders);
            JsonObject o = new JsonObject();
            o.addProperty("totalPrice", yuan(total[0]));
            o.addProperty("discountPrice", yuan(total[0] - total[1]));
            o.addProperty("realPrice", yuan(total[1]));
            return o;
        });
        r.route("api/dynamic/seats", DynamicApi::seats);
        r.route("api/dynamic/order", DynamicApi::placeOrder);
        r.route("api/dynamic/journey", c -> {
            String userId = text(c.user(), "userId"), lineUuid = c.str("lineUuid", "");
            return myOrders(c, userId).filter(o -> text(o.getAsJsonObject("dynamic"), "lineUuid").equals(lineUuid)
                    && List.of("1", "2").contains(text(o, "orderStatus")) && now().isBefore(arrival(c, o, "down"))).map(o -> {
                JsonObject v = o.deepCopy();
                for (String k : List.of("dynamic", "tickets", "userId")) v.remove(k);
                return v;
            }).collect(Collectors.toList());
        });
        r.route("api/dynamic/busPosition", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            JsonArray out = new JsonArray();
            List<JsonObject> route = stations(line);
            for (String t : times(line)) {
                double driven = driven(line, today().atTime(LocalTime.parse(t)));
                if (driven < 0 || driven >= length(route)) continue;
                JsonObject bus = bus(line, t), b = new JsonObject();
                double[] at = point(route, driven);
                b.addProperty("busUuid", text(bus, "busUuid"));
                b.addProperty("busPlateNumber", text(bus, "busPlateNumber"));
                b.addProperty("lat", String.valueOf(at[0]));
                b.addProperty("lng", String.valueOf(at[1]));
                b.addProperty("angle", at[2]);
                out.add(b);
            }
            return out;
        });
        r.route("api/dynamic/task", DynamicApi::task);
        r.route("api/dynamic/orderDetails", c -> {
            JsonObject d = order(c).getAsJsonObject("dynamic"), o = new JsonObject();
            for (String end : List.of("up", "down")) {
                JsonObject s = d.getAsJsonObject(end);
                o.addProperty(end + "StationUuid", text(s, "stationUuid"));
                o.addProperty(end + "StationName", text(s, "stationName"));
                o.addProperty(end + "StationLat", text(s, "lat"));
                o.addProperty(end + "StationLng", text(s, "lng"));
                o.addProperty(end + "StationPic", s.has("photos") ? String.join(",", strings(s.getAsJsonArray("photos"))) : "");
            }
            return o;
        });
        r.route("api/dynamic/driverStatus", DynamicApi::driverStatus);
        r.route("api/dynamic/track", c -> {
            JsonObject o = order(c), d = o.getAsJsonObject("dynamic"), line = line(c, text(d, "lineUuid"));
            List<JsonObject> route = stations(line);
            int from = index(route, d.getAsJsonObject("up")), to = index(route, d.getAsJsonObject("down"));
            return route.subList(from, to + 1).stream().map(s -> text(s, "lng") + "," + text(s, "lat")).collect(Collectors.joining(";"));
        });
        r.route("api/dynamic/refundRule", c -> {
            JsonObject o = order(c), rule = new JsonObject();
            LocalDateTime leave = departure(o);
            rule.addProperty("ruleMessage", now().isAfter(leave) ? "车辆已发车，订单不可取消"
                    : now().isAfter(leave.minusMinutes(30)) ? "发车前30分钟内取消，将收取票价20%的手续费" : "发车前30分钟以上取消，免收手续费");
            rule.addProperty("isCreateByAdmin", String.valueOf(o.has("createByAdmin")));
            rule.addProperty("message", text(o, "createByAdmin"));
            return rule;
        });
        r.route("api/dynamic/cancel", c -> {
            JsonObject o = order(c);
            if (!List.of("1", "2").contains(text(o, "orderStatus"))) throw fail("订单已" + text(o, "orderStatusDisplay"));
            if (now().isAfter(departure(o))) throw fail("车辆已发车，无法取消订单");
            boolean paid = "2".equals(text(o, "orderStatus"));
            o.addProperty("orderStatus", paid ? "5" : "4");
            o.addProperty("orderStatusDisplay", paid ? "已退款" : "已取消");
            if (o.has("tickets")) for (JsonElement t : o.getAsJsonArray("tickets")) t.getAsJsonObject().addProperty("ticketStatus", "6");
            return "订单已取消";
        });
        r.route("api/dynamic/calculateType", c -> {
            JsonObject o = new JsonObject();
            JsonArray options = new JsonArray();
            for (JsonElement t : dyn(c).getAsJsonArray("calculateTypes")) {
                JsonObject op = new JsonObject();
                op.add("type", t);
                options.add(op);
            }
            o.add("options", options);
            return o;
        });
    }

    // ---- lines, stations, areas ----

    private static JsonObject dyn(Router.Call c) {
        return c.store.object("dynamic");
    }

    private static List<JsonObject> lines(Router.Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : dyn(c).getAsJsonArray("lines")) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject line(Router.Call c, String uuid) throws Router.ApiException {
        return lines(c).stream().filter(l -> text(l, "lineUuid").equals(uuid)).findFirst().orElseThrow(() -> fail("线路不存在"));
    }

    private static JsonObject view(JsonObject line) {
        JsonObject v = line.deepCopy();
        INTERNAL.forEach(v::remove);
        return v;
    }

    static List<JsonObject> stations(JsonObject line) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : line.getAsJsonArray("stations")) out.add(e.getAsJsonObject());
        return out;
    }

    /** The stations the shift stops at (all of them for no shift). */
    private static List<JsonObject> served(JsonObject line, String shiftId) {
        JsonArray skip = shiftId.isEmpty() || !line.getAsJsonObject("skip").has(shiftId.substring(shiftId.lastIndexOf('|') + 1))
                ? new JsonArray() : line.getAsJsonObject("skip").getAsJsonArray(shiftId.substring(shiftId.lastIndexOf('|') + 1));
        return stations(line).stream().filter(s -> !skip.contains(s.get("stationUuid"))).collect(Collectors.toList());
    }

    private static JsonObject station(JsonObject line, String uuid) throws Router.ApiException {
        return stations(line).stream().filter(s -> text(s, "stationUuid").equals(uuid)).findFirst().orElseThrow(() -> fail("站点不存在"));
    }

    /** A station of the order: one of the line's, or a free point (no uuid) inside an area of the right type ("1" up, "2" down). */
    private static JsonObject stop(JsonObject line, String uuid, String name, String lat, String lng, String type) throws Router.ApiException {
        if (!uuid.isEmpty()) return station(line, uuid);
        double la = parse(lat), ln = parse(lng);
        for (JsonElement e : line.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if ((text(a, "dispatchAreaType").equals(type) || text(a, "dispatchAreaType").equals("3")) && inside(text(a, "lngLat"), la, ln)) {
                JsonObject s = new JsonObject();
                s.addProperty("stationUuid", "");
                s.addProperty("stationName", name);
                s.addProperty("lat", lat);
                s.addProperty("lng", lng);
                s.addProperty("dispatchAreaUuid", text(a, "dispatchAreaUuid"));
                return s;
            }
        }
        throw fail(("1".equals(type) ? "上车点" : "下车点") + "不在运营区域内");
    }

    /** Ray casting over the polygon "lng,lat;lng,lat;...". */
    private static boolean inside(String lngLat, double lat, double lng) {
        String[] p = lngLat.split(";");
        boolean in = false;
        for (int i = 0, j = p.length - 1; i < p.length; j = i++) {
            double xi = parse(p[i].split(",")[0]), yi = parse(p[i].split(",")[1]), xj = parse(p[j].split(",")[0]), yj = parse(p[j].split(",")[1]);
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    private static List<JsonObject> hot(Router.Call c) throws Router.ApiException {
        JsonObject line = line(c, c.str("lineUuid", ""));
        Map<String, Integer> count = new TreeMap<>();
        line.getAsJsonObject("hot").entrySet().forEach(e -> count.put(e.getKey(), e.getValue().getAsInt()));
        myOrders(c, null).filter(o -> text(o.getAsJsonObject("dynamic"), "lineUuid").equals(text(line, "lineUuid")))
                .forEach(o -> count.merge(text(o.getAsJsonObject("dynamic").getAsJsonObject("up"), "stationUuid"), 1, Integer::sum));
        return stations(line).stream().filter(s -> count.getOrDefault(text(s, "stationUuid"), 0) > 0)
                .sorted(Comparator.comparingInt(s -> -count.get(text(s, "stationUuid")))).limit(3).collect(Collectors.toList());
    }

    private static Object operationArea(Router.Call c) {
        double lat = dbl(c.body, "lat"), lng = dbl(c.body, "lng");
        Map<String, JsonObject> groups = new TreeMap<>();
        lines(c).stream().filter(l -> text(l, "pageName").equals(c.str("publishTabName", "")))
                .sorted(Comparator.comparingDouble(l -> nearness(l, lat, lng))).forEach(l -> {
                    JsonObject g = groups.computeIfAbsent(text(l, "group"), name -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("groupName", name);
                        o.add("groupLines", new JsonArray());
                        return o;
                    });
                    JsonObject gl = new JsonObject(), info = new JsonObject();
                    for (String k : List.of("lineUuid", "lineName", "runningMode")) info.addProperty(k, text(l, k));
                    gl.add("lineInfo", info);
                    JsonArray areas = new JsonArray();
                    if ("1".equals(text(l, "runningMode"))) {
                        JsonObject route = new JsonObject();
                        route.addProperty("dispatchAreaUuid", text(l, "lineUuid"));
                        route.addProperty("lngLat", stations(l).stream().map(s -> text(s, "lng") + "," + text(s, "lat")).collect(Collectors.joining(";")));
                        areas.add(route);
                    } else areas = l.getAsJsonArray("areas");
                    gl.add("dispatchAreaList", areas);
                    g.getAsJsonArray("groupLines").add(gl);
                });
        return new ArrayList<>(groups.values());
    }

    // ---- shifts, seats, fares ----

    private static List<String> times(JsonObject line) {
        return strings(line.getAsJsonArray("shifts"));
    }

    /** The departure of shift "lineUuid|yyyy-MM-dd|HH:mm" of the line, or a refusal. */
    private static LocalDateTime shiftTime(JsonObject line, String shiftId) throws Router.ApiException {
        String[] p = shiftId.split("\\|");
        if (p.length != 3 || !p[0].equals(text(line, "lineUuid")) || !times(line).contains(p[2])) throw fail("班次不存在");
        return LocalDateTime.parse(p[1] + " " + p[2], DAY_TIME);
    }

    /** Riders on the shift: every order not cancelled. */
    private static int booked(Router.Call c, String shiftId) {
        return myOrders(c, null).filter(o -> text(o.getAsJsonObject("dynamic"), "shiftId").equals(shiftId) && List.of("1", "2").contains(text(o, "orderStatus")))
                .mapToInt(o -> o.getAsJsonObject("dynamic").get("riders").getAsInt()).sum();
    }

    private static Object seats(Router.Call c) throws Router.ApiException {
        String shiftId = c.str("shiftUuid", "");
        String lineUuid = c.str("lineUuid", shiftId.contains("|") ? shiftId.split("\\|")[0] : c.str("upStation", "").split("-")[0]);
        JsonObject line = line(c, lineUuid), o = new JsonObject();
        o.addProperty("ticketCount", String.valueOf(shiftId.isEmpty() ? line.get("seats").getAsInt()
                : Math.max(0, line.get("seats").getAsInt() - booked(c, shiftId))));
        o.addProperty("status", "0");
        if (!shiftId.isEmpty()) {
            shiftTime(line, shiftId);
            List<JsonObject> served = served(line, shiftId);
            for (String[] end : new String[][]{{"upStation", "1"}, {"downStation", "2"}}) {
                JsonObject s = station(line, c.str(end[0], ""));
                if (served.contains(s)) continue;
                o.addProperty("status", end[1]);
                o.add("nearStation", served.stream().min(Comparator.comparingDouble(x -> distance(x, s))).orElse(s));
                break;
            }
        }
        return o;
    }

    /** {full, discounted} fen for one adult: a start fare for 3 km, then perKm, capped; 专车 ("2") the line's baseAmount. */
    private static int[] fare(JsonObject line, JsonObject up, JsonObject down, String busType) throws Router.ApiException {
        if (text(up, "stationUuid").equals(text(down, "stationUuid")) && !text(up, "stationUuid").isEmpty()) throw fail("乘车站点不能与目的站点一致");
        if ("2".equals(busType)) return new int[]{parseInt(text(line, "baseAmount")), parseInt(text(line, "baseAmount"))};
        JsonObject f = line.getAsJsonObject("fare");
        double km = distance(up, down) / 1000;
        int full = Math.min(f.get("max").getAsInt(), f.get("start").getAsInt() + (int) Math.ceil(Math.max(0, km - 3)) * f.get("perKm").getAsInt());
        return new int[]{full, full * f.get("discount").getAsInt() / 10000 * 10};
    }

    /** {full, to pay} fen for the riders: a child ("2") pays half. */
    private static int[] total(JsonObject line, JsonObject up, JsonObject down, String busType, JsonArray riders) throws Router.ApiException {
        if (riders == null || riders.size() == 0) throw fail("请选择乘车人数");
        int[] one = fare(line, up, down, busType);
        int[] sum = new int[2];
        for (JsonElement p : riders) {
            boolean child = "2".equals(text(p.getAsJsonObject(), "passengerType"));
            sum[0] += child ? one[0] / 2 : one[0];
            sum[1] += child ? one[1] / 2 : one[1];
        }
        return sum;
    }

    // ---- orders ----

    private static Object placeOrder(Router.Call c) throws Router.ApiException {
        c.user();
        JsonObject line = line(c, c.str("lineUuid", ""));
        JsonObject up = stop(line, c.str("upStationUuid", ""), c.str("upStationName", ""), c.str("setOutLat", ""), c.str("setOutLng", ""), "1");
        JsonObject down = stop(line, c.str("stationUuid", ""), c.str("stationName", ""), c.str("arrivalLat", ""), c.str("arrivalLng", ""), "2");
        JsonArray riders = c.body.getAsJsonArray("passengerInfoList");
        if (riders == null || riders.size() == 0 || riders.size() > line.get("allowSingleMaxNum").getAsInt())
            throw fail("乘车人数须为1至" + line.get("allowSingleMaxNum").getAsInt() + "人");
        List<JsonObject> route = stations(line);
        if (index(route, down) <= index(route, up)) throw fail("目的站点须在乘车站点之后");
        String payType = c.str("payType", "1"), shiftId = c.str("shiftUuid", "");
        LocalDateTime leave;
        if ("3".equals(payType)) {
            JsonObject task = runningTask(c, line, c.str("busPlateNumber", ""), shiftId);
            if (task == null) throw fail("车辆当前没有运行的班次");
            if (!text(task, "code").equals(c.str("code", ""))) throw fail("补票码错误");
            leave = shiftTime(line, shiftId);
        } else if ("2".equals(payType)) {
            leave = now();
            shiftId = "";
        } else {
            String time = c.str("shiftTime", "");
            leave = parseTime(time);
            shiftId = text(line, "lineUuid") + "|" + leave.toLocalDate() + "|" + leave.toLocalTime();
            shiftTime(line, shiftId);
            if (!leave.isAfter(now())) throw fail("班次已发车，请选择其他班次");
        }
        if (!shiftId.isEmpty()) {
            List<JsonObject> served = served(line, shiftId);
            if (!up.get("stationUuid").getAsString().isEmpty() && !served.contains(up) || !down.get("stationUuid").getAsString().isEmpty() && !served.contains(down))
                throw fail("该班次不停靠所选站点");
            if (booked(c, shiftId) + riders.size() > line.get("seats").getAsInt()) throw fail("座位不足，请选择其他班次");
        }
        int[] price = total(line, up, down, c.str("busType", "1"), riders);
        if (Math.round(parse(c.str("amount", "-1")) * 100) != price[1]) throw fail("票价有误，请重新下单");
        JsonObject order = PayApi.newOrder(c, "4", text(line, "lineName"), price[1]);
        order.addProperty("totalPrice", String.valueOf(price[0]));
        JsonObject d = new JsonObject();
        d.addProperty("lineUuid", text(line, "lineUuid"));
        d.addProperty("shiftId", shiftId);
        d.addProperty("leave", leave.format(DAY_TIME));
        d.addProperty("riders", riders.size());
        d.addProperty("busType", c.str("busType", "1"));
        d.addProperty("busPlateNumber", "3".equals(payType) ? text(bus(line, leave.toLocalTime().toString()), "busPlateNumber") : c.str("busPlateNumber", ""));
        d.add("up", up);
        d.add("down", down);
        order.add("dynamic", d);
        JsonArray tickets = new JsonArray();
        for (int i = 0; i < riders.size(); i++) {
            JsonObject t = new JsonObject(), info = new JsonObject();
            t.addProperty("ticketId", text(order, "orderUuid") + "-" + (i + 1));
            t.addProperty("ticketType", "1");
            t.addProperty("ticketStatus", "1");
            t.addProperty("isRefund", "1");
            t.addProperty("useDate", leave.toLocalDate().toString());
            t.addProperty("useTime", leave.toLocalTime().toString());
            t.addProperty("effectiveEndTime", leave.toLocalDate() + " 23:59:59");
            t.addProperty("createTime", text(order, "createTime"));
            t.addProperty("price", String.valueOf(price[1] / riders.size()));
            for (String k : List.of("lineName", "lineUuid", "directionType", "lineClass", "lineType")) info.addProperty(k, text(line, k));
            info.addProperty("upStationName", text(up, "stationName"));
            info.addProperty("upStationUuid", text(up, "stationUuid"));
            info.addProperty("downStationName", text(down, "stationName"));
            t.add("lineTicketInfo", info);
            tickets.add(t);
        }
        order.add("tickets", tickets);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", text(order, "orderUuid"));
        o.addProperty("realCost", yuan(price[1]));
        return o;
    }

    /** Dynamic orders of the user (every user's for null). */
    private static java.util.stream.Stream<JsonObject> myOrders(Router.Call c, String userId) {
        return c.store.list("orders").stream().filter(o -> o.has("dynamic") && (userId == null || text(o, "userId").equals(userId)));
    }

    private static JsonObject order(Router.Call c) throws Router.ApiException {
        String userId = text(c.user(), "userId"), id = c.str("orderUuid", "");
        return myOrders(c, userId).filter(o -> text(o, "orderUuid").equals(id)).findFirst().orElseThrow(() -> fail("订单不存在"));
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private static LocalDateTime departure(JsonObject order) {
        return LocalDateTime.parse(text(order.getAsJsonObject("dynamic"), "leave"), DAY_TIME);
    }

    /** When the order's bus reaches its station [end] ("up" / "down"). */
    private static LocalDateTime arrival(Router.Call c, JsonObject order, String end) {
        JsonObject d = order.getAsJsonObject("dynamic");
        JsonObject line = lines(c).stream().filter(l -> text(l, "lineUuid").equals(text(d, "lineUuid"))).findFirst().get();
        List<JsonObject> route = stations(line);
        LocalDateTime start = departure(order);
        double from = text(d, "shiftId").isEmpty() ? along(route, index(route, d.getAsJsonObject("up"))) : 0;
        return start.plusSeconds((long) ((along(route, index(route, d.getAsJsonObject(end))) - from) / speed(line)));
    }

    // ---- trips and buses with the clock ----

    private static Object driverStatus(Router.Call c) throws Router.ApiException {
        JsonObject order = order(c), d = order.getAsJsonObject("dynamic");
        JsonObject line = line(c, text(d, "lineUuid")), up = d.getAsJsonObject("up"), down = d.getAsJsonObject("down");
        List<JsonObject> route = stations(line);
        LocalDateTime leave = departure(order), atUp = arrival(c, order, "up"), atDown = arrival(c, order, "down"), t = now();
        JsonObject bus = bus(line, leave.toLocalTime().toString()), o = new JsonObject();
        if (!text(d, "busPlateNumber").isEmpty()) bus = buses(line).stream().filter(b -> text(b, "busPlateNumber").equals(text(d, "busPlateNumber"))).findFirst().orElse(bus);
        String status, ticket = "0", title = text(up, "stationName") + " → " + text(down, "stationName"), sub;
        double[] at = {parse(text(up, "lat")), parse(text(up, "lng"))};
        double left = 0;
        if (List.of("4", "5").contains(text(order, "orderStatus"))) {
            status = "4";
            title = "订单" + text(order, "orderStatusDisplay");
            sub = "";
        } else if (t.isBefore(leave.minusMinutes(30))) {
            status = "0";
            title = "正在为您匹配车辆";
            sub = "若行程有变，可在行程开始之前免费取消";
        } else if (t.isBefore(atUp)) {
            status = "1";
            double driven = text(d, "shiftId").isEmpty() ? along(route, index(route, up)) : Math.max(0, driven(line, leave));
            at = point(route, driven);
            left = Math.max(0, along(route, index(route, up)) - driven);
            sub = String.format("车辆距您%.1f公里 大约需要%d分钟", left / 1000, (int) Math.ceil(left / speed(line) / 60));
        } else if (t.isBefore(atUp.plusMinutes(1))) {
            status = "2";
            ticket = "1";
            sub = "车辆已到站，请验票上车";
        } else if (t.isBefore(atDown)) {
            status = "2";
            ticket = "12";
            at = point(route, along(route, index(route, up)) + java.time.Duration.between(atUp, t).getSeconds() * speed(line));
            sub = "车辆行驶中，请注意坐好扶稳";
        } else {
            status = "3";
            ticket = "5";
            at = new double[]{parse(text(down, "lat")), parse(text(down, "lng"))};
            sub = "行程已结束，欢迎下次再来";
        }
        boolean driving = List.of("1", "2").contains(status);
        o.addProperty("busNumber", driving ? text(bus, "busPlateNumber") : "");
        o.addProperty("driverName", driving ? text(bus, "driverName") : "");
        o.addProperty("driverPhone", driving ? text(bus, "driverPhone") : "");
        o.addProperty("distance", String.valueOf((int) left));
        o.addProperty("runTime", String.valueOf((int) (left / speed(line))));
        o.addProperty("driverStatus", status);
        o.addProperty("ticketStatus", ticket);
        o.addProperty("lat", String.valueOf(at[0]));
        o.addProperty("lng", String.valueOf(at[1]));
        o.addProperty("shiftTime", leave.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")));
        o.addProperty("title", title);
        o.addProperty("subTitle", sub);
        o.addProperty("busMode", text(d, "busType"));
        for (String k : List.of("busIconGif", "busMapIcon", "busIcon")) o.addProperty(k, "");
        return o;
    }

    private static List<JsonObject> buses(JsonObject line) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : line.getAsJsonArray("buses")) out.add(e.getAsJsonObject());
        return out;
    }

    /** The bus that runs the shift at [time]: the line's buses take the shifts in turn. */
    private static JsonObject bus(JsonObject line, String time) {
        List<JsonObject> buses = buses(line);
        return buses.get(Math.max(0, times(line).indexOf(time)) % buses.size());
    }

    private static Object task(Router.Call c) throws Router.ApiException {
        String plate = c.str("busPlateNumber", "");
        JsonObject line = lines(c).stream().filter(l -> buses(l).stream().anyMatch(b -> text(b, "busPlateNumber").equals(plate)))
                .findFirst().orElseThrow(() -> fail("未找到该车辆"));
        JsonObject bus = buses(line).stream().filter(b -> text(b, "busPlateNumber").equals(plate)).findFirst().get(), o = new JsonObject();
        o.addProperty("lineUuid", text(line, "lineUuid"));
        o.addProperty("busUuid", text(bus, "busUuid"));
        o.addProperty("lineMaxPassengers", line.get("seats").getAsString());
        JsonObject task = runningTask(c, line, plate, null);
        if (task == null) return o;
        List<JsonObject> route = stations(line);
        double driven = driven(line, today().atTime(LocalTime.parse(text(task, "time"))));
        String shiftId = text(task, "shiftId");
        o.addProperty("shiftTaskUuid", "task-" + shiftId);
        o.addProperty("shiftUuid", shiftId);
        o.addProperty("shiftTime", text(task, "time"));
        o.addProperty("taskPassengers", String.valueOf(booked(c, shiftId)));
        o.addProperty("lineDistance", String.valueOf((int) driven));
        o.addProperty("ticketExtRadius", "800");
        o.addProperty("lineMaxDistance", String.valueOf((int) length(route)));
        JsonArray after = new JsonArray();
        for (JsonObject s : served(line, shiftId)) {
            if (along(route, index(route, s)) < driven) continue;
            JsonObject a = new JsonObject();
            a.addProperty("preStationUuid", text(s, "stationUuid"));
            after.add(a);
        }
        o.add("afterStationList", after);
        return o;
    }

    /**
     * The shift the bus [plate] ("" any) is on now ({shiftId, time, code}), or null; [shiftId] non-null must match it. The code
     * (补票码) the driver gives riders who board without a booking is kept in data "dynamic".taskCodes.
     */
    private static JsonObject runningTask(Router.Call c, JsonObject line, String plate, String shiftId) {
        double length = length(stations(line));
        for (String t : times(line)) {
            double driven = driven(line, today().atTime(LocalTime.parse(t)));
            if (driven < 0 || driven >= length || !plate.isEmpty() && !text(bus(line, t), "busPlateNumber").equals(plate)) continue;
            String id = text(line, "lineUuid") + "|" + today() + "|" + t;
            if (shiftId != null && !shiftId.equals(id)) return null;
            JsonObject codes = dyn(c).getAsJsonObject("taskCodes");
            if (!codes.has(id)) codes.addProperty(id, String.format("%04d", Math.floorMod(id.hashCode(), 10000)));
            JsonObject task = new JsonObject();
            task.addProperty("shiftId", id);
            task.addProperty("time", t);
            task.addProperty("code", text(codes, id));
            return task;
        }
        return null;
    }

    // ---- geometry and clock ----

    private static double speed(JsonObject line) {
        return line.get("speedKmh").getAsDouble() / 3.6;
    }

    /** Metres the shift leaving at [leave] has driven now (negative before it leaves). */
    private static double driven(JsonObject line, LocalDateTime leave) {
        return java.time.Duration.between(leave, now()).getSeconds() * speed(line);
    }

    private static int index(List<JsonObject> route, JsonObject s) {
        return java.util.stream.IntStream.range(0, route.size()).boxed()
                .min(Comparator.comparingDouble(i -> distance(route.get(i), s))).orElse(0);
    }

    private static double along(List<JsonObject> route, int index) {
        double d = 0;
        for (int i = 1; i <= index; i++) d += distance(route.get(i - 1), route.get(i));
        return d;
    }

    private static double length(List<JsonObject> route) {
        return along(route, route.size() - 1);
    }

    /** {lat, lng, heading} [metres] along the route. */
    private static double[] point(List<JsonObject> route, double metres) {
        for (int i = 1; i < route.size(); i++) {
            JsonObject a = route.get(i - 1), b = route.get(i);
            double seg = distance(a, b);
            if (metres <= seg || i == route.size() - 1) {
                double f = seg == 0 ? 0 : Math.min(1, Math.max(0, metres / seg));
                double la = parse(text(a, "lat")), ln = parse(text(a, "lng")), lb = parse(text(b, "lat")), nb = parse(text(b, "lng"));
                return new double[]{la + (lb - la) * f, ln + (nb - ln) * f, Math.toDegrees(Math.atan2(nb - ln, lb - la))};
            }
            metres -= seg;
        }
        JsonObject s = route.get(0);
        return new double[]{parse(text(s, "lat")), parse(text(s, "lng")), 0};
    }

    private static double nearness(JsonObject line, double lat, double lng) {
        return stations(line).stream().mapToDouble(s -> distance(parse(text(s, "lat")), parse(text(s, "lng")), lat, lng)).min().orElse(Double.MAX_VALUE);
    }

    private static double distance(JsonObject a, JsonObject b) {
        return distance(parse(text(a, "lat")), parse(text(a, "lng")), parse(text(b, "lat")), parse(text(b, "lng")));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private static LocalDate today() {
        return LocalDate.now();
    }

    /** Now, in the JVM's zone (the app's clock); -Dbackend.clock=HH:mm fixes the time of day. */
    private static LocalDateTime now() {
        String fixed = System.getProperty("backend.clock");
        return fixed != null ? today().atTime(LocalTime.parse(fixed)) : LocalDateTime.now();
    }

    private static LocalDateTime parseTime(String text) throws Router.ApiException {
        try {
            return LocalDateTime.parse(text.trim(), DAY_TIME);
        } catch (RuntimeException e) {
            throw fail("乘车时间有误");
        }
    }

    private static JsonObject guestOrUser(Router.Call c) {
        try {
            return c.user();
        } catch (Router.ApiException e) {
            return null;
        }
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int parseInt(String s) {
        return (int) parse(s);
    }

    private static double dbl(JsonObject o, String name) {
        return parse(text(o, name));
    }

    private static String yuan(int fen) {
        return String.format("%.2f", fen / 100.0);
    }

    private static Router.ApiException fail(String message) {
        return new Router.ApiException(-1, message);
    }
}
