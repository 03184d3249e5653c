// Part of the backend stand-in: the card's service pages: its spending records, cancelling it, and the
// universal ride code (a registered universal code with its holder's health code and the card's ride codes).
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

import static com.vellarex.backend.ContentApi.text;

final class CardServiceApi {
    private CardServiceApi() {
    }

    static void register(Router r) {
        r.route("api/card/accDetail", c -> {
            JsonObject card = ownCard(c, c.str("cardSn", ""), c.str("cardUid", ""));
            int size = Math.max(1, c.num("endRow", 20) - c.num("startRow", 0)), page = Math.max(1, c.num("pageNo", 1));
            JsonArray list = new JsonArray();
            card.getAsJsonArray("records").asList().stream().map(JsonElement::getAsJsonObject)
                    .sorted((a, b) -> text(b, "transtime").compareTo(text(a, "transtime")))
                    .skip((long) (page - 1) * size).limit(size).forEach(list::add);
            JsonObject out = new JsonObject();
            out.add("detailList", list);
            return out;
        });
        r.route("api/card/logout", c -> {
            JsonObject card = ownCard(c, c.str("cardNum", ""), c.str("cardUuid", ""));
            JsonObject user = c.user();
            if (!c.str("password", "").equals(text(user, "password"))) throw new Router.ApiException(-1, "密码错误");
            // The card keeps its number (never issued again) but leaves the user, who may open a new one.
            card.addProperty("status", "3");
            card.addProperty("cancelledUserId", text(user, "userId"));
            card.addProperty("userId", "");
            card.addProperty("refund", card.get("balance").getAsInt());
            card.addProperty("balance", 0);
            card.addProperty("cancelTime", LocalDateTime.now().format(CardApi.TIME));
            return "";
        });
        r.route("api/card/universalCode", CardServiceApi::universalCode);
    }

    /** The user's card, which must be the one named. */
    private static JsonObject ownCard(Router.Call c, String cardNum, String cardUuid) throws Router.ApiException {
        String userId = text(c.user(), "userId");
        JsonObject card = c.store.list("cards").stream().filter(k -> text(k, "userId").equals(userId)).findFirst()
                .orElseThrow(() -> new Router.ApiException(-1, "您还未开通电子公交卡"));
        if (!text(card, "cardNum").equals(cardNum) || !text(card, "cardUuid").equals(cardUuid))
            throw new Router.ApiException(-1, "卡号不正确");
        return card;
    }

    private static Object universalCode(Router.Call c) throws Router.ApiException {
        String userId = text(c.user(), "userId"), qrCode = c.str("qrCode", "");
        JsonObject code = c.store.list("universalCodes").stream()
                .filter(u -> text(u, "userId").equals(userId) && text(u, "qrCode").equals(qrCode)).findFirst()
                .orElseThrow(() -> new Router.ApiException(-1, "一码通不存在"));
        String name = text(code, "userName"), id = text(code, "idCard"), health = text(code, "healthCode");
        JsonObject out = new JsonObject();
        out.addProperty("qrName", text(code, "qrName"));
        out.addProperty("userName", name.isEmpty() ? "" : name.charAt(0) + "*".repeat(name.length() - 1));
        out.addProperty("idCard", id.length() < 8 ? id : id.substring(0, 4) + "*".repeat(id.length() - 8) + id.substring(id.length() - 4));
        out.addProperty("healthCode", health);
        out.addProperty("bgColor", switch (health) {
            case "1" -> "2BA245";
            case "2" -> "F5B800";
            default -> "E0352B";
        });
        out.addProperty("defaultQrcode", qrCode);
        JsonObject consumer = new JsonObject();
        try {
            consumer.add("data", Router.GSON.toJsonTree(CardApi.qrCode(c)));
            consumer.addProperty("code", "0");
        } catch (Router.ApiException e) {
            consumer.addProperty("code", String.valueOf(e.code));
        }
        out.add("consumerData", consumer);
        return out;
    }
}
