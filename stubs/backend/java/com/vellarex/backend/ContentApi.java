// Part of the backend stand-in: menus, notice banners, user notices, news, app config, dictionaries and
// description pages, all read from the store and filtered, sorted and paged per request.
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ContentApi {
    private ContentApi() {
    }

    static void register(Router r) {
        r.route("api/content/menuList", c -> sorted(byChannel(c, "menus"), "sort"));
        r.route("api/content/noticeList", c -> {
            String today = LocalDate.now().toString();
            return sorted(byChannel(c, "notices").stream()
                    .filter(n -> text(n, "startDate").compareTo(today) <= 0 && text(n, "endDate").compareTo(today) >= 0)
                    .collect(Collectors.toList()), "sort");
        });
        r.route("api/content/userNotice", c -> {
            String phone = text(c.user(), "phone");
            return newest(c.store.list("userNotices").stream()
                    .filter(n -> !n.has("phone") || text(n, "phone").equals(phone)));
        });
        r.route("api/content/informationList", ContentApi::information);
        r.route("h5/news", ContentApi::newsPage);
        r.route("api/content/appConfig", c -> {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : c.store.object("appConfig").entrySet()) {
                JsonElement v = e.getValue();
                out.addProperty(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            return out;
        });
        r.route("api/content/dictionary", c -> {
            JsonArray list = c.store.object("dictionaries").getAsJsonArray(c.str("dictionaryType", ""));
            return list == null ? new JsonArray() : list;
        });
        r.route("api/content/description", c -> {
            JsonArray out = new JsonArray();
            JsonArray list = c.store.object("descriptions").getAsJsonArray(c.str("code", ""));
            if (list != null) for (JsonElement e : list) {
                JsonObject page = c.store.object("pages").getAsJsonObject(e.getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("title", text(page, "title"));
                item.addProperty("url", c.baseUrl() + "h5/page?name=" + e.getAsString());
                out.add(item);
            }
            return out;
        });
        r.route("h5/page", c -> {
            JsonObject page = c.store.object("pages").getAsJsonObject(c.str("name", ""));
            if (page == null) throw new Router.ApiException(404, "页面不存在");
            return html(text(page, "title"), "", text(page, "html"));
        });
    }

    private static Object information(Router.Call c) {
        String category = c.str("categoryCode", c.str("informationType", ""));
        int pageSize = Math.max(1, c.num("pageSize", 10));
        int page = Math.max(1, c.num("pageNum", c.num("page", 1)));
        JsonArray out = new JsonArray();
        newest(c.store.list("news").stream()
                .filter(n -> category.isEmpty() || n.getAsJsonArray("categories").contains(new JsonPrimitive(category))))
                .stream().skip((long) (page - 1) * pageSize).limit(pageSize).forEach(n -> {
                    JsonObject item = n.deepCopy();
                    item.remove("content");
                    item.remove("categories");
                    item.addProperty("url", c.baseUrl() + "h5/news?id=" + text(n, "id"));
                    out.add(item);
                });
        return out;
    }

    /** A news item as a web page; every view counts as a read. */
    private static Object newsPage(Router.Call c) throws Router.ApiException {
        String id = c.str("id", "");
        JsonObject n = c.store.list("news").stream().filter(x -> text(x, "id").equals(id)).findFirst()
                .orElseThrow(() -> new Router.ApiException(404, "资讯不存在"));
        n.addProperty("readCount", n.get("readCount").getAsInt() + 1);
        return html(text(n, "title"), text(n, "publishTime") + " · " + text(n, "source") + " · 阅读 " + text(n, "readCount"),
                text(n, "content"));
    }

    private static Router.Html html(String title, String meta, String body) {
        return new Router.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p style=\"color:#999\">" + meta + "</p>" + body + "</body></html>");
    }

    private static List<JsonObject> byChannel(Router.Call c, String name) {
        String channel = c.str("channelCode", "");
        return c.store.list(name).stream().filter(o -> text(o, "channelCode").equals(channel)).collect(Collectors.toList());
    }

    private static List<JsonObject> sorted(List<JsonObject> list, String field) {
        list.sort(Comparator.comparingInt(o -> o.get(field).getAsInt()));
        return list;
    }

    private static List<JsonObject> newest(Stream<JsonObject> items) {
        return items.sorted(Comparator.comparing((JsonObject o) -> text(o, "publishTime")).reversed()).collect(Collectors.toList());
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
