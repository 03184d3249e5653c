// Part of the backend stand-in: users and their sessions (one account per phone, password or SMS-code login,
// tokens), the signed-in user's own data (points, profile, avatar, real name, password, third-party binding,
// deletion) and the agreement pages. Phones and passwords arrive AES-encrypted (AES/ECB/PKCS5, Base64) with the
// app's key: the manifest meta-data AES_KEY (src/main/AndroidManifest.xml, or -Dbackend.aesKey).
package com.vellarex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.vellarex.backend.ContentApi.text;

final class UserApi {
    private static final long CODE_TTL_MS = 5 * 60_000, CODE_GAP_MS = 60_000;
    /** The old password ModifyPassword2 sends after a login by SMS code, when the user knows none. */
    private static final String NO_OLD_PASSWORD = "!@#$";
    private static byte[] aesKey;

    private record Sms(String code, long issued) {
    }

    private record Upload(String path, String owner) {
    }

    private UserApi() {
    }

    static void register(Router r) throws IOException {
        aesKey = readAesKey().getBytes(StandardCharsets.UTF_8);
        Map<String, Sms> codes = new HashMap<>();
        Set<String> codeSessions = new HashSet<>();
        Map<String, Upload> uploads = new HashMap<>();
        SecureRandom random = new SecureRandom();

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
        // type 0: register (phone must be new), 1: login or new password (phone must be known), 2: bind a phone
        r.route("api/user/smsCode", c -> {
            String phone = phone(c);
            String type = c.str("type", "");
            boolean known = byField(c.store, "phone", phone) != null;
            if ("0".equals(type) && known) throw fail("该手机号已注册");
            if ("1".equals(type) && !known) throw fail("该手机号未注册");
            long now = System.currentTimeMillis();
            Sms last = codes.get(phone);
            if (last != null && now - last.issued() < CODE_GAP_MS) throw fail("验证码已发送，请稍后再试");
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(phone, new Sms(code, now));
            System.out.println("[backend] SMS code for " + phone + ": " + code + " (valid 5 minutes)");
            JsonObject out = new JsonObject();
            out.addProperty("expireSeconds", CODE_TTL_MS / 1000);
            return out;
        });
        r.route("api/user/login", c -> {
            JsonObject user = byField(c.store, "phone", decrypt(c, "phone"));
            if (user == null || !decrypt(c, "password").equals(text(user, "password"))) throw fail("账号或密码错误");
            return session(c, user);
        });
        r.route("api/user/codeLogin", c -> {
            String phone = phone(c);
            JsonObject user = byField(c.store, "phone", phone);
            if (user == null) throw fail("该手机号未注册");
            checkCode(codes, phone, c.str("code", ""));
            JsonObject out = session(c, user);
            codeSessions.add(text(out, "token"));
            return out;
        });
        // With a third-party account: binds it to the phone's user, or to a new user without a password.
        r.route("api/user/register", c -> {
            String phone = phone(c);
            String openId = c.str("thirdOpenId", "");
            JsonObject user = byField(c.store, "phone", phone);
            if (openId.isEmpty()) {
                if (user != null) throw fail("该手机号已注册");
                String password = password(c, "password");
                checkCode(codes, phone, c.str("code", ""));
                user = newUser(c.store, phone);
                user.addProperty("password", password);
            } else {
                String field = authField(c.str("thirdChannelType", ""));
                if (byField(c.store, field, openId) != null) throw fail("该账号已绑定其他手机号");
                checkCode(codes, phone, c.str("code", ""));
                if (user == null) user = newUser(c.store, phone);
                user.addProperty(field, openId);
            }
            return session(c, user);
        });
        r.route("api/user/retrievePassword", c -> {
            String phone = phone(c);
            JsonObject user = byField(c.store, "phone", phone);
            if (user == null) throw fail("该手机号未注册");
            String password = password(c, "password");
            checkCode(codes, phone, c.str("code", ""));
            user.addProperty("password", password);
            return session(c, user);
        });
        // isRegister "0": a user has this account (signed in, userInfo set); "1": a phone must be bound first.
        r.route("api/user/thirdLogin", c -> {
            JsonObject user = byField(c.store, authField(c.str("thirdChannelType", "")), c.str("thirdOpenId", "-"));
            JsonObject out = new JsonObject();
            out.addProperty("isRegister", user == null ? "1" : "0");
            out.add("userInfo", user == null ? null : session(c, user));
            return out;
        });
        r.route("api/user/aliAuthInfo", c -> "apiname=com.alipay.account.auth&method=alipay.open.auth.sdk.code.get"
                + "&scope=kuaijie&target_id=" + UUID.randomUUID().toString().replace("-", ""));
        r.route("api/user/userInfo", c -> view(c.user(), token(c)));
        r.route("api/user/basicInfo", c -> {
            JsonObject user = c.user();
            String sex = c.str("sex", ""), nickName = c.str("nickName", "").trim();
            if (!sex.matches("[012]")) throw fail("性别有误");
            if (nickName.length() > 12) throw fail("昵称最多12个字");
            user.addProperty("sex", sex);
            user.addProperty("nickName", nickName);
            return "修改成功";
        });
        // The file comes as Base64 in "content"; it is served afterwards at its filePath.
        r.route("api/user/uploadPhoto", c -> {
            JsonObject user = c.user();
            byte[] content;
            try {
                content = Base64.getDecoder().decode(c.str("content", ""));
            } catch (IllegalArgumentException e) {
                throw fail("文件内容有误");
            }
            if (content.length == 0) throw fail("文件为空");
            String original = c.str("fileName", "image.png");
            String fileName = UUID.randomUUID().toString().replace("-", "") + original.substring(Math.max(0, original.lastIndexOf('.')));
            String path = "upload/" + switch (c.str("type", "0")) {
                case "1" -> "letter";
                case "2" -> "passenger";
                default -> "head";
            } + "/" + fileName;
            String type = URLConnection.guessContentTypeFromName(fileName);
            Router.Bytes file = new Router.Bytes(type == null ? "application/octet-stream" : type, content);
            r.route(path, x -> file);
            uploads.put(fileName, new Upload(path, text(user, "userId")));
            JsonObject out = new JsonObject();
            out.addProperty("fileName", fileName);
            out.addProperty("filePath", path);
            return out;
        });
        r.route("api/user/modifyAvatar", c -> {
            JsonObject user = c.user();
            Upload upload = uploads.get(c.str("fileName", ""));
            if (upload == null || !upload.owner().equals(text(user, "userId"))) throw fail("图片不存在，请重新上传");
            user.addProperty("img", upload.path());
            return "修改成功";
        });
        r.route("api/user/verified", c -> {
            JsonObject user = c.user();
            String name = c.str("name", "").trim(), idNo = c.str("idNo", "").trim().toUpperCase();
            if (name.isEmpty() || name.length() > 20) throw fail("姓名有误");
            if (!validIdNo(idNo)) throw fail("身份证号码有误");
            JsonObject other = byField(c.store, "idNo", idNo);
            if (other != null && other != user) throw fail("该身份证已被其他账号认证");
            user.addProperty("realName", name);
            user.addProperty("idNo", idNo);
            user.addProperty("identityStatus", "1");
            return view(user, token(c));
        });
        r.route("api/user/modifyPassword", c -> {
            JsonObject user = c.user();
            if (!decrypt(c, "phone").equals(text(user, "phone"))) throw fail("手机号与当前账号不一致");
            String old = decrypt(c, "oldPassword");
            if (NO_OLD_PASSWORD.equals(old) ? !codeSessions.remove(token(c)) : !old.equals(text(user, "password")))
                throw fail("原密码错误");
            user.addProperty("password", password(c, "newPassword"));
            return "修改成功";
        });
        r.route("api/user/deleteUser", c -> {
            JsonObject user = c.user();
            if (!user.has("password") || !decrypt(c, "password").equals(text(user, "password"))) throw fail("密码错误");
            c.store.data.getAsJsonArray("users").remove(user);
            c.store.usersByToken.values().removeIf(u -> u == user);
            return "注销成功";
        });
        r.route("api/user/bindAuth", c -> {
            JsonObject user = c.user();
            String field = authField(c.str("thirdChannelType", "")), openId = c.str("thirdOpenId", "");
            if (openId.isEmpty()) throw fail("授权失败");
            JsonObject other = byField(c.store, field, openId);
            if (other != null && other != user) throw fail("该账号已绑定其他用户");
            user.addProperty(field, openId);
            return "授权成功";
        });
        for (Map.Entry<String, JsonElement> e : r.store.object("agreements").entrySet()) {
            JsonObject page = e.getValue().getAsJsonObject();
            r.route("file/agreement/" + e.getKey() + ".html", c -> new Router.Html("<!DOCTYPE html><html><head>"
                    + "<meta charset=\"utf-8\"><title>" + text(page, "title") + "</title></head><body><h3>"
                    + text(page, "title") + "</h3>" + text(page, "html") + "</body></html>"));
        }
    }

    /** The user as the app keeps it after login, with the session's token. */
    private static JsonObject view(JsonObject user, String token) {
        JsonObject out = new JsonObject();
        out.addProperty("id", text(user, "userId"));
        out.addProperty("token", token);
        for (String f : new String[]{"phone", "nickName", "sex", "img", "wxOpenId", "aliOpenId"}) out.addProperty(f, text(user, f));
        out.addProperty("identityStatus", user.has("identityStatus") ? text(user, "identityStatus") : "0");
        if (user.has("org")) out.add("org", user.get("org"));
        return out;
    }

    /** Signs the user in: a new token. */
    private static JsonObject session(Router.Call c, JsonObject user) {
        String token = UUID.randomUUID().toString();
        c.store.usersByToken.put(token, user);
        return view(user, token);
    }

    private static JsonObject newUser(Store store, String phone) {
        int next = 1001;
        for (JsonObject u : store.list("users")) next = Math.max(next, Integer.parseInt(text(u, "userId").substring(1)) + 1);
        JsonObject user = new JsonObject();
        user.addProperty("userId", "U" + next);
        user.addProperty("phone", phone);
        user.addProperty("nickName", "");
        user.addProperty("sex", "2");
        user.addProperty("img", "");
        user.addProperty("identityStatus", "0");
        user.add("pointRecords", new JsonArray());
        store.data.getAsJsonArray("users").add(user);
        return user;
    }

    private static JsonObject byField(Store store, String field, String value) {
        return store.list("users").stream().filter(u -> text(u, field).equals(value)).findFirst().orElse(null);
    }

    private static void checkCode(Map<String, Sms> codes, String phone, String code) throws Router.ApiException {
        Sms sms = codes.get(phone);
        if (sms == null || System.currentTimeMillis() - sms.issued() > CODE_TTL_MS) throw fail("验证码已失效，请重新获取");
        if (!sms.code().equals(code)) throw fail("验证码错误");
        codes.remove(phone);
    }

    private static String phone(Router.Call c) throws Router.ApiException {
        String phone = decrypt(c, "phone");
        if (!phone.matches("1\\d{10}")) throw fail("手机号码错误");
        return phone;
    }

    private static String password(Router.Call c, String field) throws Router.ApiException {
        String password = decrypt(c, field);
        if (password.length() < 6 || password.length() > 16) throw fail("密码最少6位,最多16位");
        return password;
    }

    private static String authField(String channel) throws Router.ApiException {
        return switch (channel) {
            case "1" -> "aliOpenId";
            case "2" -> "wxOpenId";
            default -> throw fail("授权类型错误");
        };
    }

    /** GB 11643: 17 digits with a valid birth date, then the check character. */
    static boolean validIdNo(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        try {
            LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String token(Router.Call c) {
        return c.exchange.getRequestHeaders().getFirst("Authorization").replaceFirst("^Bearer\\s+", "").trim();
    }

    private static String decrypt(Router.Call c, String field) throws Router.ApiException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(c.str(field, ""))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Router.ApiException(400, "参数错误");
        }
    }

    private static String readAesKey() throws IOException {
        String key = System.getProperty("backend.aesKey");
        if (key != null) return key;
        String manifest = Files.readString(Path.of(System.getProperty("backend.manifest", "src/main/AndroidManifest.xml")));
        Matcher meta = Pattern.compile("<meta-data[^>]*android:name=\"AES_KEY\"[^>]*>").matcher(manifest);
        Matcher value = Pattern.compile("android:value=\"([^\"]*)\"").matcher(meta.find() ? meta.group() : "");
        if (!value.find()) throw new IOException("AES_KEY not found in the manifest");
        return value.group(1);
    }

    static Router.ApiException fail(String message) {
        return new Router.ApiException(1, message);
    }
}
