// Part of the backend stand-in: maps request paths to handlers and wraps every JSON answer as
// {"code":0|error,"message":...,"data":...}; an Html result is sent as a web page.
package com.vellarex.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Router implements HttpHandler {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler {
        Object handle(Call call) throws ApiException;
    }

    static final class ApiException extends Exception {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    record Html(String body) {
    }

    record Bytes(String type, byte[] body) {
    }

    final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    Router(Store store) {
        this.store = store;
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Handler handler = routes.get(ex.getRequestURI().getPath().replaceFirst("^/+", ""));
            if (handler == null) {
                send(ex, 404, "application/json", result(404, "接口不存在", null));
                return;
            }
            Call call = new Call(ex, store);
            Object data;
            try {
                synchronized (store) {
                    data = handler.handle(call);
                }
            } catch (ApiException e) {
                send(ex, 200, "application/json", result(e.code, e.getMessage(), null));
                return;
            }
            if (data instanceof Html html) send(ex, 200, "text/html", html.body());
            else if (data instanceof Bytes b) send(ex, 200, b.type(), b.body());
            else send(ex, 200, "application/json", result(0, "成功", data));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", result(500, "服务器错误", null));
        }
    }

    private static String result(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement e ? e : GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One request: its JSON body merged with the query parameters, its headers and the store. */
    static final class Call {
        final HttpExchange exchange;
        final Store store;
        final JsonObject body;

        Call(HttpExchange ex, Store store) throws IOException {
            this.exchange = ex;
            this.store = store;
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = text.isBlank() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                body.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        String str(String name, String def) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? def : e.getAsString();
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(str(name, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in user named by the Authorization header, or code 401. */
        JsonObject user() throws ApiException {
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            JsonObject user = token == null ? null : store.userByToken(token.replaceFirst("^Bearer\\s+", "").trim());
            if (user == null) throw new ApiException(401, "登录已失效，请重新登录");
            return user;
        }

        /** This server's address as the client reached it, for links it hands out. */
        String baseUrl() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        }
    }
}
