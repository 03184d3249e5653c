// Part of the backend stand-in: the signed-in user's own data (points so far).
package com.vellarex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserApi {
    private UserApi() {
    }

    static void register(Router r) {
        r.route("api/user/integral", c -> {
            int total = 0;
            JsonObject user = c.user();
            if (user.has("pointRecords")) for (JsonElement e : user.getAsJsonArray("pointRecords")) {
                total += e.getAsJsonObject().get("points").getAsInt();
            }
            JsonObject out = new JsonObject();
            out.addProperty("totalPoint", String.valueOf(total));
            return out;
        });
    }
}
