// Part of the backend stand-in: the user's orders of every kind (store list "orders": seeded from data.json, added to
// through PayApi.newOrder by the areas that sell), their coupons ("coupons"), the tickets of an order with the ride
// codes it issues and re-issues and the refunds it checks and applies, and the trip of a ticket: its shift and bus
// move with the clock (-Dbackend.clock=HH:mm fixes the time of day, as for the real-time buses).
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import static com.vellarex.backend.ContentApi.text;

/**
 * Serves the order, coupon, ticket and trip routes by registering one handler per path. Each
 * handler finds the signed-in user's order or ticket in the store, checks its status codes and
 * edits the stored JSON objects in place. Status codes are always written together with their
 * display text from the two maps, and many error messages are built from that text. Tickets are
 * marked expired whenever they are read. Prices are read as whole fen and shown in yuan with two
 * decimals. Trip routes depend on call order: shiftTask records the shift under the bus plate in
 * "tripShifts". busPosition and busTimePredict then read that shift back and place the bus from
 * the minutes elapsed divided by STOP_MINUTES.
 */
final class OrderApi {
    private static final Map<String, String> ORDER_STATUS = Map.of("1", "待支付", "2", "已支付", "3", "已完成", "4", "已取消", "5", "已退款");
    private static final Map<String, String> TICKET_STATUS = Map.of("1", "待使用", "4", "已使用", "5", "已过期", "6", "已退款");
    /** Minutes a shift's bus takes from one stop to the next. */
    private static final int STOP_MINUTES = 3;

    private OrderApi() {
    }

    private record Found(JsonObject order, JsonObject ticket) {
    }

    static void register(Router r) {
        r.route("api/order/list", OrderApi::list);
        r.route("api/order/info", OrderApi::order);
        r.route("api/order/coupons", c -> coupons(c, order(c)));
        r.route("api/order/useCoupon", OrderApi::useCoupon);
        r.route("api/order/couponRecord", c -> {
            JsonObject order = order(c), coupon = coupon(c, text(order, "couponUserId"));
            if (coupon == null) throw new Router.ApiException(-1, "未使用优惠券");
            return offer(coupon, order);
        });
        r.route("api/order/reviewStatus", c -> {
            JsonObject order = order(c), out = new JsonObject();
            out.addProperty("reviewStatus", order.has("review") ? "2" : "3".equals(text(order, "orderStatus")) ? "1" : "0");
            return out;
        });
        r.route("api/order/zeroPay", c -> {
            JsonObject order = unpaid(c);
            if (fen(order, "realPrice") != 0) throw new Router.ApiException(-1, "订单金额不为零，请支付");
            status(order, "2");
            order.addProperty("payTime", LocalDateTime.now().format(CardApi.TIME));
            throw done("支付成功");
        });
        r.route("api/order/charterInfo", c -> part(order(c), "charter"));
        r.route("api/order/charterBuses", c -> {
            String number = c.str("orderNumber", "");
            JsonObject order = orders(c).filter(o -> text(o, "orderNumber").equals(number)).findFirst()
                    .orElseThrow(() -> new Router.ApiException(-1, "订单不存在"));
            JsonArray buses = part(order, "charter").getAsJsonArray("buses");
            if (buses == null || buses.isEmpty()) throw new Router.ApiException(-1, "暂未派车");
            return buses;
        });
        r.route("api/order/cancel", c -> {
            JsonObject order = order(c);
            switch (text(order, "orderStatus")) {
                case "1" -> {
                    status(order, "4");
                    release(c, order);
                    throw done("订单已取消");
                }
                case "2" -> {
                    status(order, "5");
                    throw done("订单已撤销，款项将原路退回");
                }
                default -> throw new Router.ApiException(-1, "订单" + text(order, "orderStatusDisplay") + "，不能取消");
            }
        });
        r.route("api/order/refund", c -> {
            JsonObject order = order(c);
            if (!"2".equals(text(order, "orderStatus")))
                throw new Router.ApiException(-1, "1".equals(text(order, "orderStatus")) ? "订单未支付，无需退款" : "订单" + text(order, "orderStatusDisplay") + "，不能退款");
            status(order, "5");
            throw done("退款成功，¥" + yuan(fen(order, "realPrice")) + "将原路退回");
        });
        r.route("api/order/rentalInfo", c -> part(order(c), "rental"));
        r.route("api/order/nfcReviewInfo", c -> part(order(c), "nfc"));
        r.route("api/order/nfcInfo", c -> part(order(c), "nfc"));
        r.route("api/order/nfcCheckStatus", c -> text(order(c), "orderStatusDisplay"));
        r.route("api/order/smsInfo", c -> {
            JsonObject order = order(c), sms = part(order, "sms").deepCopy();
            sms.addProperty("realPrice", text(order, "realPrice"));
            return sms;
        });
        r.route("api/order/smsPhone", c -> {
            JsonObject order = order(c);
            String phone = c.str("phoneNumber", "");
            if (!phone.matches("1\\d{10}")) throw new Router.ApiException(-1, "手机号码格式不正确");
            if (!"2".equals(text(order, "orderStatus"))) throw new Router.ApiException(-1, "订单" + text(order, "orderStatusDisplay") + "，不能修改");
            part(order, "sms").addProperty("phone", phone);
            throw done("修改成功");
        });
        r.route("api/order/goodsInfo", c -> {
            JsonObject order = order(c), goods = part(order, "goods"), out = goods.deepCopy();
            JsonArray products = new JsonArray();
            for (JsonElement e : goods.getAsJsonArray("products")) {
                JsonObject product = e.getAsJsonObject().deepCopy();
                JsonArray tickets = new JsonArray();
                for (JsonElement t : tickets(order))
                    if (text(t.getAsJsonObject(), "productName").equals(text(product, "productName"))) tickets.add(t);
                product.add("userTicketInfoDtoList", tickets);
                products.add(product);
            }
            out.add("productInfoList", products);
            return out;
        });
        r.route("api/order/logistics", c -> {
            JsonObject goods = part(order(c), "goods");
            if (text(goods, "sendNumber").isEmpty()) throw new Router.ApiException(-1, "暂无物流信息");
            return goods;
        });
        r.route("api/order/tickets", c -> tickets(order(c)));
        r.route("api/order/ticketInfo", c -> ticket(c).ticket);
        r.route("api/order/qrCode", c -> issue(ticket(c)));
        r.route("api/order/refreshQrCode", c -> {
            Found found = ticket(c);
            if (!c.str("password", "").equals(text(c.user(), "password"))) throw new Router.ApiException(-1, "密码错误");
            return issue(found);
        });
        r.route("api/order/ticketStatus", c -> {
            JsonObject ticket = ticket(c).ticket;
            String status = text(ticket, "ticketStatus");
            if (!ticket.has("qrStatus") || text(ticket, "qrStatus").equals(status)) return JsonNull.INSTANCE;
            ticket.addProperty("qrStatus", status);
            JsonObject out = new JsonObject();
            out.addProperty("ticketUuid", text(ticket, "ticketId"));
            return out;
        });
        r.route("api/order/refundInfo", c -> {
            int[] sum = refundable(c);
            JsonObject out = new JsonObject();
            out.addProperty("ticketPrice", yuan(sum[0]));
            out.addProperty("freePrice", yuan(sum[1]));
            out.addProperty("returnPrice", yuan(sum[0] - sum[1]));
            out.addProperty("returnSection", "发车前2小时以上退票免手续费；发车前2小时内退票收取票价20%的手续费；发车后不可退票。");
            return out;
        });
        r.route("api/order/refundTickets", c -> {
            int[] sum = refundable(c);
            for (Found f : tickets(c)) {
                f.ticket.addProperty("ticketStatus", "6");
                f.ticket.addProperty("ticketStatusDisplay", TICKET_STATUS.get("6"));
                if (tickets(f.order).asList().stream().allMatch(t -> "6".equals(text(t.getAsJsonObject(), "ticketStatus"))))
                    status(f.order, "5");
            }
            throw done("退票成功，¥" + yuan(sum[0] - sum[1]) + "将原路退回");
        });
        r.route("api/order/lineStations", c -> {
            JsonArray out = new JsonArray();
            List<JsonObject> stations = stations(c.store, c.str("lineUuid", ""), c.str("direction", "0"));
            for (int i = 0; i < stations.size(); i++) {
                JsonObject s = stations.get(i), station = new JsonObject();
                station.addProperty("stationUuid", text(s, "id"));
                station.addProperty("stationName", text(s, "name"));
                station.addProperty("lat", text(s, "lat"));
                station.addProperty("lng", text(s, "lng"));
                station.addProperty("seq", String.valueOf(i + 1));
                out.add(station);
            }
            return out;
        });
        r.route("api/order/shiftTask", OrderApi::shiftTask);
        r.route("api/order/busPosition", c -> {
            JsonObject shift = runningShift(c);
            List<JsonObject> stations = stations(c.store, text(shift, "lineUuid"), text(shift, "direction"));
            if (stations.stream().noneMatch(s -> text(s, "id").equals(c.str("nextStationId", ""))))
                throw new Router.ApiException(-1, "站点不在该线路上");
            double at = busAt(shift, stations.size()), p = Math.max(0, at), f = p - Math.floor(p);
            JsonObject a = stations.get((int) Math.floor(p)), b = stations.get((int) Math.ceil(p)), out = new JsonObject();
            out.addProperty("status", at >= 0 && at < stations.size() - 1 ? "1" : "0");
            out.addProperty("plate", c.str("plate", ""));
            out.addProperty("lat", String.valueOf(num(a, "lat") + (num(b, "lat") - num(a, "lat")) * f));
            out.addProperty("lng", String.valueOf(num(a, "lng") + (num(b, "lng") - num(a, "lng")) * f));
            return out;
        });
        r.route("api/order/busTimePredict", c -> {
            JsonObject ticket = ticket(c).ticket, shift = runningShift(c), line = ticket.getAsJsonObject("lineTicketInfo");
            List<JsonObject> stations = stations(c.store, text(shift, "lineUuid"), text(shift, "direction"));
            int up = 0;
            while (up < stations.size() - 1 && !text(stations.get(up), "id").equals(text(line, "upStationUuid"))) up++;
            double at = busAt(shift, stations.size());
            JsonObject out = new JsonObject();
            out.addProperty("msg", at < 0 ? "车辆尚未发车，" + text(shift, "dispatchTime") + "从始发站发车"
                    : at > up ? "车辆已驶过您的上车站" : Math.ceil(up - at) < 1 ? "车辆即将到站，请准备上车"
                    : "车辆距您还有" + (int) Math.ceil(up - at) + "站，预计" + (int) Math.ceil((up - at) * STOP_MINUTES) + "分钟到达");
            return out;
        });
    }

    /** A success that tells its outcome: the router answers code 0 with this message. */
    private static Router.ApiException done(String message) {
        return new Router.ApiException(0, message);
    }

    private static Stream<JsonObject> orders(Router.Call c) throws Router.ApiException {
        String userId = text(c.user(), "userId");
        return c.store.list("orders").stream().filter(o -> text(o, "userId").equals(userId));
    }

    private static JsonObject order(Router.Call c) throws Router.ApiException {
        String id = c.str("orderUuid", "");
        return orders(c).filter(o -> text(o, "orderUuid").equals(id)).findFirst().orElseThrow(() -> new Router.ApiException(-1, "订单不存在"));
    }

    /** Unfinished orders ("1","2") when model is "0", the others when "1"; of the listed types, newest first, one page. */
    private static JsonArray list(Router.Call c) throws Router.ApiException {
        boolean finished = "1".equals(c.str("model", "0"));
        Set<String> types = new HashSet<>();
        JsonElement typeList = c.body.get("typeList");
        if (typeList != null && typeList.isJsonArray()) typeList.getAsJsonArray().forEach(t -> types.add(t.getAsString()));
        int page = Math.max(1, c.num("pageIndex", 1)), size = Math.max(1, c.num("pageSize", 10));
        JsonArray out = new JsonArray();
        orders(c).filter(o -> finished != Set.of("1", "2").contains(text(o, "orderStatus")))
                .filter(o -> types.isEmpty() || types.contains(text(o, "orderType")))
                .sorted(Comparator.comparing((JsonObject o) -> text(o, "createTime")).reversed())
                .skip((long) (page - 1) * size).limit(size).forEach(out::add);
        return out;
    }

    private static void status(JsonObject order, String status) {
        order.addProperty("orderStatus", status);
        order.addProperty("orderStatusDisplay", ORDER_STATUS.get(status));
    }

    private static boolean payable(JsonObject order) {
        return "1".equals(text(order, "orderStatus")) && LocalDateTime.now().format(CardApi.TIME).compareTo(text(order, "timeLimit")) <= 0;
    }

    private static JsonObject unpaid(Router.Call c) throws Router.ApiException {
        JsonObject order = order(c);
        if (payable(order)) return order;
        throw new Router.ApiException(-1, "1".equals(text(order, "orderStatus")) ? "支付时间已过期" : "订单" + text(order, "orderStatusDisplay"));
    }

    /** The kind's part of the order (charter, rental, nfc, sms, goods). */
    private static JsonObject part(JsonObject order, String kind) throws Router.ApiException {
        if (!order.has(kind)) throw new Router.ApiException(-1, "订单信息不存在");
        return order.getAsJsonObject(kind);
    }

    private static int fen(JsonObject o, String field) {
        return new BigDecimal(text(o, field).isEmpty() ? "0" : text(o, field)).intValue();
    }

    private static String yuan(int fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    private static double num(JsonObject o, String field) {
        return o.get(field).getAsDouble();
    }

    private static JsonObject coupon(Router.Call c, String couponUserId) {
        return c.store.list("coupons").stream().filter(k -> text(k, "couponUserId").equals(couponUserId)).findFirst().orElse(null);
    }

    private static JsonObject offer(JsonObject coupon, JsonObject order) {
        JsonObject out = new JsonObject();
        out.addProperty("couponUserId", text(coupon, "couponUserId"));
        out.addProperty("couponName", text(coupon, "couponName"));
        out.addProperty("couponValue", text(coupon, "couponValue"));
        out.addProperty("realPrice", String.valueOf(Math.max(0, priceBeforeCoupon(order) - fen(coupon, "couponValue"))));
        return out;
    }

    /** What the order costs without a coupon (its discounted price): its real price before the first coupon. */
    private static int priceBeforeCoupon(JsonObject order) {
        if (!order.has("priceBeforeCoupon")) order.addProperty("priceBeforeCoupon", text(order, "realPrice"));
        return fen(order, "priceBeforeCoupon");
    }

    /** The user's coupons this unpaid order may use (not held by another live order, in date, of its type, over the threshold), best first. */
    private static JsonArray coupons(Router.Call c, JsonObject order) throws Router.ApiException {
        JsonArray out = new JsonArray();
        if (!payable(order)) return out;
        String userId = text(c.user(), "userId"), today = LocalDate.now().toString(), uuid = text(order, "orderUuid");
        List<JsonObject> all = c.store.list("orders");
        c.store.list("coupons").stream()
                .filter(k -> text(k, "userId").equals(userId) && text(k, "endDate").compareTo(today) >= 0)
                .filter(k -> !k.has("orderTypes") || k.getAsJsonArray("orderTypes").contains(order.get("orderType")))
                .filter(k -> fen(order, "totalPrice") >= fen(k, "minPrice"))
                .filter(k -> text(k, "orderUuid").isEmpty() || text(k, "orderUuid").equals(uuid) || all.stream()
                        .noneMatch(o -> text(o, "orderUuid").equals(text(k, "orderUuid")) && (payable(o) || Set.of("2", "3").contains(text(o, "orderStatus")))))
                .sorted(Comparator.comparing((JsonObject k) -> fen(k, "couponValue")).reversed())
                .forEach(k -> out.add(offer(k, order)));
        return out;
    }

    private static Object useCoupon(Router.Call c) throws Router.ApiException {
        JsonObject order = unpaid(c);
        String id = c.str("couponUserId", "");
        if (coupons(c, order).asList().stream().noneMatch(k -> text(k.getAsJsonObject(), "couponUserId").equals(id)))
            throw new Router.ApiException(-1, "该优惠券不可用于此订单");
        release(c, order);
        JsonObject coupon = coupon(c, id), out = offer(coupon, order);
        coupon.addProperty("orderUuid", text(order, "orderUuid"));
        order.addProperty("couponUserId", id);
        order.addProperty("realPrice", text(out, "realPrice"));
        return out;
    }

    /** Frees the order's coupon; the order's price is its price without a coupon again. */
    private static void release(Router.Call c, JsonObject order) {
        JsonObject coupon = coupon(c, text(order, "couponUserId"));
        if (coupon != null) coupon.addProperty("orderUuid", "");
        order.remove("couponUserId");
        order.addProperty("realPrice", String.valueOf(priceBeforeCoupon(order)));
    }

    /** The order's tickets, each expired once its validity has ended. */
    private static JsonArray tickets(JsonObject order) {
        JsonArray tickets = order.has("tickets") ? order.getAsJsonArray("tickets") : new JsonArray();
        String now = LocalDateTime.now().format(CardApi.TIME);
        for (JsonElement e : tickets) {
            JsonObject t = e.getAsJsonObject();
            if ("1".equals(text(t, "ticketStatus")) && now.compareTo(text(t, "effectiveEndTime")) > 0) t.addProperty("ticketStatus", "5");
            t.addProperty("ticketStatusDisplay", TICKET_STATUS.getOrDefault(text(t, "ticketStatus"), ""));
        }
        return tickets;
    }

    private static Found ticket(Router.Call c, String id) throws Router.ApiException {
        for (JsonObject order : orders(c).toList())
            for (JsonElement t : tickets(order))
                if (text(t.getAsJsonObject(), "ticketId").equals(id)) return new Found(order, t.getAsJsonObject());
        throw new Router.ApiException(-1, "车票不存在");
    }

    private static Found ticket(Router.Call c) throws Router.ApiException {
        return ticket(c, c.str("ticketId", ""));
    }

    private static List<Found> tickets(Router.Call c) throws Router.ApiException {
        List<Found> out = new ArrayList<>();
        JsonElement ids = c.body.get("ticketIds");
        if (ids != null && ids.isJsonArray()) for (JsonElement id : ids.getAsJsonArray()) out.add(ticket(c, id.getAsString()));
        if (out.isEmpty()) throw new Router.ApiException(-1, "请选择车票");
        return out;
    }

    /** A new ride code for a paid, unused ticket; the ticket keeps it and the status it was issued at. */
    private static String issue(Found f) throws Router.ApiException {
        if (!"2".equals(text(f.order, "orderStatus"))) throw new Router.ApiException(-1, "订单" + text(f.order, "orderStatusDisplay"));
        if (!"1".equals(text(f.ticket, "ticketStatus"))) throw new Router.ApiException(-1, "车票" + text(f.ticket, "ticketStatusDisplay"));
        String code = "XAT" + text(f.ticket, "ticketId") + "." + System.currentTimeMillis() / 1000 + "." + UUID.randomUUID().toString().substring(0, 8);
        f.ticket.addProperty("qrCode", code);
        f.ticket.addProperty("qrStatus", "1");
        return code;
    }

    private static LocalDateTime departure(JsonObject t) {
        return "2".equals(text(t, "ticketType")) ? LocalDateTime.parse(text(t, "effectiveStartTime"), CardApi.TIME)
                : LocalDateTime.parse(text(t, "useDate") + "T" + text(t, "useTime"));
    }

    /** {price, fee} in fen of the tickets named, each paid, unused, refundable and not yet departed. */
    private static int[] refundable(Router.Call c) throws Router.ApiException {
        int[] sum = new int[2];
        for (Found f : tickets(c)) {
            if (!"2".equals(text(f.order, "orderStatus"))) throw new Router.ApiException(-1, "订单" + text(f.order, "orderStatusDisplay") + "，不能退票");
            if (!"1".equals(text(f.ticket, "ticketStatus"))) throw new Router.ApiException(-1, "车票" + text(f.ticket, "ticketStatusDisplay") + "，不能退票");
            if (!"1".equals(text(f.ticket, "isRefund"))) throw new Router.ApiException(-1, "该车票不支持退票");
            long minutes = Duration.between(LocalDateTime.now(), departure(f.ticket)).toMinutes();
            if (minutes < 0) throw new Router.ApiException(-1, "已过发车时间，不能退票");
            int price = fen(f.ticket, "price");
            sum[0] += price;
            sum[1] += minutes < 120 ? price / 5 : 0;
        }
        return sum;
    }

    private static List<JsonObject> stations(Store s, String lineId, String direction) throws Router.ApiException {
        JsonObject line = s.list("lines").stream().filter(l -> text(l, "lineId").equals(lineId)).findFirst()
                .orElseThrow(() -> new Router.ApiException(-1, "线路不存在"));
        for (JsonElement d : line.getAsJsonArray("directions"))
            if (text(d.getAsJsonObject(), "direction").equals(direction)) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement id : d.getAsJsonObject().getAsJsonArray("stationIds"))
                    s.list("stations").stream().filter(o -> text(o, "id").equals(id.getAsString())).findFirst().ifPresent(out::add);
                return out;
            }
        throw new Router.ApiException(-1, "线路方向不存在");
    }

    private static LocalDateTime clock() {
        String fixed = System.getProperty("backend.clock");
        return LocalDate.now().atTime(fixed != null ? LocalTime.parse(fixed) : LocalTime.now());
    }

    /** The bus's place along the stations (0 = first, fractions between stops; below 0 not yet left, past the end arrived). */
    private static double busAt(JsonObject shift, int count) {
        double at = Duration.between(LocalDateTime.parse(text(shift, "start")), clock()).getSeconds() / 60.0 / STOP_MINUTES;
        return Math.max(-1, Math.min(at, count - 1));
    }

    /** The ticket's shift today: scheduled an hour before it leaves the first station, with its bus and driver. */
    private static JsonObject shiftTask(Router.Call c) throws Router.ApiException {
        Found f = ticket(c);
        JsonObject line = f.ticket.getAsJsonObject("lineTicketInfo");
        LocalDateTime now = clock(), start = now.toLocalDate().atTime(LocalTime.parse(text(f.ticket, "useTime")));
        boolean today = "2".equals(text(f.ticket, "ticketType")) ? now.format(CardApi.TIME).compareTo(text(f.ticket, "effectiveStartTime")) >= 0
                && now.format(CardApi.TIME).compareTo(text(f.ticket, "effectiveEndTime")) <= 0 : text(f.ticket, "useDate").equals(now.toLocalDate().toString());
        if (!"2".equals(text(f.order, "orderStatus")) || "6".equals(text(f.ticket, "ticketStatus")) || !today || now.isBefore(start.minusHours(1)))
            throw new Router.ApiException(-1, "暂无排班信息");
        List<JsonObject> stations = stations(c.store, text(line, "lineUuid"), text(line, "directionType"));
        List<JsonObject> buses = c.store.list("tripBuses");
        JsonObject bus = buses.get(Math.floorMod((text(line, "lineUuid") + start).hashCode(), buses.size()));
        JsonObject shift = new JsonObject(), out = new JsonObject();
        shift.addProperty("lineUuid", text(line, "lineUuid"));
        shift.addProperty("direction", text(line, "directionType"));
        shift.addProperty("start", start.toString());
        shift.addProperty("dispatchTime", text(f.ticket, "useTime"));
        if (!c.store.data.has("tripShifts")) c.store.data.add("tripShifts", new JsonObject());
        c.store.data.getAsJsonObject("tripShifts").add(text(bus, "plate"), shift);
        out.addProperty("busPlateNumber", text(bus, "plate"));
        out.addProperty("driverName", text(bus, "driverName"));
        out.addProperty("shiftDate", now.toLocalDate().toString());
        out.addProperty("dispatchTime", text(f.ticket, "useTime"));
        out.addProperty("shiftStatus", now.isBefore(start) ? "2" : now.isAfter(start.plusMinutes((long) STOP_MINUTES * (stations.size() - 1))) ? "4" : "3");
        return out;
    }

    /** The shift the bus "plate" was last scheduled for. */
    private static JsonObject runningShift(Router.Call c) throws Router.ApiException {
        c.user();
        JsonObject shifts = c.store.object("tripShifts");
        if (!shifts.has(c.str("plate", ""))) throw new Router.ApiException(-1, "车辆不在运营中");
        return shifts.getAsJsonObject(c.str("plate", ""));
    }
}
