package app.api;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lib.valneria.App;

import valneria.helper.MemberHelper;
import valneria.helper.badge.NewBadgeManager;

import app.account.CloudAccount;
import app.callback.ResultCallback;
import app.common.AppLogger;
import app.common.AppUtils;
import app.model.einvoice.EInvoiceRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;

/**
 * 雲端 API: the app's cloud server (JSON with statusCode) and the e-invoice carrier service (JSON with code/msg).
 * Requests run on a background thread; every callback runs on the main thread.
 */
public class ApiClient {

    /** Preference keys of the two base URLs; the hosts the code names are the defaults. */
    public static final String KEY_API_URL = "keyApiUrl";
    public static final String KEY_EINVOICE_URL = "keyEInvoiceUrl";
    public static final String DEFAULT_EINVOICE_URL = "https://einvoice.example/invServ";

    public static final String JSON = "application/json; charset=utf-8";
    public static final String FORM = "application/x-www-form-urlencoded";

    public static ApiClient instance = new ApiClient();

    /** Calls whose answer has not yet been posted to the main thread. */
    public static final AtomicInteger pending = new AtomicInteger();

    public final ExecutorService executor = Executors.newCachedThreadPool(work -> {
        Thread thread = new Thread(work, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });

    public static ApiClient getInstance() {
        return instance;
    }

    /** True when no call is waiting for its answer (its callback may still wait in the main looper). */
    public static boolean isIdle() {
        return pending.get() == 0;
    }

    public static Context context() {
        return App.getInstance();
    }

    public static String getCloudUrl() {
        return AppUtils.getString(context(), KEY_API_URL, CloudAccount.getApiUrl());
    }

    public static String getEInvoiceUrl() {
        return AppUtils.getString(context(), KEY_EINVOICE_URL, DEFAULT_EINVOICE_URL);
    }

    // Accounts ========================================================================================

    /** onSuccess gets {statusCode, id (token), userId}; onError the server's {"error":{"message"}} or null. */
    public void login(String email, String password, ResultCallback<JsonObject> onSuccess, ResultCallback<Object> onError) {
        cloud("POST", "/users/login", body("email", email, "password", password), either(onSuccess, onError));
    }

    /** The provider, e-mail and name are those LoginActivity stores just before (key_user_login_type, keyCWC_email, key_user_name). */
    public void socialLogin(String token, String secondToken, ResultCallback<JsonObject> onSuccess, ResultCallback<Object> onError) {
        Context c = context();
        cloud("POST", "/users/social", body("provider", AppUtils.getString(c, "key_user_login_type", ""),
                "email", AppUtils.getString(c, "keyCWC_email", ""), "name", AppUtils.getString(c, "key_user_name", ""),
                "token", token, "secondToken", secondToken), either(onSuccess, onError));
    }

    /** The callback gets the server's answer ({statusCode:200, id, userId} or {statusCode, message}), or null offline. */
    public void register(String email, String password, String mobileCode, String verifyCode, String appVersion, ResultCallback<JsonObject> callback) {
        cloud("POST", "/users/register", body("email", email, "password", password, "mobileCode", mobileCode,
                "verifyCode", verifyCode, "appVersion", appVersion), callback);
    }

    /** Stores the account's name and avatar (key_user_name, key_user_avatar); the callback always runs. */
    public void loadProfile(ResultCallback<JsonObject> callback) {
        cloud("GET", "/users/me", null, json -> {
            if (isOk(json)) {
                AppUtils.putString(context(), "key_user_name", text(json, "name"));
                AppUtils.putString(context(), "key_user_avatar", text(json, "avatar"));
            }
            callback.onResult(json);
        });
    }

    /** Brings the account's points and subscriptions to this device. */
    public void syncUserData(ResultCallback<Boolean> callback) {
        fetchPoints(points -> fetchMemberState(callback));
    }

    /** Stores Pref_Point, Pref_Expired_Point and Pref_Expired_Date (seconds); the callback always runs. */
    public void fetchPoints(ResultCallback<JsonObject> callback) {
        cloud("GET", "/points", null, json -> {
            if (isOk(json)) {
                AppUtils.putInt(context(), "Pref_Point", json.get("point").getAsInt());
                AppUtils.putInt(context(), "Pref_Expired_Point", json.get("expiredPoint").getAsInt());
                AppUtils.putLong(context(), "Pref_Expired_Date", json.get("expiredDate").getAsLong());
            }
            callback.onResult(json);
        });
    }

    /** Merges the server's badge counts through NewBadgeManager.updateBadgesFromJson. */
    public void fetchNewBadge(ResultCallback<JsonObject> callback) {
        cloud("GET", "/badges", null, json -> {
            if (json != null) {
                NewBadgeManager.updateBadgesFromJson(context(), json);
            }
            callback.onResult(json);
        });
    }

    /** Stores the banner entry as JSON under ad_banner ("" when there is none). */
    public void fetchBanner(ResultCallback<JsonObject> callback) {
        fetchAdData("banner", callback);
    }

    /** Stores the notice (最新公告) entry under ad_notice. */
    public void fetchNotice(ResultCallback<JsonObject> callback) {
        fetchAdData("notice", callback);
    }

    /** Stores the native ad under ad_native and the text toast ad under ad_toast. */
    public void fetchAd(ResultCallback<JsonObject> callback) {
        fetchAdData("native", json -> fetchAdData("toast", callback));
    }

    public void fetchAdData(String kind, ResultCallback<JsonObject> callback) {
        cloud("GET", "/ads?kind=" + kind, null, json -> {
            if (isOk(json)) {
                JsonElement data = json.get("data");
                AppUtils.putString(context(), "ad_" + kind, data != null && data.isJsonObject() ? data.toString() : "");
            }
            callback.onResult(json);
        });
    }

    /** Stores the account's subscriptions through MemberHelper.saveSubscribeData; the callback gets whether they were stored. */
    public void fetchMemberState(ResultCallback<Boolean> callback) {
        cloud("GET", "/member/state", null,
                json -> callback.onResult(json != null && MemberHelper.saveSubscribeData(context(), json.toString())));
    }

    public void fetchVipStatus(ResultCallback<Boolean> callback) {
        fetchMemberState(callback);
    }

    /** onSuccess gets {statusCode:200, message, serialId, expireTime}; onError the server's {statusCode, message} or null. */
    public void redeemCoupon(String code, ResultCallback<JsonObject> onSuccess, ResultCallback<JsonObject> onError) {
        cloud("POST", "/coupons/redeem", body("code", code), either(onSuccess, onError));
    }

    /** The callback gets {statusCode, isNeedUpdate "0".."5", latestVersion}, or null offline. */
    public void fetchVersionInfo(ResultCallback<JsonObject> callback) {
        cloud("GET", "/version?os=android&version=" + Uri.encode(AppUtils.getVersionName(context())), null, callback);
    }

    /** The callback gets the status as text: "200" granted, "403" already granted, "-1" when there is no answer. */
    public void sendAchievement(String achievementId, ResultCallback<String> callback) {
        cloud("POST", "/achievements/" + Uri.encode(achievementId), null,
                json -> callback.onResult(json != null && json.has("statusCode") ? json.get("statusCode").getAsString() : "-1"));
    }

    /** Stores the achievement list (a JSON array) under achievement_content; the callback always runs. */
    public void fetchAchievements(ResultCallback<JsonObject> callback) {
        cloud("GET", "/achievements", null, json -> {
            if (isOk(json)) {
                AppUtils.putString(context(), "achievement_content", json.get("achievements").toString());
            }
            callback.onResult(json);
        });
    }

    public void updatePushToken(String pushToken) {
        cloud("POST", "/push-token", body("token", pushToken, "os", "android"),
                json -> AppLogger.log("updatePushToken: " + (isOk(json) ? "ok" : json)));
    }

    /** A scanned invoice (its QR text); the callback gets {statusCode:200, point} or null. */
    public void postInvoice(String rawData, ResultCallback<JsonObject> callback) {
        cloud("POST", "/invoices/scan", body("raw", rawData), json -> callback.onResult(isOk(json) ? json : null));
    }

    /** A synced e-invoice; the callback gets {statusCode:200, point} or null. */
    public void uploadInvoice(EInvoiceRecord record, ResultCallback<JsonObject> callback) {
        cloud("POST", "/invoices", new Gson().toJsonTree(record).getAsJsonObject(), json -> callback.onResult(isOk(json) ? json : null));
    }

    /** Winning numbers of a two-month period "yyyMM" (ROC year, even month): {statusCode, period, superPrizeNo, spcPrizeNo, firstPrizeNo[], sixthPrizeNo[]}. */
    public void fetchWinningNumbers(String period, ResultCallback<JsonObject> callback) {
        cloud("GET", "/invoice/prize?period=" + Uri.encode(period), null, callback);
    }

    /** Uploads the database file as the account's backup; the callback gets {statusCode, message} or null. */
    public void uploadBackup(String token, File file, ResultCallback<JsonObject> callback) {
        String url = getCloudUrl() + "/backup";
        send(() -> request("PUT", url, token, "application/octet-stream", readFile(file), null), callback, null);
    }

    /** Writes the account's backup into file; the callback gets {statusCode:200} then, else {statusCode, message} or null. */
    public void downloadBackup(String token, File file, ResultCallback<JsonObject> callback) {
        String url = getCloudUrl() + "/backup";
        send(() -> request("GET", url, token, null, null, file), callback, null);
    }

    // Mobile barcode =================================================================================

    /** The callback gets the server's answer with statusCode (200 applied, 402 already applied, 403/406 refused), or null offline. */
    public void applyMobileBarcode(String phone, String email, ResultCallback<JsonObject> callback) {
        cloud("POST", "/barcode/apply", body("phone", phone, "email", email), callback);
    }

    /** onSuccess gets {statusCode:200, barcode}; onError {statusCode, message} or null. */
    public void bindMobileBarcode(String mobile, String verifyCode, ResultCallback<JsonObject> onSuccess, ResultCallback<JsonObject> onError) {
        cloud("POST", "/barcode/bind", body("phone", mobile, "verifyCode", verifyCode), either(onSuccess, onError));
    }

    /** onResult gets any answer with statusCode (200 when barcode and verify code match); onError gets null offline. */
    public void verifyCarrier(String cardNo, String cardEncrypt, ResultCallback<JsonObject> onResult, ResultCallback<JsonObject> onError) {
        cloud("POST", "/barcode/verify", body("barcode", cardNo, "verifyCode", cardEncrypt), json -> {
            if (json != null) {
                onResult.onResult(json);
            } else {
                onError.onResult(null);
            }
        });
    }

    /** carrierInvChk: onResult gets {code, msg, details[]} (null for an empty answer); onError the failure when unreachable. */
    public void queryInvoiceList(HashMap<String, String> params, ResultCallback<JsonObject> onResult, ResultCallback<Exception> onError) {
        String url = getEInvoiceUrl();
        send(() -> request("POST", url, null, FORM, form(params), null), onResult, onError);
    }

    /** carrierInvDetail, requested when subscribed (on the subscriber's thread); an unreachable service ends it with an error. */
    public Observable<JsonObject> queryInvoiceDetail(HashMap<String, String> params) {
        String url = getEInvoiceUrl();
        return Observable.fromCallable(() -> {
            JsonObject json = request("POST", url, null, FORM, form(params), null);
            if (json == null) {
                throw new IOException("empty answer");
            }
            return json;
        });
    }

    // HTTP ===========================================================================================

    public void cloud(String method, String path, JsonObject body, ResultCallback<JsonObject> callback) {
        String url = getCloudUrl() + path;
        String token = CloudAccount.getToken(context());
        byte[] data = body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
        send(() -> request(method, url, token, JSON, data, null), callback, null);
    }

    /** Runs work in the background; its answer (or null on failure, or the failure to onError when given) goes to the main thread. */
    public void send(Callable<JsonObject> work, ResultCallback<JsonObject> onResult, ResultCallback<Exception> onError) {
        pending.incrementAndGet();
        executor.execute(() -> {
            JsonObject json = null;
            Exception failure = null;
            try {
                json = work.call();
            } catch (Exception ex) {
                failure = ex;
            }
            final JsonObject result = json;
            final Exception error = failure;
            AppUtils.runOnMainThread(() -> {
                if (error != null && onError != null) {
                    onError.onResult(error);
                } else {
                    onResult.onResult(result);
                }
            });
            pending.decrementAndGet();
        });
    }

    /**
     * One exchange: the answer's JSON object, or null when it is empty or no JSON object. A 200 answer that is not
     * JSON is written into saveTo when given. Throws when the server can't be reached.
     */
    public static JsonObject request(String method, String url, String token, String type, byte[] body, File saveTo) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method);
        if (!AppUtils.isEmpty(token)) {
            conn.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            if (saveTo != null && code == 200 && !String.valueOf(conn.getContentType()).startsWith("application/json")) {
                try (OutputStream out = new FileOutputStream(saveTo)) {
                    copy(stream, out);
                }
                return body("statusCode", "200");
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            copy(stream, text);
            JsonElement json = JsonParser.parseString(text.toString("UTF-8"));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    public static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toByteArray();
    }

    public static byte[] form(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
    }

    /** A JSON object of key/value pairs. */
    public static JsonObject body(String... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            json.addProperty(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    /** A 200 answer goes to onSuccess; any other answer, or null when there is none, to onError. */
    public static ResultCallback<JsonObject> either(ResultCallback<JsonObject> onSuccess, ResultCallback<? super JsonObject> onError) {
        return json -> {
            if (isOk(json)) {
                onSuccess.onResult(json);
            } else {
                onError.onResult(json);
            }
        };
    }

    public static boolean isOk(JsonObject json) {
        return json != null && json.has("statusCode") && json.get("statusCode").getAsInt() == 200;
    }

    public static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
