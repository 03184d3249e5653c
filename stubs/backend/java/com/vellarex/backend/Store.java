// Part of the backend stand-in: the in-memory state, seeded from data.json (class-path resource
// "data.json", else the file named by -Dbackend.data, else stubs/backend/data.json).
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {
    final JsonObject data;
    final Map<String, JsonObject> usersByToken = new HashMap<>();

    private Store(JsonObject data) {
        this.data = data;
        for (JsonObject user : list("users")) {
            if (user.has("token")) usersByToken.put(user.get("token").getAsString(), user);
        }
    }

    static Store load() throws IOException {
        try (InputStream in = openData()) {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    private static InputStream openData() throws IOException {
        InputStream in = Store.class.getClassLoader().getResourceAsStream("data.json");
        if (in != null) return in;
        return Files.newInputStream(Path.of(System.getProperty("backend.data", "stubs/backend/data.json")));
    }

    /** The objects of a top-level array of data.json (the live objects, so changes stay). */
    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray array = data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    JsonObject object(String name) {
        return data.has(name) ? data.getAsJsonObject(name) : new JsonObject();
    }

    JsonObject userByToken(String token) {
        return usersByToken.get(token);
    }
}
