// Part of the backend stand-in: chartered buses (data.json "charter": car types with start, mile and day prices, the
// regional bus's service area; quotes kept in "charterQuotes"), car rental ("rental": stations, car types with a price
// per day, deposit and stock), parcels along bus lines ("delivery": lines of "lines" with time slots and fares) and
// invoices of paid tickets and card orders ("invoices"). Orders come from PayApi.newOrder and stay unpaid.
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static com.vellarex.backend.ContentApi.text;

final class CharterApi {
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern TAX = Pattern.compile("[0-9A-Za-z]{15}|[0-9A-Za-z]{18}|[0-9A-Za-z]{20}");

    private CharterApi() {
    }

    static void register(Router r) {
        r.route("api/charter/carTypes", c -> charter(c, "carTypes").stream()
                .filter(t -> t.get("kind").getAsInt() == c.num("charteredType", 1)).map(CharterApi::carView).toList());
        r.route("api/charter/budgetPlace", c -> areas(c).stream().map(a -> {
            JsonObject o = new JsonObject();
            o.addProperty("tbaLngLat", a);
            return o;
        }).toList());
        r.route("api/charter/carOrder", CharterApi::carOrder);
        r.route("api/charter/quote", CharterApi::quote);
        r.route("api/charter/order", CharterApi::order);
        r.route("api/charter/orderUpdate", c -> {
            String userId = text(c.user(), "userId"), id = c.str("orderId", "");
            JsonObject order = c.store.list("orders").stream().filter(o -> text(o, "orderUuid").equals(id)
                    && text(o, "userId").equals(userId) && text(o, "orderType").equals("3")).findFirst().orElseThrow(() -> fail("订单不存在"));
            if (!text(order, "orderStatus").equals("1")) throw fail("订单已" + text(order, "orderStatusDisplay"));
            contact(c, order.getAsJsonObject("charter"));
            order.addProperty("isAdvance", advance(c));
            throw new Router.ApiException(0, "修改成功");
        });
        r.route("api/rental/carTypes", c -> {
            LocalDateTime[] at = rentalTimes(c.str("startDate", ""), c.str("endDate", ""));
            return rental(c, "carTypes").stream().filter(t -> free(c, t, at) > 0).map(CharterApi::carView).toList();
        });
        r.route("api/rental/price", c -> rentalPrice(rentalType(c), rentalTimes(c.str("startTime", ""), c.str("endTime", ""))));
        r.route("api/rental/order", CharterApi::rentalOrder);
        r.route("api/delivery/lines", c -> delivery(c).stream().map(d -> {
            JsonObject line = line(c, text(d, "lineId")), out = new JsonObject();
            out.addProperty("lineUuid", text(line, "lineId"));
            out.addProperty("lineName", text(line, "lineName"));
            JsonArray stations = new JsonArray();
            stationIds(line).forEach(id -> {
                JsonObject s = new JsonObject();
                s.addProperty("stationUuid", id);
                s.addProperty("stationName", stationName(c, id));
                stations.add(s);
            });
            out.add("stations", stations);
            return out;
        }).toList());
        r.route("api/delivery/times", c -> deliveryLine(c).get("times"));
        r.route("api/delivery/submit", CharterApi::submitDelivery);
        r.route("api/invoice/tickets", c -> {
            List<JsonObject> out = invoiceable(c, "1").stream().map(p -> {
                JsonObject t = p[1], info = t.getAsJsonObject("lineTicketInfo"), row = new JsonObject();
                row.addProperty("ticketId", text(t, "ticketId"));
                row.addProperty("costType", "0");
                row.addProperty("realPrice", yuan(Integer.parseInt(text(t, "price"))));
                row.addProperty("title", text(info, "lineName") + " " + text(info, "upStationName") + "→" + text(info, "downStationName"));
                row.addProperty("useDate", text(t, "useDate").isEmpty() ? text(t, "effectiveEndTime").substring(0, 10) + "前有效"
                        : text(t, "useDate") + " " + text(t, "useTime"));
                return row;
            }).toList();
            if (out.isEmpty()) throw new Router.ApiException(0, "暂无可开票的车票");
            return out;
        });
        r.route("api/invoice/submit", CharterApi::submitInvoice);
    }

    // ---- chartered buses ----

    /** Step one and two: a charter by time (start and mile price, twice with a return trip) or by day (day price). */
    private static Object carOrder(Router.Call c) throws Router.ApiException {
        JsonObject user = c.user();
        JsonObject type = carType(c, c.str("carType", ""), 1);
        String kind = c.str("charteredType", ""), returns = c.str("isReturn", "1");
        if (!kind.equals("0") && !kind.equals("1")) throw fail("包车方式错误");
        List<JsonObject> stops = list(c.body, "stationArray");
        if (stops.size() < 2 || stops.stream().anyMatch(s -> num(s, "lat") == 0 || num(s, "lng") == 0)) throw fail("请选择出发点和目的点");
        LocalDateTime start = minute(c.str("startTime", ""), "请选择出发时刻");
        if (!start.isAfter(LocalDateTime.now())) throw fail("出发时刻需晚于当前时间");
        LocalDateTime end = returns.equals("0") ? minute(c.str("endTime", ""), "请选择返程时刻") : null;
        if (end != null && end.isBefore(start)) throw fail("返程时刻需要大于去程时刻");
        int days = c.num("intervalTime", 0);
        if (kind.equals("1") && (days < 1 || days > 30 || end != null && days != Duration.between(start.toLocalDate().atStartOfDay(),
                end.toLocalDate().atStartOfDay()).toDays() + 1)) throw fail("包车天数不正确");
        int riders = c.num("passengerNum", 0);
        if (riders < 1 || riders > type.get("seats").getAsInt()) throw fail("乘车人数应在1~" + text(type, "seats") + "人之间");
        String orgId = c.str("userOrgId", "");
        if (!orgId.isEmpty() && list(user, "org").stream().noneMatch(o -> text(o, "orgId").equals(orgId))) throw fail("用车单位不存在");
        String phone2 = c.str("emergencyPhone", "");
        if (!phone2.isEmpty() && !PHONE.matcher(phone2).matches()) throw fail("紧急联系电话格式不正确");
        int price = kind.equals("1") ? fen(type, "dayPrice") * days
                : (int) Math.round((num(type, "startPrice") + km(stops) * num(type, "milePrice")) * (end != null ? 2 : 1));
        JsonObject charter = new JsonObject();
        contact(c, charter);
        charter.addProperty("operateStartDate", start.format(MINUTE));
        charter.addProperty("operateEndDate", end == null ? "" : end.format(MINUTE));
        charter.addProperty("passengerNum", String.valueOf(riders));
        charter.addProperty("charteredType", kind);
        charter.addProperty("busTypeName", text(type, "carTypeName"));
        charter.addProperty("userOrg", c.str("userOrg", ""));
        charter.addProperty("emergencyPhone", phone2);
        return booked(c, charter, stops, price);
    }

    /** A quote of the newer flow: kind 1 charter / 2 regional bus (stops in its area), its cars, riders and way. */
    private static Object quote(Router.Call c) throws Router.ApiException {
        String userId = text(c.user(), "userId");
        int kind = c.num("charteredType", 0), cars = c.num("carNumber", 0), riders = c.num("rideNumber", 0);
        JsonObject type = carType(c, c.str("carType", ""), kind);
        LocalDateTime time = minute(c.str("time", ""), "请选择用车时间");
        if (!time.isAfter(LocalDateTime.now())) throw fail("用车时间需晚于当前时间");
        List<JsonObject> stops = list(c.body, "stations");
        if (stops.size() < 2) throw fail("请选择起点和终点");
        if (kind == 2 && !stops.stream().allMatch(s -> areas(c).stream().anyMatch(a -> inside(a, num(s, "lng"), num(s, "lat")))))
            throw fail("站点不在服务区域内");
        if (cars < 1) throw fail("请选择用车数量");
        if (riders < 1 || riders > cars * type.get("seats").getAsInt()) throw fail("所选车辆座位不足");
        double km = km(stops);
        JsonObject quote = new JsonObject();
        quote.addProperty("key", UUID.randomUUID().toString());
        quote.addProperty("userId", userId);
        quote.addProperty("time", time.format(MINUTE));
        quote.addProperty("riders", riders);
        quote.addProperty("busTypeName", text(type, "carTypeName") + "×" + cars);
        quote.add("stations", c.body.get("stations"));
        quote.addProperty("price", (int) Math.round((num(type, "startPrice") + km * num(type, "milePrice")) * cars));
        array(c.store.data, "charterQuotes").add(quote);
        JsonObject out = new JsonObject();
        out.addProperty("sumPrice", yuan(quote.get("price").getAsInt()));
        out.addProperty("sumMile", String.valueOf(Math.round(km * 1000)));
        out.addProperty("key", text(quote, "key"));
        return out;
    }

    private static Object order(Router.Call c) throws Router.ApiException {
        String userId = text(c.user(), "userId"), key = c.str("key", "");
        JsonObject quote = c.store.list("charterQuotes").stream().filter(q -> text(q, "key").equals(key) && text(q, "userId").equals(userId))
                .findFirst().orElseThrow(() -> fail("报价已失效，请重新选择车辆"));
        if (quote.has("orderId")) throw fail("该报价已下单");
        JsonObject charter = new JsonObject();
        contact(c, charter);
        charter.addProperty("operateStartDate", text(quote, "time"));
        charter.addProperty("operateEndDate", "");
        charter.addProperty("passengerNum", text(quote, "riders"));
        charter.addProperty("charteredType", "0");
        charter.addProperty("busTypeName", text(quote, "busTypeName"));
        JsonObject booked = booked(c, charter, list(quote, "stations"), quote.get("price").getAsInt());
        String orderId = text(booked, "orderId");
        quote.addProperty("orderId", orderId);
        String advance = advance(c);
        c.store.list("orders").stream().filter(o -> text(o, "orderUuid").equals(orderId)).forEach(o -> o.addProperty("isAdvance", advance));
        booked.addProperty("isAdvance", advance);
        return booked;
    }

    /** "1": the customer service calls to confirm before the order is paid. */
    private static String advance(Router.Call c) {
        return c.str("appointmentType", "0").equals("1") ? "1" : "0";
    }

    /** The contact of a charter, checked, into [charter]. */
    private static void contact(Router.Call c, JsonObject charter) throws Router.ApiException {
        String name = c.str("userName", ""), phone = c.str("userPhone", "");
        String remark = c.str("remark", "");
        if (name.isBlank()) throw fail("联系人不能为空");
        if (!PHONE.matcher(phone).matches()) throw fail("手机号格式不正确");
        if (remark.length() > 50) throw fail("其他说明不能超过50个字符");
        charter.addProperty("userName", name);
        charter.addProperty("userPhone", phone);
        charter.addProperty("remark", remark);
    }

    private static JsonObject booked(Router.Call c, JsonObject charter, List<JsonObject> stops, int price) throws Router.ApiException {
        JsonArray names = new JsonArray();
        stops.forEach(s -> names.add(text(s, "name")));
        charter.add("stationList", names);
        charter.add("buses", new JsonArray());
        JsonObject order = PayApi.newOrder(c, "3", "定制包车", price);
        order.add("charter", charter);
        return result(order);
    }

    private static JsonObject carType(Router.Call c, String code, int kind) throws Router.ApiException {
        return charter(c, "carTypes").stream().filter(t -> text(t, "carType").equals(code) && t.get("kind").getAsInt() == kind)
                .findFirst().orElseThrow(() -> fail("请选择车型"));
    }

    private static List<String> areas(Router.Call c) {
        return charter(c, "areas").stream().map(a -> text(a, "lngLat")).toList();
    }

    /** Whether (lng, lat) lies inside the polygon "lng,lat;lng,lat;..." (ray casting). */
    private static boolean inside(String polygon, double x, double y) {
        String[] p = polygon.split(";");
        boolean in = false;
        for (int i = 0, j = p.length - 1; i < p.length; j = i++) {
            String[] a = p[i].split(","), b = p[j].split(",");
            double xa = Double.parseDouble(a[0]), ya = Double.parseDouble(a[1]), xb = Double.parseDouble(b[0]), yb = Double.parseDouble(b[1]);
            if ((ya > y) != (yb > y) && x < (xb - xa) * (y - ya) / (yb - ya) + xa) in = !in;
        }
        return in;
    }

    /** Kilometres along the stops, straight from one to the next. */
    private static double km(List<JsonObject> stops) {
        double sum = 0;
        for (int i = 1; i < stops.size(); i++) {
            double la1 = Math.toRadians(num(stops.get(i - 1), "lat")), la2 = Math.toRadians(num(stops.get(i), "lat"));
            double dl = Math.toRadians(num(stops.get(i), "lng") - num(stops.get(i - 1), "lng"));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
            sum += 2 * 6371.0 * Math.asin(Math.sqrt(h));
        }
        return sum;
    }

    // ---- rental ----

    private static LocalDateTime[] rentalTimes(String from, String to) throws Router.ApiException {
        LocalDateTime start = minute(from, "请选择取车时间"), end = minute(to, "请选择还车时间");
        if (!start.isAfter(LocalDateTime.now())) throw fail("取车时间需晚于当前时间");
        if (!end.isAfter(start)) throw fail("还车时间需晚于取车时间");
        if (Duration.between(start, end).toDays() > 30) throw fail("租期不能超过30天");
        return new LocalDateTime[]{start, end};
    }

    private static JsonObject rentalType(Router.Call c) throws Router.ApiException {
        String code = c.str("carType", "");
        return rental(c, "carTypes").stream().filter(t -> text(t, "carType").equals(code)).findFirst().orElseThrow(() -> fail("车型不存在"));
    }

    /** Cars of [type] not taken by a paid or still payable rental overlapping [at]. */
    private static long free(Router.Call c, JsonObject type, LocalDateTime[] at) {
        String now = LocalDateTime.now().format(CardApi.TIME);
        return fen(type, "stock") - c.store.list("orders").stream().filter(o -> text(o, "orderType").equals("12")
                && (text(o, "orderStatus").equals("2") || text(o, "orderStatus").equals("1") && text(o, "timeLimit").compareTo(now) > 0))
                .map(o -> o.getAsJsonObject("rental")).filter(r -> r != null && text(r, "carTypeCode").equals(text(type, "carType"))
                        && text(r, "startTime").compareTo(at[1].format(MINUTE)) < 0 && text(r, "endTime").compareTo(at[0].format(MINUTE)) > 0).count();
    }

    /** Days begun (at least 1) at the day price; from 7 days 10 % off. Yuan. */
    private static JsonObject rentalPrice(JsonObject type, LocalDateTime[] at) {
        long days = Math.max(1, (Duration.between(at[0], at[1]).toMinutes() + 1439) / 1440);
        int ori = (int) (fen(type, "dayPrice") * days);
        JsonObject out = new JsonObject();
        out.addProperty("oriPrice", yuan(ori));
        out.addProperty("estimate", yuan(days >= 7 ? ori * 9 / 10 : ori));
        out.addProperty("deposit", yuan(fen(type, "deposit")));
        out.addProperty("dateNum", String.valueOf(days));
        return out;
    }

    private static Object rentalOrder(Router.Call c) throws Router.ApiException {
        c.user();
        JsonObject type = rentalType(c);
        LocalDateTime[] at = rentalTimes(c.str("startTime", ""), c.str("endTime", ""));
        JsonObject price = rentalPrice(type, at);
        if (!text(price, "estimate").equals(c.str("estimate", ""))) throw fail("价格已变动，请重新确认");
        if (free(c, type, at) < 1) throw fail("该车型已租完");
        List<JsonObject> stops = list(c.body, "stationArray");
        String station = stops.isEmpty() ? "" : text(stops.get(0), "name");
        if (rental(c, "stations").stream().noneMatch(s -> text(s, "stationName").equals(station))) throw fail("取车点不存在");
        JsonObject rental = new JsonObject();
        contact(c, rental);
        rental.remove("remark");
        rental.addProperty("carType", text(type, "carTypeName"));
        rental.addProperty("carTypeCode", text(type, "carType"));
        JsonArray stations = new JsonArray();
        JsonObject s = new JsonObject();
        s.addProperty("stationName", station);
        stations.add(s);
        rental.add("stationArray", stations);
        rental.addProperty("startTime", at[0].format(MINUTE));
        rental.addProperty("endTime", at[1].format(MINUTE));
        JsonObject order = PayApi.newOrder(c, "12", "汽车租赁", cents(text(price, "estimate")) + fen(type, "deposit"));
        order.add("rental", rental);
        return result(order);
    }

    // ---- delivery ----

    private static List<JsonObject> delivery(Router.Call c) {
        return list(c.store.object("delivery"), "lines");
    }

    private static JsonObject deliveryLine(Router.Call c) throws Router.ApiException {
        String id = c.str("lineUuid", "");
        return delivery(c).stream().filter(d -> text(d, "lineId").equals(id)).findFirst().orElseThrow(() -> fail("线路不存在"));
    }

    private static JsonObject line(Router.Call c, String lineId) {
        return c.store.list("lines").stream().filter(l -> text(l, "lineId").equals(lineId)).findFirst().orElseThrow();
    }

    private static List<String> stationIds(JsonObject line) {
        List<String> ids = new ArrayList<>();
        line.getAsJsonArray("directions").get(0).getAsJsonObject().getAsJsonArray("stationIds").forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    private static String stationName(Router.Call c, String id) {
        return c.store.list("stations").stream().filter(s -> text(s, "id").equals(id)).map(s -> text(s, "name")).findFirst().orElse("");
    }

    /** A parcel from one station of a delivery line to a later one, in one of its time slots: base fare + per station. */
    private static Object submitDelivery(Router.Call c) throws Router.ApiException {
        c.user();
        JsonObject d = deliveryLine(c);
        List<String> ids = stationIds(line(c, text(d, "lineId")));
        int up = ids.indexOf(c.str("upStationUuid", "")), down = ids.indexOf(c.str("downStationUuid", ""));
        if (up < 0 || down < 0) throw fail("站点不在该线路上");
        if (down <= up) throw fail("收货点需在发货点之后");
        for (String[] f : new String[][]{{"sendMan", "发货人"}, {"receMan", "收货人"}}) {
            if (c.str(f[0], "").isBlank()) throw fail(f[1] + "姓名不能为空");
        }
        for (String[] f : new String[][]{{"sendPhone", "发货人"}, {"recePhone", "收货人"}}) {
            if (!PHONE.matcher(c.str(f[0], "")).matches()) throw fail(f[1] + "手机号格式不正确");
        }
        if (c.str("remark", "").length() > 50) throw fail("物品信息不能超过50个字符");
        LocalDateTime start = minute(c.str("startTime", ""), "请选择送件时间"), end = minute(c.str("endTime", ""), "请选择送件时间");
        String slot = start.toLocalTime() + "-" + end.toLocalTime();
        if (!start.toLocalDate().equals(end.toLocalDate()) || !d.getAsJsonArray("times").contains(new JsonPrimitive(slot)))
            throw fail("该时段不可送件");
        if (!start.isAfter(LocalDateTime.now())) throw fail("送件时间需晚于当前时间");
        JsonObject info = new JsonObject();
        info.addProperty("upStation", stationName(c, ids.get(up)));
        info.addProperty("downStation", stationName(c, ids.get(down)));
        for (String f : new String[]{"sendMan", "sendPhone", "receMan", "recePhone", "remark"}) info.addProperty(f, c.str(f, ""));
        JsonObject order = PayApi.newOrder(c, "40", "包裹寄送", fen(d, "basePrice") + fen(d, "perStation") * (down - up));
        order.addProperty("otherInfo", info.toString());
        order.addProperty("sendTime", start.format(MINUTE) + "-" + end.toLocalTime());
        return result(order);
    }

    // ---- invoices ----

    /** The user's paid, not yet invoiced items of a kind: "1" bus tickets with a price {order, ticket}, "20" card recharges {order, order}. */
    private static List<JsonObject[]> invoiceable(Router.Call c, String busType) throws Router.ApiException {
        String userId = text(c.user(), "userId");
        Stream<JsonObject> paid = c.store.list("orders").stream().filter(o -> text(o, "userId").equals(userId)
                && (text(o, "orderStatus").equals("2") || text(o, "orderStatus").equals("3")));
        if (busType.equals("20")) return paid.filter(o -> text(o, "orderType").equals("8") && !o.has("invoiced")).map(o -> new JsonObject[]{o, o}).toList();
        return paid.flatMap(o -> list(o, "tickets").stream().filter(t -> t.get("lineTicketInfo") instanceof JsonObject
                        && !t.has("invoiced") && !text(t, "ticketStatus").equals("6") && !text(t, "price").equals("0"))
                .map(t -> new JsonObject[]{o, t})).toList();
    }

    /** A person's or a company's invoice for some of the user's items, at most their price (card orders: the FPMD range). */
    private static Object submitInvoice(Router.Call c) throws Router.ApiException {
        boolean company = c.body.has("buyerName") && !c.body.get("buyerName").isJsonNull();
        String title = c.str(company ? "buyerName" : "invoiceEntityName", ""), email = c.str(company ? "email" : "applicantEmail", "");
        String busType = c.str(company ? "ticketType" : "busType", "1"), taxNum = c.str("taxNum", "");
        if (title.isBlank()) throw fail("请填写购方名称");
        if (company && !TAX.matcher(taxNum).matches()) throw fail("税号格式不正确");
        if (!EMAIL.matcher(email).matches()) throw fail("邮箱格式不正确");
        int amount = cents(c.str(company ? "amount" : "totalAmount", ""));
        if (amount <= 0) throw fail("开票金额不正确");
        List<JsonObject[]> items = invoiceable(c, busType);
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject t : list(c.body, company ? "finaBillNos" : "ticketInfos")) {
            picked.add(items.stream().map(p -> p[1]).filter(i -> text(i, busType.equals("20") ? "orderUuid" : "ticketId")
                    .equals(text(t, "ticketId"))).findFirst().orElseThrow(() -> fail("所选车票不可开票")));
        }
        if (picked.isEmpty()) throw fail("请选择需要开票的车票");
        int total = picked.stream().mapToInt(i -> Integer.parseInt(text(i, busType.equals("20") ? "realPrice" : "price"))).sum();
        if (amount > total) throw fail("发票金额不能超过￥" + yuan(total));
        if (busType.equals("20")) {
            int min = 0, max = Integer.MAX_VALUE;
            for (JsonObject e : list(c.store.object("dictionaries"), "FPMD")) {
                if (text(e, "value").equals("ICMinInvoice")) min = fen(e, "remark");
                if (text(e, "value").equals("ICMaxInvoice")) max = fen(e, "remark");
            }
            if (amount < min || amount > max) throw fail("开票金额需在" + yuan(min) + "~" + yuan(max) + "元之间");
        }
        JsonObject invoice = new JsonObject();
        String id = UUID.randomUUID().toString();
        invoice.addProperty("invoiceId", id);
        invoice.addProperty("userId", text(c.user(), "userId"));
        invoice.addProperty("titleType", company ? "1" : "0");
        invoice.addProperty("title", title);
        invoice.addProperty("taxNum", taxNum);
        invoice.addProperty("email", email);
        invoice.addProperty("amount", amount);
        invoice.addProperty("busType", busType);
        invoice.addProperty("createTime", LocalDateTime.now().format(CardApi.TIME));
        array(c.store.data, "invoices").add(invoice);
        picked.forEach(i -> i.addProperty("invoiced", id));
        throw new Router.ApiException(0, "开票申请已提交");
    }

    // ---- helpers ----

    private static List<JsonObject> charter(Router.Call c, String name) {
        return list(c.store.object("charter"), name);
    }

    private static List<JsonObject> rental(Router.Call c, String name) {
        return list(c.store.object("rental"), name);
    }

    private static JsonObject carView(JsonObject type) {
        JsonObject out = type.deepCopy();
        if (type.has("startPrice")) out.addProperty("startPriceDisplay", yuan(fen(type, "startPrice")) + "元");
        if (type.has("milePrice")) out.addProperty("milePriceDisplay", yuan(fen(type, "milePrice")) + "元/公里");
        if (type.has("dayPrice")) out.addProperty("minDayPrice", yuan(fen(type, "dayPrice")));
        return out;
    }

    private static JsonObject result(JsonObject order) {
        JsonObject out = new JsonObject();
        out.addProperty("orderId", text(order, "orderUuid"));
        out.addProperty("realCost", yuan(Integer.parseInt(text(order, "realPrice"))));
        return out;
    }

    private static LocalDateTime minute(String text, String missing) throws Router.ApiException {
        try {
            return LocalDateTime.parse(text.trim(), MINUTE);
        } catch (RuntimeException e) {
            throw fail(missing);
        }
    }

    private static String yuan(int fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /** Fen of a yuan amount; 0 when it is none. */
    private static int cents(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).intValueExact();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double num(JsonObject o, String field) {
        try {
            return Double.parseDouble(text(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int fen(JsonObject o, String field) {
        return (int) num(o, field);
    }

    private static List<JsonObject> list(JsonObject o, String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement a = o == null ? null : o.get(name);
        if (a != null && a.isJsonArray()) a.getAsJsonArray().forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static JsonArray array(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private static Router.ApiException fail(String message) {
        return new Router.ApiException(-1, message);
    }
}
