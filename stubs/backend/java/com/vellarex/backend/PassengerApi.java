// Part of the backend stand-in: the signed-in user's passengers (data.json "passengers"), the passenger
// information report ("passengerReports") and the rides reported with it ("rideReports"), and the line of a bus
// from the QR code printed in it ("busQrCodes").
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static com.vellarex.backend.ContentApi.text;
import static com.vellarex.backend.UserApi.fail;

/**
 * Serves the passenger, report and bus QR code routes. It filters store lists down to the
 * signed-in user's objects and edits or appends to arrays in the store's data, creating an array
 * when it is absent. A new information report replaces the user's earlier ones. Ride reports
 * accumulate and are listed newest first.
 */
final class PassengerApi {
    private PassengerApi() {
    }

    static void register(Router r) {
        r.route("api/passenger/list", c -> own(c, "passengers"));
        r.route("api/passenger/add", c -> {
            String name = c.str("passengerName", "").trim(), idCard = c.str("passengerCard", "").trim().toUpperCase();
            if (name.isEmpty()) throw fail("姓名不能为空");
            if (!UserApi.validIdNo(idCard)) throw fail("身份证号码有误");
            for (JsonObject p : own(c, "passengers")) if (idCard.equals(text(p, "passengerIdCard"))) throw fail("该乘车人已添加");
            JsonObject p = new JsonObject();
            p.addProperty("userId", text(c.user(), "userId"));
            p.addProperty("passengerUuid", UUID.randomUUID().toString());
            p.addProperty("passengerName", name);
            p.addProperty("passengerIdCard", idCard);
            details(c, p);
            array(c.store, "passengers").add(p);
            return "添加成功";
        });
        r.route("api/passenger/update", c -> {
            details(c, passenger(c));
            return "修改成功";
        });
        r.route("api/passenger/delete", c -> {
            array(c.store, "passengers").remove(passenger(c));
            return "删除成功";
        });
        r.route("api/passenger/infoReport", c -> {
            String name = c.str("userName", "").trim(), type = c.str("documentType", ""), no = c.str("documentNumber", "").trim().toUpperCase();
            if (name.isEmpty()) throw fail("请填写姓名");
            if (!type.matches("[123]") || !c.str("gender", "").matches("[12]")) throw fail("参数错误");
            if ("1".equals(type) ? !UserApi.validIdNo(no) : !no.matches("[A-Z0-9]{5,20}")) throw fail("证件号码有误");
            JsonArray reports = array(c.store, "passengerReports");
            own(c, "passengerReports").forEach(reports::remove);
            JsonObject report = new JsonObject();
            report.addProperty("userId", text(c.user(), "userId"));
            for (String f : new String[]{"userName", "documentType", "gender", "userPhone"}) report.addProperty(f, c.str(f, "").trim());
            report.addProperty("documentNumber", no);
            reports.add(report);
            return "提交成功";
        });
        // The ride of the reported passenger: the line must exist and the stops be on it; the answer is its time.
        r.route("api/passenger/rideReport", c -> {
            if (own(c, "passengerReports").isEmpty()) throw fail("请先登记乘客信息");
            JsonObject line = c.store.list("lines").stream().filter(l -> text(l, "lineName").equals(c.str("lineName", "").trim()))
                    .findFirst().orElseThrow(() -> fail("线路不存在"));
            if (c.str("carNumber", "").isBlank()) throw fail("请输入车辆编号");
            List<String> stops = new ArrayList<>();
            for (JsonElement d : line.getAsJsonArray("directions")) for (JsonElement id : d.getAsJsonObject().getAsJsonArray("stationIds")) {
                c.store.list("stations").stream().filter(s -> text(s, "id").equals(id.getAsString())).forEach(s -> stops.add(text(s, "name")));
            }
            for (String f : new String[]{"upStationName", "downStationName"}) {
                String stop = c.str(f, "").trim();
                if (!stop.isEmpty() && !stops.contains(stop)) throw fail(stop + "不在" + text(line, "lineName") + "上");
            }
            String t = c.str("temperature", "").trim();
            if (!t.isEmpty() && !(t.matches("\\d{2}(\\.\\d)?") && Double.parseDouble(t) >= 35 && Double.parseDouble(t) <= 42)) throw fail("体温有误");
            JsonObject ride = c.body.deepCopy();
            ride.addProperty("userId", text(c.user(), "userId"));
            ride.addProperty("time", LocalDateTime.now().format(CardApi.TIME));
            array(c.store, "rideReports").add(ride);
            return text(ride, "time");
        });
        r.route("api/passenger/rideRecords", c -> {
            List<JsonObject> rides = own(c, "rideReports");
            Collections.reverse(rides);
            return rides;
        });
        r.route("api/passenger/qrCodeLine", c -> c.store.list("busQrCodes").stream()
                .filter(q -> text(q, "qrCodeNumber").equals(c.str("qrCodeNumber", "-")) && text(q, "regionCode").equals(c.str("regionCode", "-")))
                .findFirst().orElseThrow(() -> fail("无效二维码")));
    }

    /** The signed-in user's objects of a store list. */
    private static List<JsonObject> own(Router.Call c, String list) throws Router.ApiException {
        String userId = text(c.user(), "userId");
        return c.store.list(list).stream().filter(o -> userId.equals(text(o, "userId"))).collect(java.util.stream.Collectors.toList());
    }

    private static JsonObject passenger(Router.Call c) throws Router.ApiException {
        for (JsonObject p : own(c, "passengers")) if (text(p, "passengerUuid").equals(c.str("passengerUuid", "-"))) return p;
        throw fail("乘车人不存在");
    }

    /** Phone, address and the other details; the photo is an upload of type 2 (upload/passenger/<name>). */
    private static void details(Router.Call c, JsonObject p) throws Router.ApiException {
        String phone = c.str("passengerMobileNum", "").trim(), photo = c.str("passengerPhotoNo", "").trim();
        if (!phone.isEmpty() && !phone.matches("1\\d{10}")) throw fail("手机号码错误");
        p.addProperty("phoneNumber", phone);
        for (String f : new String[]{"address", "gradeName", "className", "additionalInfo"}) p.addProperty(f, c.str(f, "").trim());
        p.addProperty("passengerPhotoNo", photo);
        p.addProperty("passengerPhoto", photo.isEmpty() ? "" : "upload/passenger/" + photo);
    }

    private static JsonArray array(Store store, String name) {
        if (!store.data.has(name)) store.data.add(name, new JsonArray());
        return store.data.getAsJsonArray(name);
    }
}
