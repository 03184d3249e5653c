// Part of the backend stand-in: the customized commuter bus (data.json "custom"): page cards and line groups,
// commuter lines with their stations, shifts, dates on sale, seats and prices; tickets of a day, of a shift over
// dates and period tickets; goods with standards and stock; bookings; recruit lines with their sign-ups. Every order
// is checked (stations, dates, seats, stock, limits, passengers) before it is stored unpaid through PayApi.newOrder.
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.vellarex.backend.ContentApi.text;

final class CustomBusApi {
    /** Line fields that stay in the backend (the rest is the app's DynamicCarLinesResponse). */
    private static final Set<String> INTERNAL = Set.of("cardId", "up", "down", "shifts", "seats", "price", "discountPrice",
            "plates", "weekdays", "periods", "fare", "perStation");

    private CustomBusApi() {
    }

    static void register(Router r) {
        r.route("api/custom/pageList", c -> c.store.object("custom").getAsJsonArray("cards"));
        r.route("api/custom/pageLineList", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject tag : list(c, "tags")) {
                if (!text(tag, "cardId").equals(c.str("cardId", ""))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("tagId", text(tag, "tagId"));
                o.addProperty("tagName", text(tag, "tagName"));
                JsonArray lines = new JsonArray();
                for (JsonElement id : tag.getAsJsonArray("lines")) lines.add(view(line(c, id.getAsString())));
                o.add("lineArray", lines);
                out.add(o);
            }
            return out;
        });
        r.route("api/custom/lineSearch", c -> {
            String key = c.str("name", "").trim();
            return list(c, "lines").stream().filter(l -> text(l, "lineName").contains(key)
                    || stations(c, l, "1").stream().anyMatch(s -> text(s, "stationName").contains(key)))
                    .map(l -> text(l, "lineUuid")).collect(Collectors.toList());
        });
        r.route("api/custom/lineInfoList", c -> {
            JsonArray out = new JsonArray();
            for (String id : c.str("lineUuids", "").split(",")) if (!id.isEmpty()) out.add(view(line(c, id)));
            return out;
        });
        r.route("api/custom/lineStations", c -> stations(c, line(c, c.str("lineUuid", "")), c.str("direction", "1")));
        r.route("api/custom/lineTrace", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject s : stations(c, line(c, c.str("lineUuid", "")), c.str("direction", "1"))) {
                JsonObject p = new JsonObject();
                p.addProperty("lat", text(s, "lat"));
                p.addProperty("lng", text(s, "lng"));
                out.add(p);
            }
            return out;
        });
        r.route("api/custom/lineByPlate", c -> view(byPlate(c)));
        r.route("api/custom/sellFirstDate", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            return saleDates(line).stream().findFirst().orElseThrow(() -> fail("暂无在售日期"));
        });
        r.route("api/custom/linePrice", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            int sections = section(c, line, c.str("direction", "1"), c.str("upUuid", ""), c.str("downUuid", ""));
            JsonObject p = new JsonObject();
            p.addProperty("originalPrice", String.valueOf(sectionFare(line, sections)));
            JsonArray out = new JsonArray();
            out.add(p);
            return out;
        });
        r.route("api/custom/noShiftOrder", CustomBusApi::noShiftOrder);
        r.route("api/custom/dayTickets", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            String dir = c.str("drivingDirection", "1"), date = c.str("searchDate", "");
            section(c, line, dir, c.str("upStation", ""), c.str("downStation", ""));
            JsonArray out = new JsonArray();
            if (saleDates(line).contains(date)) for (JsonElement s : shifts(line, dir)) out.add(ticket(c, line, dir, s.getAsString(), date));
            return out;
        });
        r.route("api/custom/shifts", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            JsonArray out = new JsonArray();
            for (JsonElement s : shifts(line, c.str("direction", "1"))) {
                JsonObject o = new JsonObject();
                o.addProperty("shiftTime", s.getAsString());
                o.addProperty("shiftId", shiftId(line, c.str("direction", "1"), s.getAsString()));
                out.add(o);
            }
            return out;
        });
        r.route("api/custom/shiftTickets", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            String dir = c.str("direction", "1"), shift = c.str("shiftTime", "");
            section(c, line, dir, c.str("upStation", ""), c.str("downStation", ""));
            if (!shifts(line, dir).contains(new JsonPrimitive(shift))) throw fail("班次不存在");
            JsonArray out = new JsonArray();
            for (String d : saleDates(line))
                if (d.compareTo(c.str("beginDate", "")) >= 0 && d.compareTo(c.str("endDate", "9")) <= 0) out.add(ticket(c, line, dir, shift, d));
            return out;
        });
        r.route("api/custom/periodTickets", c -> {
            JsonObject line = line(c, c.str("lineUuid", ""));
            String dir = c.str("ridingMode", "1");
            section(c, line, dir, c.str("startStopUuid", ""), c.str("endStopUuid", ""));
            JsonArray out = new JsonArray();
            if ("2".equals(text(line, "dispatchType"))) for (String d : saleDates(line)) out.add(period(c, line, dir, "日票", d, 1));
            else if (line.has("periods")) for (JsonElement p : line.getAsJsonArray("periods")) {
                JsonObject o = p.getAsJsonObject();
                out.add(period(c, line, dir, text(o, "name"), LocalDate.now().toString(), o.get("days").getAsInt()));
            }
            return out;
        });
        r.route("api/custom/fixedCalculatePrice", c -> {
            JsonObject priced = changeless(c, false);
            JsonObject out = new JsonObject();
            out.addProperty("totalPrice", yuan(priced.get("total").getAsInt()));
            out.addProperty("discountPrice", yuan(priced.get("total").getAsInt() - priced.get("real").getAsInt()));
            out.addProperty("realPrice", yuan(priced.get("real").getAsInt()));
            return out;
        });
        r.route("api/custom/changelessOrder", c -> changeless(c, true).get("answer"));
        r.route("api/custom/scanTicket", c -> {
            JsonObject line = byPlate(c);
            List<JsonObject> stops = stations(c, line, "1");
            String now = LocalDateTime.now().toLocalTime().toString().substring(0, 5), today = LocalDate.now().toString();
            String shift = shifts(line, "1").asList().stream().map(JsonElement::getAsString).filter(s -> s.compareTo(now) >= 0)
                    .findFirst().orElseThrow(() -> fail("今日班次已结束"));
            if (!saleDates(line).contains(today)) throw fail("今日无班次");
            JsonObject out = new JsonObject();
            out.add("lineInfo", view(line));
            out.add("shiftTicket", ticket(c, line, "1", shift, today));
            out.addProperty("direction", "1");
            out.add("firstStation", stops.get(0));
            out.add("lastStation", stops.get(stops.size() - 1));
            return out;
        });
        r.route("api/custom/commodityList", c -> {
            List<JsonObject> goods = list(c, "products").stream().filter(p -> text(p, "channelCode").equals(c.str("channelCode", "")))
                    .collect(Collectors.toList());
            int from = (c.num("pageNum", 1) - 1) * 10;
            JsonArray out = new JsonArray();
            goods.stream().skip(Math.max(0, from)).limit(10).forEach(p -> out.add(product(p)));
            return out;
        });
        r.route("api/custom/productDates", c -> {
            JsonObject product = product(c, c.str("productUuid", ""));
            JsonObject standard = standard(product, c.str("standardUuid", ""));
            JsonArray out = new JsonArray();
            for (String d : productDates(product))
                if (d.compareTo(c.str("beginDate", "")) >= 0 && d.compareTo(c.str("endDay", "9")) <= 0) out.add(sellDate(c, product, standard, d));
            return out;
        });
        r.route("api/custom/commodityOrder", CustomBusApi::commodityOrder);
        r.route("api/custom/goodsStockOrder", CustomBusApi::stockOrder);
        CustomBookingApi.register(r);
    }

    // ---- lines, stations, dates, seats ----

    static List<JsonObject> list(Router.Call c, String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = c.store.object("custom").getAsJsonArray(name);
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonArray array(Router.Call c, String name) {
        JsonObject custom = c.store.object("custom");
        if (!custom.has(name)) custom.add(name, new JsonArray());
        return custom.getAsJsonArray(name);
    }

    static Router.ApiException fail(String message) {
        return new Router.ApiException(-1, message);
    }

    static JsonObject line(Router.Call c, String lineUuid) throws Router.ApiException {
        return list(c, "lines").stream().filter(l -> text(l, "lineUuid").equals(lineUuid)).findFirst().orElseThrow(() -> fail("线路不存在"));
    }

    private static JsonObject view(JsonObject line) {
        JsonObject out = new JsonObject();
        line.entrySet().stream().filter(e -> !INTERNAL.contains(e.getKey())).forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }

    private static JsonObject byPlate(Router.Call c) throws Router.ApiException {
        String plate = c.str("busPlateNumber", "-");
        return list(c, "lines").stream().filter(l -> l.has("plates") && l.getAsJsonArray("plates").toString().contains("\"" + plate + "\""))
                .findFirst().orElseThrow(() -> fail("未找到该车辆运营的线路"));
    }

    /**
     * The stops of a direction (seq from 1): "up" lists "stationId:code" (code "1" boarding only, "2" alighting only,
     * "3" both) of the shared "stations"; direction "2" runs them backwards with boarding and alighting swapped.
     */
    static List<JsonObject> stations(Router.Call c, JsonObject line, String direction) {
        List<String> stops = new ArrayList<>();
        for (JsonElement e : line.getAsJsonArray("up")) stops.add(e.getAsString());
        boolean down = "2".equals(direction);
        if (down) Collections.reverse(stops);
        JsonObject photos = c.store.object("custom").getAsJsonObject("stationPhotos");
        List<JsonObject> out = new ArrayList<>();
        for (String stop : stops) {
            String id = stop.split(":")[0], code = stop.split(":")[1];
            JsonObject s = c.store.list("stations").stream().filter(x -> text(x, "id").equals(id)).findFirst().orElseThrow();
            JsonObject o = new JsonObject();
            o.addProperty("stationUuid", text(line, "lineUuid") + "-" + id);
            o.addProperty("stationName", text(s, "name"));
            o.addProperty("lat", text(s, "lat"));
            o.addProperty("lng", text(s, "lng"));
            o.addProperty("seq", String.valueOf(out.size() + 1));
            o.addProperty("upOrDown", down && !"3".equals(code) ? ("1".equals(code) ? "2" : "1") : code);
            o.add("photos", photos != null && photos.has(id) ? photos.get(id) : new JsonArray());
            out.add(o);
        }
        return out;
    }

    /** The number of stops from boarding to alighting, once both are checked. */
    static int section(Router.Call c, JsonObject line, String direction, String up, String down) throws Router.ApiException {
        List<JsonObject> stops = stations(c, line, direction);
        int u = -1, d = -1;
        for (int i = 0; i < stops.size(); i++) {
            if (text(stops.get(i), "stationUuid").equals(up)) u = i;
            if (text(stops.get(i), "stationUuid").equals(down)) d = i;
        }
        if (u < 0 || "2".equals(text(stops.get(u), "upOrDown"))) throw fail("上车站点有误");
        if (d < 0 || "1".equals(text(stops.get(d), "upOrDown"))) throw fail("下车站点有误");
        if (d <= u) throw fail("下车站点必须在上车站点之后");
        return d - u;
    }

    static JsonArray shifts(JsonObject line, String direction) {
        JsonArray a = line.getAsJsonObject("shifts") == null ? null : line.getAsJsonObject("shifts").getAsJsonArray(direction);
        return a == null ? new JsonArray() : a;
    }

    /** The dates on sale: today and the next allowSearchMaxDays - 1 days, on the line's weekdays (1 Monday .. 7 Sunday). */
    static List<String> saleDates(JsonObject line) {
        List<String> out = new ArrayList<>();
        String weekdays = line.has("weekdays") ? line.get("weekdays").getAsString() : "1234567";
        for (int i = 0; i < line.get("allowSearchMaxDays").getAsInt(); i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            if (weekdays.contains(String.valueOf(d.getDayOfWeek().getValue()))) out.add(d.toString());
        }
        return out;
    }

    private static String shiftId(JsonObject line, String direction, String shift) {
        return text(line, "lineUuid") + "|" + direction + "|" + shift;
    }

    /** Seats (or period tickets) sold, by ticketId; a ticketId is "lineUuid|direction|shift|date". */
    private static int sold(Router.Call c, String ticketId) {
        JsonObject sold = c.store.object("custom").getAsJsonObject("sold");
        return sold != null && sold.has(ticketId) ? sold.get(ticketId).getAsInt() : 0;
    }

    private static void sell(Router.Call c, String ticketId, int count) {
        JsonObject custom = c.store.object("custom");
        if (!custom.has("sold")) custom.add("sold", new JsonObject());
        custom.getAsJsonObject("sold").addProperty(ticketId, sold(c, ticketId) + count);
    }

    private static JsonObject ticket(Router.Call c, JsonObject line, String direction, String shift, String date) {
        String id = shiftId(line, direction, shift) + "|" + date;
        JsonObject t = new JsonObject();
        t.addProperty("date", date);
        t.addProperty("shiftTime", shift);
        t.addProperty("price", line.get("price").getAsInt());
        t.addProperty("discountPrice", line.get("discountPrice").getAsInt());
        t.addProperty("shiftId", shiftId(line, direction, shift));
        t.addProperty("ticketId", id);
        t.addProperty("directionType", direction);
        t.addProperty("ticketSurplus", String.valueOf(line.get("seats").getAsInt() - sold(c, id)));
        return t;
    }

    private static JsonObject period(Router.Call c, JsonObject line, String direction, String name, String from, int days) {
        String id = shiftId(line, direction, name) + "|" + from;
        JsonObject t = ticket(c, line, direction, "00:00", from);
        LocalDate start = LocalDate.parse(from);
        JsonObject price = line.has("periods") ? line.getAsJsonArray("periods").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(p -> text(p, "name").equals(name)).findFirst().orElse(line) : line;
        t.addProperty("ticketName", name);
        t.addProperty("ticketId", id);
        t.addProperty("price", price.get("price").getAsInt());
        t.addProperty("discountPrice", price.get("discountPrice").getAsInt());
        t.addProperty("startUseTime", from + " 00:00:00");
        t.addProperty("endUseTime", start.plusDays(days - 1) + " 23:59:59");
        t.addProperty("ticketSurplus", String.valueOf(line.get("seats").getAsInt() - sold(c, id)));
        return t;
    }

    /** The on-board fare: fare fen for the first stop passed and perStation fen for each further one. */
    private static int sectionFare(JsonObject line, int sections) {
        return line.get("fare").getAsInt() + line.get("perStation").getAsInt() * (sections - 1);
    }

    static String yuan(int fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    private static JsonObject answer(JsonObject order) {
        JsonObject out = new JsonObject();
        out.addProperty("orderId", text(order, "orderUuid"));
        out.addProperty("realCost", yuan(Integer.parseInt(text(order, "realPrice"))));
        return out;
    }

    /** The user's passengers named in the request, each once. */
    private static List<JsonObject> passengers(Router.Call c, JsonArray named) throws Router.ApiException {
        String userId = text(c.user(), "userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : named) {
            String id = text(e.getAsJsonObject(), "passengerUuid");
            JsonObject p = c.store.list("passengers").stream().filter(x -> text(x, "passengerUuid").equals(id) && text(x, "userId").equals(userId))
                    .findFirst().orElseThrow(() -> fail("乘车人不存在"));
            if (out.contains(p)) throw fail("乘车人重复");
            out.add(p);
        }
        return out;
    }

    // ---- orders ----

    /** A ride paid on board (lineClass "8"): type "50", the seats times the section fare, the ride kept as otherInfo. */
    private static Object noShiftOrder(Router.Call c) throws Router.ApiException {
        JsonObject line = line(c, c.str("lineUuid", ""));
        if (!"8".equals(text(line, "lineClass"))) throw fail("该线路不支持站点购票");
        int fare = sectionFare(line, section(c, line, c.str("direction", "1"), c.str("upStationUuid", ""), c.str("downStationUuid", "")));
        int count = c.body.has("passengers") ? c.body.getAsJsonArray("passengers").size() : 0;
        if (count < 1) throw fail("请选择乘车人数");
        if (count > line.get("allowSingleMaxNum").getAsInt()) throw fail("单次购买人数不能超过" + line.get("allowSingleMaxNum") + "人");
        if (new BigDecimal(c.str("costAmount", "0")).movePointRight(2).intValue() != fare) throw fail("票价已变动，请重新下单");
        JsonObject order = PayApi.newOrder(c, "50", "公交站支付", fare * count);
        order.addProperty("otherInfo", c.str("otherInfo", ""));
        return answer(order);
    }

    /**
     * A fixed-line order (or, with store false, its price): the section must be valid, every ticket on sale with
     * enough seats, no more dates than allowBuyMaxDays and no more passengers than allowSingleMaxNum; real-name lines
     * take the user's passengers, lineClass "2" an official letter. Stored: type "1" with its tickets, seats taken.
     */
    private static JsonObject changeless(Router.Call c, boolean store) throws Router.ApiException {
        JsonObject line = line(c, c.str("lineUuid", ""));
        String dir = c.str("direction", "1");
        section(c, line, dir, c.str("upStationUuid", ""), c.str("downStationUuid", ""));
        JsonArray named = c.body.has("passengers") ? c.body.getAsJsonArray("passengers") : new JsonArray();
        int count = named.size();
        if (count < 1) throw fail("请选择乘车人");
        if (count > line.get("allowSingleMaxNum").getAsInt()) throw fail("单次购买人数不能超过" + line.get("allowSingleMaxNum") + "人");
        List<JsonObject> riders = line.get("isNeedRealName").getAsInt() == 1 ? passengers(c, named) : List.of();
        if ("2".equals(text(line, "lineClass")) && c.str("officialLetter", "").isEmpty()) throw fail("请上传公函");
        JsonArray asked = c.body.has("tickets") ? c.body.getAsJsonArray("tickets") : new JsonArray();
        if (asked.isEmpty()) throw fail("请选择车票");
        if (!"3".equals(text(line, "dispatchType")) && asked.size() > line.get("allowBuyMaxDays").getAsInt())
            throw fail("购买日期不能超过" + line.get("allowBuyMaxDays") + "天");
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonElement e : asked) tickets.add(onSale(c, line, dir, text(e.getAsJsonObject(), "ticketId")));
        int total = 0, real = 0;
        for (JsonObject t : tickets) {
            if (Integer.parseInt(text(t, "ticketSurplus")) < count) throw fail(text(t, "date") + " " + text(t, "shiftTime") + " 余票不足");
            total += t.get("price").getAsInt() * count;
            real += t.get("discountPrice").getAsInt() * count;
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", total);
        out.addProperty("real", real);
        if (!store) return out;
        JsonObject order = PayApi.newOrder(c, "1", "定制公交", real);
        order.addProperty("totalPrice", String.valueOf(total));
        JsonArray issued = new JsonArray();
        for (JsonObject t : tickets) {
            sell(c, text(t, "ticketId"), count);
            for (int i = 0; i < count; i++) issued.add(issue(c, line, dir, t, order, i < riders.size() ? riders.get(i) : null));
        }
        order.add("tickets", issued);
        out.add("answer", answer(order));
        return out;
    }

    /** The ticket named, checked to be one the line sells now. */
    private static JsonObject onSale(Router.Call c, JsonObject line, String dir, String ticketId) throws Router.ApiException {
        String[] p = ticketId.split("\\|");
        if (p.length != 4 || !p[0].equals(text(line, "lineUuid")) || !p[1].equals(dir)) throw fail("车票信息有误");
        if (line.has("periods") || "2".equals(text(line, "dispatchType"))) {
            JsonArray list = new JsonArray();
            if ("2".equals(text(line, "dispatchType"))) for (String d : saleDates(line)) list.add(period(c, line, dir, "日票", d, 1));
            else for (JsonElement e : line.getAsJsonArray("periods")) list.add(period(c, line, dir, text(e.getAsJsonObject(), "name"),
                    LocalDate.now().toString(), e.getAsJsonObject().get("days").getAsInt()));
            for (JsonElement e : list) if (text(e.getAsJsonObject(), "ticketId").equals(ticketId)) return e.getAsJsonObject();
            throw fail("该车票已停售");
        }
        if (!shifts(line, dir).contains(new JsonPrimitive(p[2]))) throw fail("班次不存在");
        if (!saleDates(line).contains(p[3])) throw fail(p[3] + " 不在售票日期内");
        return ticket(c, line, dir, p[2], p[3]);
    }

    private static JsonObject issue(Router.Call c, JsonObject line, String dir, JsonObject t, JsonObject order, JsonObject rider) {
        JsonObject ticket = new JsonObject();
        boolean period = t.has("startUseTime");
        ticket.addProperty("ticketId", UUID.randomUUID().toString());
        ticket.addProperty("ticketType", period ? "2" : "1");
        ticket.addProperty("ticketStatus", "1");
        ticket.addProperty("isRefund", "1");
        ticket.addProperty("useDate", text(t, "date"));
        ticket.addProperty("useTime", text(t, "shiftTime"));
        ticket.addProperty("effectiveStartTime", period ? text(t, "startUseTime") : text(t, "date") + " 00:00:00");
        ticket.addProperty("effectiveEndTime", period ? text(t, "endUseTime") : text(t, "date") + " 23:59:59");
        ticket.addProperty("createTime", text(order, "createTime"));
        ticket.addProperty("price", text(t, "discountPrice"));
        if (rider != null) ticket.addProperty("passengerName", text(rider, "passengerName"));
        JsonObject info = new JsonObject();
        info.addProperty("lineName", text(line, "lineName"));
        info.addProperty("lineUuid", text(line, "lineUuid"));
        info.addProperty("directionType", dir);
        info.addProperty("upStationName", c.str("upStationName", ""));
        info.addProperty("upStationUuid", c.str("upStationUuid", ""));
        info.addProperty("downStationName", c.str("downStationName", ""));
        info.addProperty("lineClass", text(line, "lineClass"));
        info.addProperty("lineType", text(line, "lineType"));
        ticket.add("lineTicketInfo", info);
        return ticket;
    }

    // ---- goods ----

    private static JsonObject product(Router.Call c, String productUuid) throws Router.ApiException {
        return list(c, "products").stream().filter(p -> text(p, "productUuid").equals(productUuid)).findFirst()
                .orElseThrow(() -> fail("商品不存在"));
    }

    private static JsonObject product(JsonObject p) {
        JsonObject out = p.deepCopy();
        for (JsonElement s : out.getAsJsonArray("standardList")) s.getAsJsonObject().remove("stock");
        out.remove("channelCode");
        return out;
    }

    private static JsonObject standard(JsonObject product, String standardUuid) throws Router.ApiException {
        for (JsonElement s : product.getAsJsonArray("standardList"))
            if (text(s.getAsJsonObject(), "standardUuid").equals(standardUuid)) return s.getAsJsonObject();
        throw fail("商品规格不存在");
    }

    /** The dates a dated product sells: today and the next allowSearchMaxDays - 1 days. */
    private static List<String> productDates(JsonObject product) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < Integer.parseInt(text(product, "allowSearchMaxDays")); i++) out.add(LocalDate.now().plusDays(i).toString());
        return out;
    }

    /** A date of a standard: its price and what is left of the standard's daily stock ("stock"). */
    private static JsonObject sellDate(Router.Call c, JsonObject product, JsonObject standard, String date) {
        String id = text(product, "productUuid") + "|" + text(standard, "standardUuid") + "|" + date;
        JsonObject o = new JsonObject();
        o.addProperty("productSellUuid", id);
        o.addProperty("sellDate", date);
        o.addProperty("sellPrice", text(standard, "standardPrice"));
        o.addProperty("productResidue", String.valueOf(standard.get("stock").getAsInt() - sold(c, id)));
        return o;
    }

    /**
     * A virtual product (tickets of a date): the date must be on sale with enough left, the count within
     * allowSingleMaxNum, real-name products take the user's passengers. Stored: type "33" with its goods and tickets.
     */
    private static Object commodityOrder(Router.Call c) throws Router.ApiException {
        JsonArray named = c.body.has("passengers") ? c.body.getAsJsonArray("passengers") : new JsonArray();
        JsonArray items = c.body.has("products") ? c.body.getAsJsonArray("products") : new JsonArray();
        if (items.size() != 1) throw fail("请选择商品");
        JsonObject item = items.get(0).getAsJsonObject(), product = product(c, text(item, "productUuid"));
        JsonObject standard = standard(product, text(item, "productStandardUuid"));
        String[] sell = text(item, "productSellUuid").split("\\|");
        if (sell.length != 3 || !sell[0].equals(text(product, "productUuid")) || !sell[1].equals(text(standard, "standardUuid")))
            throw fail("购买日期有误");
        if (!productDates(product).contains(sell[2])) throw fail(sell[2] + " 不在售卖日期内");
        int count = named.size();
        if (count < 1) throw fail("请选择数量");
        if (count > Integer.parseInt(text(product, "allowSingleMaxNum"))) throw fail("数量不能大于" + text(product, "allowSingleMaxNum"));
        List<JsonObject> riders = "1".equals(text(product, "isNeedRealName")) ? passengers(c, named) : List.of();
        JsonObject date = sellDate(c, product, standard, sell[2]);
        if (Integer.parseInt(text(date, "productResidue")) < count) throw fail("库存不足");
        int price = Integer.parseInt(text(standard, "standardPrice"));
        sell(c, text(date, "productSellUuid"), count);
        JsonObject order = PayApi.newOrder(c, "33", "旅游商品", price * count);
        JsonArray tickets = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("ticketId", UUID.randomUUID().toString());
            t.addProperty("ticketType", "1");
            t.addProperty("ticketStatus", "1");
            t.addProperty("isRefund", "1");
            t.addProperty("useDate", sell[2]);
            t.addProperty("effectiveStartTime", sell[2] + " 00:00:00");
            t.addProperty("effectiveEndTime", sell[2] + " 23:59:59");
            t.addProperty("createTime", text(order, "createTime"));
            t.addProperty("price", String.valueOf(price));
            t.addProperty("productName", text(product, "productName"));
            if (i < riders.size()) t.addProperty("passengerName", text(riders.get(i), "passengerName"));
            tickets.add(t);
        }
        order.add("tickets", tickets);
        order.add("goods", goods("", "", "", List.of(line(product, standard, String.valueOf(count), "1"))));
        return answer(order);
    }

    /**
     * Stock goods: each standard in stock, counts within allowSingleMaxNum, prices as listed and the total their sum;
     * mailed goods need the consignee. Stored: type "30" with its goods; the stock is taken.
     */
    private static Object stockOrder(Router.Call c) throws Router.ApiException {
        record Pick(JsonObject product, JsonObject standard, int n) {
        }
        int total = 0;
        boolean mail = false;
        List<Pick> picked = new ArrayList<>();
        for (JsonElement e : c.body.has("productList") ? c.body.getAsJsonArray("productList") : new JsonArray()) {
            JsonObject product = product(c, text(e.getAsJsonObject(), "productUuid"));
            mail |= "1".equals(text(product, "mailFlag"));
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("standardList")) {
                JsonObject asked = s.getAsJsonObject(), standard = standard(product, text(asked, "standardUuid"));
                if (picked.stream().anyMatch(p -> p.standard() == standard)) continue;
                int n = Integer.parseInt(text(asked, "quantity").matches("\\d+") ? text(asked, "quantity") : "0");
                if (n < 1) throw fail("请选择数量");
                if (n > Integer.parseInt(text(product, "allowSingleMaxNum"))) throw fail("数量不能大于" + text(product, "allowSingleMaxNum"));
                if (!text(asked, "standardPrice").equals(text(standard, "standardPrice"))) throw fail("商品价格已变动");
                if (standard.get("stock").getAsInt() < n) throw fail(text(product, "productName") + " " + text(standard, "standardName") + " 库存不足");
                total += Integer.parseInt(text(standard, "standardPrice")) * n;
                picked.add(new Pick(product, standard, n));
            }
        }
        if (picked.isEmpty()) throw fail("请选择商品");
        if (mail && (c.str("consignee", "").isBlank() || c.str("consigneeAddress", "").isBlank())) throw fail("请选择收货地址");
        if (c.num("totalPrice", -1) != total) throw fail("订单金额有误");
        List<JsonObject> lines = new ArrayList<>();
        for (Pick p : picked) {
            p.standard().addProperty("stock", p.standard().get("stock").getAsInt() - p.n());
            lines.add(line(p.product(), p.standard(), String.valueOf(p.n()), "0"));
        }
        JsonObject order = PayApi.newOrder(c, "30", "旅游商品", total);
        order.add("goods", goods(c.str("consignee", ""), c.str("consigneePhone", ""), c.str("consigneeAddress", ""), lines));
        return answer(order);
    }

    private static JsonObject line(JsonObject product, JsonObject standard, String quantity, String qrcode) {
        JsonObject o = new JsonObject();
        o.addProperty("productName", text(product, "productName"));
        o.addProperty("standardName", text(standard, "standardName"));
        o.add("imageList", product.get("imageList"));
        o.addProperty("generateQrcodeFlag", qrcode);
        o.addProperty("quantity", quantity);
        return o;
    }

    private static JsonObject goods(String name, String phone, String address, List<JsonObject> products) {
        JsonObject g = new JsonObject();
        g.addProperty("consigneeName", name);
        g.addProperty("phoneNumber", phone);
        g.addProperty("address", address);
        JsonArray a = new JsonArray();
        products.forEach(a::add);
        g.add("products", a);
        g.addProperty("sendNumber", "");
        g.addProperty("lastSendStatus", "");
        return g;
    }
}
