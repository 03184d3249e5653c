// Part of the backend stand-in: the user services: points bill and coupons bought with points ("saleCoupons"; a
// bought coupon joins the user's "coupons"), lost-and-found notices ("lostThings"), invoice companies
// ("invoiceCompanies") and invoiceable card orders, service points ("hotPoints") and public bike stations ("bikeStations").
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.vellarex.backend.ContentApi.text;

final class ServiceApi {
    /** Bike stations within this many metres of the asked point are answered. */
    private static final double BIKE_RADIUS = 1000;

    private ServiceApi() {
    }

    static void register(Router r) {
        r.route("api/service/integralRecords", c -> {
            return array(c.user(), "pointRecords").asList().stream()
                    .sorted(Comparator.comparing((JsonElement e) -> text(e.getAsJsonObject(), "date")).reversed()).toList();
        });
        r.route("api/service/saleCoupons", c -> {
            JsonElement kinds = c.body.get("ticketTypes");
            List<JsonElement> types = kinds != null && kinds.isJsonArray() ? kinds.getAsJsonArray().asList() : List.of();
            return c.store.list("saleCoupons").stream().filter(k -> types.contains(k.get("ticketType"))).toList();
        });
        r.route("api/service/exchangeCoupon", c -> {
            JsonObject user = c.user();
            String id = c.str("cardCouponUuid", "");
            JsonObject coupon = c.store.list("saleCoupons").stream().filter(k -> text(k, "cardCouponUuid").equals(id))
                    .findFirst().orElseThrow(() -> fail("优惠券不存在"));
            int price = coupon.get("point").getAsInt(), total = 0;
            for (JsonElement e : array(user, "pointRecords")) total += e.getAsJsonObject().get("points").getAsInt();
            if (total < price) throw fail("积分不足，还差" + (price - total) + "积分");
            JsonObject record = new JsonObject();
            record.addProperty("date", LocalDate.now().toString());
            record.addProperty("points", -price);
            record.addProperty("reason", "兑换" + text(coupon, "couponName"));
            array(user, "pointRecords").add(record);
            JsonObject owned = new JsonObject();
            owned.addProperty("couponUserId", "CU" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            owned.addProperty("userId", text(user, "userId"));
            owned.addProperty("couponName", text(coupon, "couponName"));
            owned.addProperty("couponValue", text(coupon, "couponValue"));
            owned.addProperty("minPrice", text(coupon, "minPrice"));
            owned.add("orderTypes", single(text(coupon, "ticketType")));
            owned.addProperty("endDate", LocalDate.now().plusDays(coupon.get("validDays").getAsInt()).toString());
            owned.addProperty("orderUuid", "");
            array(c.store.data, "coupons").add(owned);
            throw done("兑换成功");
        });
        r.route("api/service/subLost", c -> {
            JsonObject user = c.user();
            JsonObject notice = new JsonObject();
            for (String f : new String[]{"userName", "userTel", "describe", "lostAddr", "lostTime"}) {
                if (c.str(f, "").isBlank()) throw fail("请填写完整信息");
                notice.addProperty(f, c.str(f, "").trim());
            }
            if (!text(notice, "userTel").matches("1\\d{10}")) throw fail("联系人电话格式不正确");
            LocalDateTime time;
            try {
                time = LocalDateTime.parse(text(notice, "lostTime"), CardApi.TIME);
            } catch (DateTimeParseException e) {
                throw fail("时间格式不正确");
            }
            if (time.isAfter(LocalDateTime.now())) throw fail("时间不能晚于现在");
            String type = c.str("userType", "");
            if (!type.matches("[12]")) throw fail("类型有误");
            JsonElement photos = c.body.get("photos");
            JsonArray names = photos != null && photos.isJsonArray() ? photos.getAsJsonArray() : new JsonArray();
            if (names.size() > 3) throw fail("最多上传3张图片");
            notice.addProperty("userType", type);
            notice.add("photos", names);
            notice.addProperty("userId", text(user, "userId"));
            notice.addProperty("createTime", LocalDateTime.now().format(CardApi.TIME));
            array(c.store.data, "lostThings").add(notice);
            throw done("发布成功");
        });
        r.route("api/service/lostList", c -> c.store.list("lostThings").stream()
                .filter(t -> text(t, "userType").equals(c.str("userType", "")))
                .sorted(Comparator.comparing((JsonObject t) -> text(t, "createTime")).reversed()).toList());
        r.route("api/service/invoiceOrders", c -> {
            String userId = text(c.user(), "userId");
            return c.store.list("orders").stream().filter(o -> text(o, "userId").equals(userId) && text(o, "orderType").equals("8")
                    && List.of("2", "3").contains(text(o, "orderStatus")) && !o.has("invoiced")).map(o -> {
                JsonObject row = new JsonObject();
                row.addProperty("invoicePrice", text(o, "realPrice"));
                row.addProperty("orderDetailUuid", text(o, "orderUuid"));
                row.addProperty("orderTypeDisplay", text(o, "orderTypeDisplay"));
                row.addProperty("createTime", text(o, "createTime"));
                return row;
            }).toList();
        });
        r.route("api/service/companyList", c -> companies(c, text(c.user(), "userId")));
        r.route("api/service/addCompany", c -> {
            String userId = text(c.user(), "userId");
            JsonObject company = checkedCompany(c, userId, "");
            company.addProperty("companyUuid", UUID.randomUUID().toString().replace("-", ""));
            company.addProperty("userId", userId);
            array(c.store.data, "invoiceCompanies").add(company);
            throw done("添加成功");
        });
        r.route("api/service/modifyCompany", c -> {
            JsonObject stored = company(c);
            JsonObject company = checkedCompany(c, text(stored, "userId"), text(stored, "companyUuid"));
            company.entrySet().forEach(e -> stored.add(e.getKey(), e.getValue()));
            throw done("修改成功");
        });
        r.route("api/service/deleteCompany", c -> {
            array(c.store.data, "invoiceCompanies").remove(company(c));
            throw done("删除成功");
        });
        r.route("api/service/hotPointList", c -> c.store.list("hotPoints").stream()
                .filter(p -> text(p, "type").equals(c.str("type", ""))).toList());
        r.route("api/realbus/notAuthor/search/v1/bicycles", c -> {
            double lat, lng;
            try {
                lat = Double.parseDouble(c.str("latitude", ""));
                lng = Double.parseDouble(c.str("longitude", ""));
            } catch (NumberFormatException e) {
                throw fail("位置有误");
            }
            return c.store.list("bikeStations").stream()
                    .filter(s -> distance(lat, lng, s) <= BIKE_RADIUS)
                    .sorted(Comparator.comparingDouble(s -> distance(lat, lng, s))).toList();
        });
    }

    private static Router.ApiException fail(String message) {
        return new Router.ApiException(1, message);
    }

    /** A done action: code 0 with [message] (the app shows the message). */
    private static Router.ApiException done(String message) {
        return new Router.ApiException(0, message);
    }

    /** The named array of [o], made empty first if missing (the live array, so changes stay). */
    private static JsonArray array(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private static JsonArray single(String value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static List<JsonObject> companies(Router.Call c, String userId) {
        return c.store.list("invoiceCompanies").stream().filter(k -> text(k, "userId").equals(userId)).collect(Collectors.toList());
    }

    /** The signed-in user's company named by companyUuid. */
    private static JsonObject company(Router.Call c) throws Router.ApiException {
        String id = c.str("companyUuid", "");
        return companies(c, text(c.user(), "userId")).stream().filter(k -> text(k, "companyUuid").equals(id)).findFirst()
                .orElseThrow(() -> fail("开票信息不存在"));
    }

    /** The company fields of the request, checked: a name (not another of the user's), a tax number of 15, 18 or 20 letters and digits if given. */
    private static JsonObject checkedCompany(Router.Call c, String userId, String uuid) throws Router.ApiException {
        JsonObject company = new JsonObject();
        for (String f : new String[]{"companyName", "taxNum", "companyAddress", "companyTel", "companyBank", "companyBankCardNum"})
            company.addProperty(f, c.str(f, "").trim());
        String name = text(company, "companyName"), tax = text(company, "taxNum");
        if (name.isEmpty()) throw fail("请填写公司名称");
        if (!tax.isEmpty() && !tax.matches("[0-9A-Za-z]{15}|[0-9A-Za-z]{18}|[0-9A-Za-z]{20}")) throw fail("税号格式不正确");
        if (companies(c, userId).stream().anyMatch(k -> text(k, "companyName").equals(name) && !text(k, "companyUuid").equals(uuid)))
            throw fail("该公司已添加");
        return company;
    }

    /** Metres from (lat, lng) to a station's lat/lng along the earth's surface. */
    private static double distance(double lat, double lng, JsonObject station) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(Double.parseDouble(text(station, "lat")));
        double dp = p2 - p1, dl = Math.toRadians(Double.parseDouble(text(station, "lng")) - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
