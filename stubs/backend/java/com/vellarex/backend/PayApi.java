// Part of the backend stand-in: orders of every area (store list "orders") and paying them. Billing is not rebuilt:
// the pay orders it hands out go to the Alipay/WeChat apps, which are not here, and wallet pay answers unpaid, so an
// order stays unpaid (orderStatus "1").
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import static com.vellarex.backend.ContentApi.text;

final class PayApi {
    private static final JsonArray DEFAULT_CHANNELS = channels("1", "2", "8");

    private PayApi() {
    }

    static void register(Router r) {
        r.route("api/pay/payType", c -> {
            JsonObject order = unpaidOrder(c);
            JsonObject out = new JsonObject();
            out.addProperty("orderType", text(order, "orderType"));
            out.add("payTypeList", payTypes(order));
            return out;
        });
        r.route("api/pay/aliPay", c -> tradeString(checkedOrder(c, "1"), "1"));
        r.route("api/pay/wxPay", c -> {
            JsonObject order = checkedOrder(c, "2");
            JsonObject out = new JsonObject();
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            out.addProperty("appId", "local");
            out.addProperty("partnerId", "local");
            out.addProperty("prepayId", "wx" + text(order, "orderNumber"));
            out.addProperty("packageValue", "Sign=WXPay");
            out.addProperty("nonceStr", nonce);
            out.addProperty("timeStamp", time);
            // The appId and partnerId are the fixed value "local" and the sign is only the hex
            // hashCode of order number, nonce and timestamp, whereas a WeChat Pay app-pay request
            // is signed over its fields with the merchant's key, so the WeChat app would not
            // accept these values.
            out.addProperty("sign", Integer.toHexString((text(order, "orderNumber") + nonce + time).hashCode()));
            return out;
        });
        r.route("api/pay/channelPay", c -> {
            String channel = c.str("channel", "");
            JsonObject out = new JsonObject();
            out.addProperty("payUrl", tradeString(checkedOrder(c, channel), channel));
            return out;
        });
        r.route("api/pay/walletPay", c -> {
            JsonObject order = unpaidOrder(c);
            if (!payTypes(order).contains(new JsonPrimitive("8"))) throw new Router.ApiException(-1, "该订单不支持钱包支付");
            throw new Router.ApiException(-1, "钱包支付未完成，订单未支付");
        });
    }

    static JsonArray channels(String... codes) {
        JsonArray a = new JsonArray();
        for (String code : codes) a.add(code);
        return a;
    }

    /** A new unpaid order of the signed-in user, added to the store's orders; prices in fen. */
    static JsonObject newOrder(Router.Call c, String orderType, String typeDisplay, int priceFen) throws Router.ApiException {
        if (!c.store.data.has("orders")) c.store.data.add("orders", new JsonArray());
        JsonArray orders = c.store.data.getAsJsonArray("orders");
        LocalDateTime now = LocalDateTime.now();
        JsonObject order = new JsonObject();
        order.addProperty("orderUuid", UUID.randomUUID().toString());
        order.addProperty("orderNumber", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", orders.size() + 1));
        order.addProperty("userId", text(c.user(), "userId"));
        order.addProperty("orderType", orderType);
        order.addProperty("orderTypeDisplay", typeDisplay);
        order.addProperty("orderTypeIcon", "");
        order.addProperty("orderStatus", "1");
        order.addProperty("orderStatusDisplay", "待支付");
        order.addProperty("totalPrice", String.valueOf(priceFen));
        order.addProperty("realPrice", String.valueOf(priceFen));
        order.addProperty("createTime", now.format(CardApi.TIME));
        order.addProperty("timeLimit", now.plusMinutes(15).format(CardApi.TIME));
        orders.add(order);
        return order;
    }

    private static JsonArray payTypes(JsonObject order) {
        return order.has("payTypeList") ? order.getAsJsonArray("payTypeList") : DEFAULT_CHANNELS;
    }

    /** The user's order named by orderId, still unpaid and within its time limit. */
    private static JsonObject unpaidOrder(Router.Call c) throws Router.ApiException {
        String userId = text(c.user(), "userId"), id = c.str("orderId", "");
        JsonObject order = c.store.list("orders").stream()
                .filter(o -> text(o, "orderUuid").equals(id) && text(o, "userId").equals(userId)).findFirst()
                .orElseThrow(() -> new Router.ApiException(-1, "订单不存在"));
        if (!"1".equals(text(order, "orderStatus"))) throw new Router.ApiException(-1, "订单已" + text(order, "orderStatusDisplay"));
        if (LocalDateTime.now().format(CardApi.TIME).compareTo(text(order, "timeLimit")) > 0)
            throw new Router.ApiException(-1, "支付时间已过期");
        return order;
    }

    /** The unpaid order, when the channel is allowed for it and the amount (yuan) is its price. */
    private static JsonObject checkedOrder(Router.Call c, String channel) throws Router.ApiException {
        JsonObject order = unpaidOrder(c);
        if (!payTypes(order).contains(new JsonPrimitive(channel))) throw new Router.ApiException(-1, "不支持的支付方式");
        BigDecimal amount;
        try {
            amount = new BigDecimal(c.str("amount", "")).movePointRight(2);
        } catch (NumberFormatException e) {
            throw new Router.ApiException(-1, "支付金额有误");
        }
        if (amount.compareTo(new BigDecimal(text(order, "realPrice"))) != 0) throw new Router.ApiException(-1, "支付金额有误");
        return order;
    }

    /** An app-pay order string for the channel's app. */
    private static String tradeString(JsonObject order, String channel) {
        // The order string has no app id and no signature, unlike an Alipay app-pay order string,
        // which the server signs with the merchant's private key before the app may use it.
        String yuan = new BigDecimal(text(order, "realPrice")).movePointLeft(2).toPlainString();
        return "channel=" + channel + "&out_trade_no=" + text(order, "orderNumber") + "&total_amount=" + yuan
                + "&subject=" + text(order, "orderTypeDisplay") + "&timestamp=" + LocalDateTime.now().format(CardApi.TIME);
    }
}
