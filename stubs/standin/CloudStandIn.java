/*
 * Serves an in-memory account service over HTTP on a loopback port the system picks, keeping all
 * its state in this object's maps and sets, so the state is gone with the object. The constructor
 * loads accounts, coupons, achievements, prizes, badges, ads and version data from the seed JSON,
 * turning each grant's daysAgo into epoch seconds, and only then starts the server and sets url.
 * Requests run one at a time under the object's lock: the Authorization header's token (with or
 * without a Bearer prefix) picks the account that signIn registered it for. Routes checked before
 * the signed-in test answer without an account, and the rest answer 401 when none matches. A
 * reply's HTTP status is 401 for an error object, otherwise its statusCode.
 */
package standin;

import static standin.StandIns.json;
import static standin.StandIns.params;
import static standin.StandIns.read;
import static standin.StandIns.reply;
import static standin.StandIns.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's own cloud API (JSON with statusCode/message; login errors as {"error":{"message"}}), under
 * /api: accounts, profile, points, badges, ads, subscriptions, coupons, version, achievements, push tokens, invoices,
 * winning numbers, database backups and the mobile barcode (forwarded to the e-invoice stand-in).
 */
public class CloudStandIn implements HttpHandler {

    public static class Account {
        public String email, password, name, avatar, provider;
        public final String userId = UUID.randomUUID().toString();
        /** Point grants: {points, epoch seconds}. */
        public final List<long[]> grants = new ArrayList<>();
        public final Set<String> achievements = new HashSet<>();
        public final Set<String> invoices = new HashSet<>();
        /** Serial id → expiry in epoch seconds. */
        public final Map<String, Long> serials = new HashMap<>();
        public final Set<String> pushTokens = new HashSet<>();
        public byte[] backup;
    }

    public final HttpServer server;
    public final String url;
    public final EInvoiceStandIn einvoice;
    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Account> tokens = new HashMap<>();
    public final Map<String, JsonObject> coupons = new HashMap<>();
    public final Map<String, JsonObject> achievements = new LinkedHashMap<>();
    public final Map<String, JsonObject> prizes = new HashMap<>();
    public final Map<String, Integer> badges = new HashMap<>();
    public final Set<String> devicePushTokens = new HashSet<>();
    public final JsonObject ads;
    public String latestVersion;
    public String updateFlag;

    public CloudStandIn(JsonObject seed, EInvoiceStandIn einvoice) throws IOException {
        this.einvoice = einvoice;
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement element : seed.getAsJsonArray("accounts")) {
            JsonObject entry = element.getAsJsonObject();
            Account account = newAccount(text(entry, "email"), text(entry, "password"), text(entry, "name"));
            for (JsonElement grant : entry.getAsJsonArray("grants")) {
                JsonObject g = grant.getAsJsonObject();
                account.grants.add(new long[]{g.get("points").getAsLong(), now - g.get("daysAgo").getAsLong() * 86400});
            }
        }
        for (JsonElement element : seed.getAsJsonArray("coupons")) {
            coupons.put(text(element.getAsJsonObject(), "code"), element.getAsJsonObject());
        }
        for (JsonElement element : seed.getAsJsonArray("achievements")) {
            achievements.put(text(element.getAsJsonObject(), "id"), element.getAsJsonObject());
        }
        for (JsonElement element : seed.getAsJsonArray("prizes")) {
            prizes.put(text(element.getAsJsonObject(), "period"), element.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("badges").entrySet()) {
            badges.put(entry.getKey(), entry.getValue().getAsInt());
        }
        ads = seed.getAsJsonObject("ads");
        latestVersion = text(seed.getAsJsonObject("version"), "latestVersion");
        updateFlag = text(seed.getAsJsonObject("version"), "updateFlag");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public Account newAccount(String email, String password, String name) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.name = name;
        account.avatar = "";
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    public JsonObject signIn(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return json("statusCode", 200, "id", token, "userId", account.userId);
    }

    /** The sign-in stand-ins' token: base64url of the profile JSON {provider, id, email, name, picture}; null if unreadable. */
    public static JsonObject socialProfile(String token) {
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    public static JsonObject loginError(String message) {
        return json("error", json("statusCode", 401, "message", message));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api".length());
        String route = ex.getRequestMethod() + " " + path;
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        byte[] data = read(ex.getRequestBody());
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Account account = tokens.get(auth.replaceFirst("^Bearer ", ""));
        JsonObject in = new JsonObject();
        if (!route.equals("PUT /backup") && data.length > 0) {
            JsonElement body = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
            in = body.isJsonObject() ? body.getAsJsonObject() : in;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject out;

        if (route.equals("POST /users/login")) {
            Account found = accounts.get(text(in, "email").toLowerCase());
            out = found != null && found.password != null && found.password.equals(text(in, "password"))
                    ? signIn(found) : loginError("帳號或密碼錯誤");
        } else if (route.equals("POST /users/social")) {
            String email = text(in, "email");
            JsonObject profile = socialProfile(text(in, "token"));
            if (profile == null || !email.contains("@") || !text(profile, "email").equalsIgnoreCase(email)
                    || !text(profile, "provider").matches("facebook|google")
                    || !text(in, "provider").toLowerCase().startsWith(text(profile, "provider"))) {
                out = loginError("無法驗證社群帳號，請改用其他方式登入");
            } else {
                Account found = accounts.get(email.toLowerCase());
                if (found == null) {
                    found = newAccount(email, null, text(profile, "name"));
                    found.avatar = text(profile, "picture");
                }
                found.provider = text(in, "provider");
                out = signIn(found);
            }
        } else if (route.equals("POST /users/register")) {
            String email = text(in, "email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || text(in, "password").isEmpty()) {
                out = json("statusCode", 400, "message", "Email或密碼格式錯誤");
            } else if (accounts.containsKey(email.toLowerCase())) {
                out = json("statusCode", 409, "message", "此Email已經註冊過了");
            } else {
                out = signIn(newAccount(email, text(in, "password"), ""));
            }
        } else if (route.equals("GET /version")) {
            out = json("statusCode", 200, "isNeedUpdate", latestVersion.equals(query.get("version")) ? "0" : updateFlag,
                    "latestVersion", latestVersion);
        } else if (route.equals("GET /ads")) {
            JsonElement entry = ads.get(String.valueOf(query.get("kind")));
            out = json("statusCode", 200, "data", entry == null ? JsonNull.INSTANCE : entry);
        } else if (route.equals("GET /badges")) {
            out = json("statusCode", 200);
            for (String section : new String[]{"market", "pay_center", "achievement", "news"}) {
                int total = section.equals("achievement")
                        ? (account == null ? 0 : account.achievements.size()) : badges.getOrDefault(section, 0);
                out.add(section, json("totalCount", total, "readCount", 0));
            }
        } else if (route.equals("GET /invoice/prize")) {
            JsonObject prize = prizes.get(String.valueOf(query.get("period")));
            out = prize != null ? prize.deepCopy() : json("message", "尚未開獎");
            out.addProperty("statusCode", prize != null ? 200 : 404);
        } else if (route.equals("POST /barcode/apply")) {
            out = einvoice.apply(text(in, "phone"), text(in, "email"));
        } else if (route.equals("POST /barcode/bind")) {
            out = einvoice.bind(text(in, "phone"), text(in, "verifyCode"));
        } else if (route.equals("POST /barcode/verify")) {
            out = einvoice.verify(text(in, "barcode"), text(in, "verifyCode"));
        } else if (route.equals("POST /push-token")) {
            (account == null ? devicePushTokens : account.pushTokens).add(text(in, "token"));
            out = json("statusCode", 200);
        } else if (route.equals("GET /achievements")) {
            JsonArray list = new JsonArray();
            for (JsonObject achievement : achievements.values()) {
                JsonObject item = achievement.deepCopy();
                item.addProperty("completed", account != null && account.achievements.contains(text(item, "id")));
                list.add(item);
            }
            out = json("statusCode", 200, "achievements", list);
        } else if (account == null) {
            out = json("statusCode", 401, "message", "請先登入");
        } else if (route.equals("GET /users/me")) {
            out = json("statusCode", 200, "email", account.email, "name", account.name, "avatar", account.avatar);
        } else if (route.equals("GET /points")) {
            out = points(account, now);
        } else if (route.equals("GET /member/state")) {
            JsonArray serials = new JsonArray();
            for (Map.Entry<String, Long> serial : account.serials.entrySet()) {
                if (serial.getValue() > now) {
                    serials.add(json("serialId", serial.getKey(), "expireTime", String.valueOf(serial.getValue())));
                }
            }
            out = json("statusCode", 200, "serials", serials);
        } else if (route.equals("POST /coupons/redeem")) {
            JsonObject coupon = coupons.get(text(in, "code"));
            if (coupon == null) {
                out = json("statusCode", 404, "message", "序號不存在");
            } else if (coupon.has("usedBy")) {
                out = json("statusCode", 409, "message", "此序號已被使用");
            } else {
                coupon.addProperty("usedBy", account.email);
                String serialId = text(coupon, "serialId");
                long expire = Math.max(now, account.serials.getOrDefault(serialId, 0L)) + coupon.get("days").getAsLong() * 86400;
                account.serials.put(serialId, expire);
                out = json("statusCode", 200, "message", "兌換成功", "serialId", serialId, "expireTime", String.valueOf(expire));
            }
        } else if (ex.getRequestMethod().equals("POST") && path.startsWith("/achievements/")) {
            JsonObject achievement = achievements.get(path.substring("/achievements/".length()));
            if (achievement == null) {
                out = json("statusCode", 404, "message", "查無此成就");
            } else if (!account.achievements.add(text(achievement, "id"))) {
                out = json("statusCode", 403, "message", "已獲得此成就");
            } else {
                long points = achievement.get("points").getAsLong();
                account.grants.add(new long[]{points, now});
                out = json("statusCode", 200, "point", points);
            }
        } else if (route.equals("POST /invoices/scan") || route.equals("POST /invoices")) {
            String invNum = route.endsWith("scan") ? text(in, "raw").substring(0, Math.min(10, text(in, "raw").length())) : text(in, "invNum");
            if (!invNum.matches("[A-Z]{2}\\d{8}")) {
                out = json("statusCode", 400, "message", "發票號碼錯誤");
            } else {
                int point = account.invoices.add(invNum) ? 1 : 0;
                if (point > 0) {
                    account.grants.add(new long[]{point, now});
                }
                out = json("statusCode", 200, "point", point);
            }
        } else if (route.equals("PUT /backup")) {
            account.backup = data;
            out = json("statusCode", 200, "message", "備份完成", "size", data.length);
        } else if (route.equals("GET /backup") && account.backup != null) {
            reply(ex, 200, "application/octet-stream", account.backup);
            return;
        } else if (route.equals("GET /backup")) {
            out = json("statusCode", 404, "message", "雲端尚無備份資料");
        } else {
            out = json("statusCode", 404, "message", "Not found: " + route);
        }
        int status = out.has("error") ? 401 : out.has("statusCode") ? out.get("statusCode").getAsInt() : 200;
        reply(ex, status, out);
    }

    /** Points live until the end of the year after the one they were granted in; the next expiry and its points. */
    public static JsonObject points(Account account, long now) {
        int point = 0;
        int expiring = 0;
        long next = 0;
        for (long[] grant : account.grants) {
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(grant[1] * 1000);
            end.set(end.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31, 23, 59, 59);
            long expiry = end.getTimeInMillis() / 1000;
            if (expiry <= now) {
                continue;
            }
            point += grant[0];
            if (next == 0 || expiry < next) {
                next = expiry;
                expiring = 0;
            }
            if (expiry == next) {
                expiring += grant[0];
            }
        }
        return json("statusCode", 200, "point", point, "expiredPoint", expiring, "expiredDate", next);
    }
}
