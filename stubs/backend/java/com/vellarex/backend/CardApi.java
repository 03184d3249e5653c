// Part of the backend stand-in: each user's Xi'an e-card (store list "cards"): opening it, balance in fen,
// status, rotating ride codes, recharge orders (unpaid, in the shared "orders" list) and the face-boarding account.
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HexFormat;
import java.util.UUID;

import static com.vellarex.backend.ContentApi.text;

final class CardApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int CODE_COUNT = 10;
    private static final long CODE_MILLIS = 60_000;

    private CardApi() {
    }

    static void register(Router r) {
        r.route("api/card/info", c -> info(card(c)));
        r.route("api/card/qrCode", CardApi::qrCode);
        r.route("api/card/open", CardApi::open);
        r.route("api/card/chargePreOrder", CardApi::chargePreOrder);
        r.route("api/card/faceRegister", CardApi::faceRegister);
        r.route("api/card/uploadFace", CardApi::uploadFace);
        r.route("api/card/openFace", c -> {
            JsonObject face = face(c);
            String image = c.str("faceImage", "");
            if (!face.getAsJsonArray("uploads").contains(new JsonPrimitive(image)))
                throw new Router.ApiException(-1, "人脸照片不存在，请重新采集");
            face.addProperty("faceImage", image);
            face.addProperty("status", "1");
            return text(face, "accountId");
        });
        r.route("api/card/faceFrozen", c -> {
            JsonObject face = face(c);
            if (!c.str("password", "").equals(text(c.user(), "password"))) throw new Router.ApiException(-1, "密码错误");
            face.addProperty("status", "2");
            return "";
        });
        r.route("api/card/faceBusData", CardApi::faceBusData);
        r.route("api/card/faceDispute", c -> {
            String content = c.str("content", "").trim();
            if (content.isEmpty()) throw new Router.ApiException(-1, "内容不能为空");
            String number = c.str("orderNumber", "");
            for (JsonElement e : face(c).getAsJsonArray("records")) {
                JsonObject rec = e.getAsJsonObject();
                if (!text(rec, "orderNumber").equals(number)) continue;
                JsonObject dispute = new JsonObject();
                dispute.addProperty("content", content);
                dispute.addProperty("time", LocalDateTime.now().format(TIME));
                if (!rec.has("disputes")) rec.add("disputes", new JsonArray());
                rec.getAsJsonArray("disputes").add(dispute);
                return "";
            }
            throw new Router.ApiException(-1, "乘车记录不存在");
        });
    }

    /** The user's card, null when none was opened. */
    private static JsonObject card(Router.Call c) throws Router.ApiException {
        String userId = text(c.user(), "userId");
        return c.store.list("cards").stream().filter(k -> text(k, "userId").equals(userId)).findFirst().orElse(null);
    }

    private static JsonObject openCard(Router.Call c) throws Router.ApiException {
        JsonObject card = card(c);
        if (card == null) throw new Router.ApiException(-1, "您还未开通电子公交卡");
        return card;
    }

    private static JsonObject info(JsonObject card) {
        JsonObject out = new JsonObject();
        out.addProperty("cardName", card == null ? "电子公交卡" : text(card, "cardName"));
        out.addProperty("balance", card == null ? "0" : text(card, "balance"));
        out.addProperty("status", card == null ? "6" : text(card, "status"));
        for (String f : new String[]{"cardNum", "cardUuid", "ticketPic"}) out.addProperty(f, card == null ? "" : text(card, f));
        return out;
    }

    /** Ride codes for the next CODE_COUNT minutes, one a minute, each signed with the card's uuid; kept on the card. */
    static Object qrCode(Router.Call c) throws Router.ApiException {
        JsonObject card = openCard(c);
        if ("2".equals(text(card, "status"))) throw new Router.ApiException(-3, "卡已冻结");
        int minFare = c.store.list("lines").stream().mapToInt(l -> l.get("fare").getAsInt()).min().orElse(1);
        if (card.get("balance").getAsInt() < Math.max(1, minFare)) throw new Router.ApiException(-2, "余额不足，请充值");
        JsonArray codes = new JsonArray();
        long start = System.currentTimeMillis() / CODE_MILLIS * CODE_MILLIS;
        for (int i = 0; i < CODE_COUNT; i++) {
            long from = start + i * CODE_MILLIS;
            JsonObject code = new JsonObject();
            code.addProperty("qrcodeData", "XABUS:" + text(card, "cardNum") + ":" + from / 1000 + ":" + sign(text(card, "cardUuid") + from));
            code.addProperty("startTime", from);
            code.addProperty("endTime", from + CODE_MILLIS);
            codes.add(code);
        }
        card.add("qrCodes", codes);
        JsonObject out = new JsonObject();
        out.add("cardInfo", info(card));
        out.add("qrCodeList", codes);
        return out;
    }

    private static String sign(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the e-card of a real-name-verified user: a new number, balance 0. */
    private static Object open(Router.Call c) throws Router.ApiException {
        JsonObject user = c.user();
        if (card(c) != null) throw new Router.ApiException(-1, "您已开通电子公交卡");
        if (!"1".equals(text(user, "identityStatus"))) throw new Router.ApiException(-1, "请先完成实名认证");
        if (!c.store.data.has("cards")) c.store.data.add("cards", new JsonArray());
        JsonArray cards = c.store.data.getAsJsonArray("cards");
        long next = 1;
        for (JsonElement e : cards) next = Math.max(next, Long.parseLong(text(e.getAsJsonObject(), "cardNum").substring(4)) + 1);
        JsonObject card = new JsonObject();
        card.addProperty("userId", text(user, "userId"));
        card.addProperty("cardNum", String.format("8610%012d", next));
        card.addProperty("cardUuid", UUID.randomUUID().toString());
        card.addProperty("cardName", "电子公交卡");
        card.addProperty("balance", 0);
        card.addProperty("status", "1");
        card.addProperty("ticketPic", "");
        card.addProperty("openTime", LocalDateTime.now().format(TIME));
        card.add("records", new JsonArray());
        cards.add(card);
        JsonObject out = new JsonObject();
        out.addProperty("cardNum", text(card, "cardNum"));
        out.addProperty("cardUuid", text(card, "cardUuid"));
        return out;
    }

    /** An unpaid recharge order for the user's own card, within the BCMD dictionary's MinMoney..MaxMoney (fen). */
    private static Object chargePreOrder(Router.Call c) throws Router.ApiException {
        JsonObject card = openCard(c);
        if (!text(card, "cardNum").equals(c.str("cardNum", ""))) throw new Router.ApiException(-1, "卡号不正确");
        if (!"1".equals(text(card, "status"))) throw new Router.ApiException(-1, "卡状态异常，暂不能充值");
        int money = c.num("money", -1);
        int min = 0, max = Integer.MAX_VALUE;
        JsonArray dict = c.store.object("dictionaries").getAsJsonArray("BCMD");
        if (dict != null) for (JsonElement e : dict) {
            JsonObject d = e.getAsJsonObject();
            if (text(d, "value").equals("MinMoney")) min = Integer.parseInt(text(d, "remark"));
            if (text(d, "value").equals("MaxMoney")) max = Integer.parseInt(text(d, "remark"));
        }
        if (money < min || money > max) throw new Router.ApiException(-1, String.format("充值金额应在%.2f元至%.2f元之间", min / 100.0, max / 100.0));
        JsonObject order = PayApi.newOrder(c, "8", "电子公交卡充值", money);
        order.addProperty("cardNum", text(card, "cardNum"));
        order.add("payTypeList", PayApi.channels("1", "2"));
        JsonObject out = new JsonObject();
        out.addProperty("orderId", text(order, "orderUuid"));
        out.addProperty("realCost", String.format("%.2f", money / 100.0));
        return out;
    }

    /** The face-boarding account of the user's card. */
    private static JsonObject face(Router.Call c) throws Router.ApiException {
        JsonObject card = openCard(c);
        if (!card.has("face")) throw new Router.ApiException(-1, "您还未开通刷脸乘车");
        return card.getAsJsonObject("face");
    }

    private static Object faceRegister(Router.Call c) throws Router.ApiException {
        JsonObject card = openCard(c);
        if (!"1".equals(text(card, "status"))) throw new Router.ApiException(-1, "卡状态异常，暂不能开通");
        if (card.has("face") && "1".equals(text(card.getAsJsonObject("face"), "status")))
            throw new Router.ApiException(-1, "您已开通刷脸乘车");
        JsonObject face = card.has("face") ? card.getAsJsonObject("face") : new JsonObject();
        face.addProperty("accountId", "F" + text(card, "cardNum").substring(4));
        face.addProperty("status", "0");
        if (!face.has("uploads")) face.add("uploads", new JsonArray());
        if (!face.has("records")) face.add("records", new JsonArray());
        card.add("face", face);
        return text(face, "accountId");
    }

    /** Keeps a JPEG face photo (base64) under a new name, which it returns. */
    private static Object uploadFace(Router.Call c) throws Router.ApiException {
        JsonObject face = face(c);
        byte[] img;
        try {
            img = Base64.getDecoder().decode(c.str("image", ""));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length < 4 || (img[0] & 0xff) != 0xFF || (img[1] & 0xff) != 0xD8) throw new Router.ApiException(-1, "图片格式错误");
        JsonArray uploads = face.getAsJsonArray("uploads");
        String name = "face/" + text(face, "accountId") + "-" + (uploads.size() + 1) + ".jpg";
        uploads.add(name);
        return name;
    }

    /** One page of the face account's rides, newest first, optionally between two dates (yyyy-MM-dd). */
    private static Object faceBusData(Router.Call c) throws Router.ApiException {
        JsonObject face = face(c);
        String id = c.str("accountId", "");
        if (!id.isEmpty() && !id.equals(text(face, "accountId"))) throw new Router.ApiException(-1, "刷脸账户不存在");
        String from = c.str("startDate", ""), to = c.str("endDate", "");
        int size = Math.max(1, c.num("pageSize", 20)), page = Math.max(1, c.num("pageNum", 1));
        JsonArray out = new JsonArray();
        face.getAsJsonArray("records").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(o -> from.isEmpty() || text(o, "recordDatetime").substring(0, 10).compareTo(from) >= 0)
                .filter(o -> to.isEmpty() || text(o, "recordDatetime").substring(0, 10).compareTo(to) <= 0)
                .sorted((a, b) -> text(b, "recordDatetime").compareTo(text(a, "recordDatetime")))
                .skip((long) (page - 1) * size).limit(size).forEach(o -> {
                    JsonObject item = o.deepCopy();
                    item.remove("disputes");
                    out.add(item);
                });
        return out;
    }
}
