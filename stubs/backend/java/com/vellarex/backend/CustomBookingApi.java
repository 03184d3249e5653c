// Part of the backend stand-in, customized bus (data.json "custom"): bookings (a form of fields with choices, a
// choice that opens time slots with a capacity, the user's records) and recruit lines (started by users, joined
// until their target is reached) with the sign-ups to recruiting lines.
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.vellarex.backend.ContentApi.text;
import static com.vellarex.backend.CustomBusApi.array;
import static com.vellarex.backend.CustomBusApi.fail;
import static com.vellarex.backend.CustomBusApi.list;

final class CustomBookingApi {
    private CustomBookingApi() {
    }

    static void register(Router r) {
        r.route("api/custom/bookingForm", c -> {
            String name = c.str("appointmentName", "");
            JsonObject a = list(c, "appointments").stream().filter(x -> name.isEmpty() || text(x, "appointmentName").equals(name))
                    .findFirst().orElseThrow(() -> fail("暂无该预约"));
            JsonArray out = new JsonArray();
            for (JsonElement f : a.getAsJsonArray("fields")) {
                JsonObject field = f.getAsJsonObject().deepCopy();
                field.addProperty("appointmentUuid", text(a, "appointmentUuid"));
                for (JsonElement n : field.getAsJsonArray("childNodes")) n.getAsJsonObject().remove("times");
                out.add(field);
            }
            return out;
        });
        r.route("api/custom/bookingPlans", c -> {
            JsonObject choice = choice(c, c.str("treeUuid", "-"));
            if (!choice.has("times")) throw fail("该选项无需预约时间");
            JsonArray out = new JsonArray();
            for (int i = 1; i <= 7; i++) {
                String date = LocalDate.now().plusDays(i).toString();
                JsonObject day = new JsonObject();
                day.addProperty("appointmentDate", date);
                JsonArray times = new JsonArray();
                for (JsonElement t : choice.getAsJsonArray("times")) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("planUuid", text(choice, "treeUuid") + "|" + date + "|" + t.getAsString());
                    slot.addProperty("appointmentDate", date);
                    slot.addProperty("interval", t.getAsString());
                    slot.addProperty("residue", choice.get("capacity").getAsInt() - booked(c, text(slot, "planUuid")));
                    times.add(slot);
                }
                day.add("times", times);
                out.add(day);
            }
            return out;
        });
        r.route("api/custom/bookingSubmit", CustomBookingApi::submit);
        r.route("api/custom/bookingList", c -> {
            String userId = text(c.user(), "userId"), today = LocalDate.now().toString(), status = c.str("status", "0");
            int size = c.num("pageSize", 10), from = (c.num("pageNum", 1) - 1) * size;
            return list(c, "bookings").stream().filter(b -> text(b, "userId").equals(userId))
                    .filter(b -> (!b.get("cancelled").getAsBoolean() && text(b, "planDate").compareTo(today) >= 0) == "0".equals(status))
                    .sorted(Comparator.comparing((JsonObject b) -> text(b, "createTime")).reversed())
                    .skip(Math.max(0, from)).limit(size).collect(Collectors.toList());
        });
        r.route("api/custom/bookingCancel", c -> {
            String userId = text(c.user(), "userId");
            JsonObject b = list(c, "bookings").stream().filter(x -> text(x, "recordUuid").equals(c.str("recordUuid", "-")) && text(x, "userId").equals(userId))
                    .findFirst().orElseThrow(() -> fail("预约不存在"));
            if (b.get("cancelled").getAsBoolean() || text(b, "planDate").compareTo(LocalDate.now().toString()) < 0) throw fail("该预约无法取消");
            b.addProperty("cancelled", true);
            return "取消成功";
        });
        r.route("api/custom/recruitDetect", c -> {
            double oLat = num(c, "originLat"), oLng = num(c, "originLng"), dLat = num(c, "destLat"), dLng = num(c, "destLng");
            return recruits(list(c, "recruits").stream().filter(x -> "1".equals(text(x, "status"))
                    && distance(oLat, oLng, x, "boarding") <= 1000 && distance(dLat, dLng, x, "exit") <= 1000).collect(Collectors.toList()));
        });
        r.route("api/custom/recruitLaunch", c -> {
            JsonObject user = c.user();
            if (!c.str("goTime", "").matches("\\d{2}:\\d{2}")) throw fail("请选择乘车时刻");
            if (c.str("boardingName", "").isBlank() || c.str("exitName", "").isBlank()) throw fail("请选择上下车站");
            if (distance(num(c, "boardingLat"), num(c, "boardingLng"), c.body, "exit") < 500) throw fail("上下车站距离太近");
            JsonObject x = new JsonObject();
            x.addProperty("recruitNo", "R" + (1001 + list(c, "recruits").size()));
            x.addProperty("createDtm", LocalDateTime.now().format(CardApi.TIME));
            for (String f : new String[]{"boardingLat", "boardingLng", "boardingName", "exitLat", "exitLng", "exitName", "goTime"})
                x.addProperty(f, c.str(f, ""));
            x.addProperty("status", "1");
            x.addProperty("signUpNum", "1");
            x.addProperty("targetNum", "20");
            x.addProperty("createId", text(user, "phone"));
            JsonArray members = new JsonArray();
            members.add(text(user, "userId"));
            x.add("members", members);
            array(c, "recruits").add(x);
            return text(x, "recruitNo");
        });
        r.route("api/custom/myRecruits", c -> {
            JsonObject user = c.user();
            return recruits(list(c, "recruits").stream().filter(x -> text(x, "createId").equals(text(user, "phone"))
                    || x.getAsJsonArray("members").contains(user.get("userId"))).collect(Collectors.toList()));
        });
        r.route("api/custom/recruitJoin", c -> {
            JsonObject x = list(c, "recruits").stream().filter(o -> text(o, "recruitNo").equals(c.str("recruitNo", "-"))).findFirst()
                    .orElseThrow(() -> fail("招募不存在"));
            if (!c.str("number", "").isEmpty()) {
                JsonObject user = c.user();
                if (!"1".equals(text(x, "status"))) throw fail("该招募已结束");
                if (x.getAsJsonArray("members").contains(user.get("userId"))) throw fail("您已参与该招募");
                x.getAsJsonArray("members").add(text(user, "userId"));
                int n = Integer.parseInt(text(x, "signUpNum")) + 1;
                x.addProperty("signUpNum", String.valueOf(n));
                if (n >= Integer.parseInt(text(x, "targetNum"))) x.addProperty("status", "2");
            }
            return view(x);
        });
        r.route("api/custom/recruitApply", c -> {
            JsonObject user = c.user(), line = CustomBusApi.line(c, c.str("lineUuid", ""));
            if (!"1100".equals(text(line, "lineType"))) throw fail("该线路不在招募中");
            CustomBusApi.section(c, line, "1", c.str("upStationId", ""), c.str("downStationId", ""));
            if (!c.str("goTime", "").matches("\\d{2}:\\d{2}")) throw fail("请选择乘车时间");
            int n = c.num("number", 0);
            if (n < 1 || n > line.get("allowSingleMaxNum").getAsInt()) throw fail("请选择乘车人数");
            String userId = text(user, "userId");
            if (list(c, "applies").stream().anyMatch(a -> text(a, "userId").equals(userId) && text(a, "lineUuid").equals(text(line, "lineUuid"))))
                throw fail("您已报名该线路");
            JsonObject a = c.body.deepCopy();
            a.addProperty("userId", userId);
            a.addProperty("createTime", LocalDateTime.now().format(CardApi.TIME));
            array(c, "applies").add(a);
            return "报名成功";
        });
    }

    private static double num(Router.Call c, String field) throws Router.ApiException {
        try {
            return Double.parseDouble(c.str(field, ""));
        } catch (NumberFormatException e) {
            throw fail("位置信息有误");
        }
    }

    /** Metres from (lat, lng) to the point "<prefix>Lat"/"<prefix>Lng" of o. */
    private static double distance(double lat, double lng, JsonObject o, String prefix) {
        double lat2 = Double.parseDouble(text(o, prefix + "Lat")), lng2 = Double.parseDouble(text(o, prefix + "Lng"));
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject view(JsonObject recruit) {
        JsonObject v = recruit.deepCopy();
        v.remove("members");
        return v;
    }

    private static JsonObject recruits(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(x -> a.add(view(x)));
        JsonObject out = new JsonObject();
        out.add("list", a);
        return out;
    }

    /** The choice (a field's child node) with this treeUuid. */
    private static JsonObject choice(Router.Call c, String treeUuid) throws Router.ApiException {
        for (JsonObject a : list(c, "appointments"))
            for (JsonElement f : a.getAsJsonArray("fields"))
                for (JsonElement n : f.getAsJsonObject().getAsJsonArray("childNodes"))
                    if (text(n.getAsJsonObject(), "treeUuid").equals(treeUuid)) return n.getAsJsonObject();
        throw fail("预约选项不存在");
    }

    private static int booked(Router.Call c, String planUuid) {
        return (int) list(c, "bookings").stream().filter(b -> text(b, "planUuid").equals(planUuid) && !b.get("cancelled").getAsBoolean()).count();
    }

    /**
     * A booking: a contact with an 11-digit phone, one valid choice for every field of the form, and, when a choice
     * opens time slots, one of its slots in the coming week with room left.
     */
    private static Object submit(Router.Call c) throws Router.ApiException {
        JsonObject user = c.user();
        JsonObject a = list(c, "appointments").stream().filter(x -> text(x, "appointmentUuid").equals(c.str("appointmentUuid", "-")))
                .findFirst().orElseThrow(() -> fail("暂无该预约"));
        if (!c.str("phone", "").matches("1\\d{10}")) throw fail("请输入联系人电话");
        if (c.str("name", "").isBlank()) throw fail("请输入联系人");
        JsonArray answers = c.body.has("dynamicFormData") ? c.body.getAsJsonArray("dynamicFormData") : new JsonArray();
        JsonArray shown = new JsonArray();
        JsonObject timed = null;
        for (JsonElement f : a.getAsJsonArray("fields")) {
            JsonObject field = f.getAsJsonObject();
            JsonObject answer = answers.asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(x -> text(x, "treeUuid").equals(text(field, "treeUuid"))).findFirst().orElseThrow(() -> fail("请完成表单选择"));
            JsonObject choice = field.getAsJsonArray("childNodes").asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(n -> text(n, "treeUuid").equals(text(answer, "choseTreeUuid"))).findFirst().orElseThrow(() -> fail("请完成表单选择"));
            if (choice.has("times")) timed = choice;
            JsonObject kv = new JsonObject();
            kv.addProperty("key", text(field, "nodeName"));
            kv.addProperty("value", text(choice, "nodeName"));
            shown.add(kv);
        }
        String plan = c.str("planUuid", ""), date = "", time = "";
        if (timed != null) {
            String[] p = plan.split("\\|");
            if (p.length != 3 || !p[0].equals(text(timed, "treeUuid"))) throw fail("请选择预约时间");
            date = p[1];
            time = p[2];
            String first = LocalDate.now().plusDays(1).toString(), last = LocalDate.now().plusDays(7).toString();
            if (date.compareTo(first) < 0 || date.compareTo(last) > 0 || !timed.getAsJsonArray("times").toString().contains("\"" + time + "\""))
                throw fail("预约时间有误");
            if (booked(c, plan) >= timed.get("capacity").getAsInt()) throw fail("该时段已约满");
        }
        JsonObject b = new JsonObject();
        b.addProperty("recordUuid", UUID.randomUUID().toString());
        b.addProperty("userId", text(user, "userId"));
        b.addProperty("appointmentName", text(a, "appointmentName"));
        b.addProperty("createTime", LocalDateTime.now().format(CardApi.TIME));
        b.addProperty("interval", (date + " " + time).trim());
        b.addProperty("mobile", c.str("phone", ""));
        b.addProperty("name", c.str("name", ""));
        b.addProperty("dynamicFormData", shown.toString());
        b.addProperty("planUuid", plan);
        b.addProperty("planDate", date.isEmpty() ? LocalDate.now().toString() : date);
        b.addProperty("cancelled", false);
        array(c, "bookings").add(b);
        return "预约成功";
    }
}
