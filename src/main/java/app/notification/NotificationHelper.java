/*
 * Turns taps on push notifications into screen changes. handleNotificationIntent reads the push
 * extras from an activity's intent, may ask for confirmation in a dialog, then passes the url_v2
 * value to dispatchPushAction. That method maps fixed keywords to the pay center, prize recheck,
 * store or news screens. It maps prefixed values to a store suffix, an external link or the in-app
 * web view, and logs the chosen action as an event. registerFcmToken fetches the Firebase instance
 * token asynchronously and sends it to the API client.
 */
package app.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;

import valneria.helper.badge.NewBadgeManager;
import valneria.viewcontroller.AchieveStoreActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.NewsWebActivity;
import valneria.viewcontroller.WebViewController;

import app.api.ApiClient;
import app.util.UrlHelper;
import app.account.CloudAccount;
import app.util.tracking.ToastHelper;
import app.invoice.PrizeRecheckHelper;
import app.common.AppLogger;
import app.common.AppUtils;
import app.common.DialogHelper;

public class NotificationHelper {


    /**
     * 檢查推播Activity指定的Callback Intent
     */
    public static void handleNotificationIntent(final Activity current, Intent intent) {
        if (intent != null) {
            final Bundle extras;
            extras = intent.getExtras();
            // Clearing the activity's intent means a later call that passes getIntent() gets null
            // and does nothing, so one tap is not acted on twice.
            current.setIntent(null);

            // Only pushes that carry a url_v2 value are acted on, and extras without it are
            // ignored.
            if (extras != null && extras.containsKey("url_v2")) {
                ToastHelper.logEvent(current, "點擊推播：" + extras.getString("title"));

                // The confirm dialog needs both the alert title and the alert message, while its
                // button labels may be absent. The action runs only after the user confirms, and a
                // cancel is only logged.
                if (extras.containsKey("alert_msg_v2") && extras.containsKey("alert_title_v2")) {
                    DialogHelper.showConfirm(current, extras.getString("alert_title_v2"),
                            extras.getString("alert_msg_v2"),
                            extras.getString("alert_confirm_v2"),
                            extras.getString("alert_cancel_v2"),
                            (boolean confirm) -> {
                                if (confirm) {
                                    ToastHelper.logEvent(current, "推播Alert 確認：" + extras.getString("alert_title_v2"));
                                    dispatchPushAction(current, extras.getString("url_v2", ""), extras.getString("webview_title", ""), "notification");
                                } else {
                                    ToastHelper.logEvent(current, "推播Alert 取消：" + extras.getString("alert_title_v2"));
                                }
                            });
                } else {
                    dispatchPushAction(current, extras.getString("url_v2"), extras.getString("webview_title", ""), "notification");
                }
            }
        }
    }

    /**
     * Request code 700 is shared with the two store screens, so a result handler cannot tell these
     * three apart by request code.
     */
    public static void openNewsWeb(Activity current) {
        Intent intent = new Intent();
        intent.setClass(current, NewsWebActivity.class);
        current.startActivityForResult(intent, 700);
    }

    /**
     * The badge is marked read and the click is logged before the login check, so both happen even
     * when the user is sent to log in. With no stored token, the login screen opens for result
     * with request code 9002. Otherwise the pay page opens in the web view in PayCenter mode, with
     * the agent appended to its URL.
     */
    public static void openPayCenter(Activity current) {
        NewBadgeManager.markBadgeRead(current, NewBadgeManager.NewBadgeMode.PayCenter);
        ToastHelper.logEvent(current, "選單-繳費中心");
        if (AppUtils.isEmpty(CloudAccount.getToken(current))) {
            AppUtils.showToast(current, "請先登入後才可使用繳費功能～");
            Intent intent = new Intent();
            intent.setClass(current, LoginActivity.class);
            current.startActivityForResult(intent, 9002);
        } else {
            Intent intent = new Intent();
            intent.setClass(current, WebViewController.class);
            intent.putExtra("KEYS_URL", UrlHelper.appendAgent(current, "https://www.service.example/pay"));
            intent.putExtra("KEYS_MODE", WebViewController.WebMode.PayCenter);
            current.startActivity(intent);
        }
    }

    /**
     * Fetching the token is asynchronous. The try/catch covers only setting up the request, not
     * the listener, which runs later. A failed task is logged and nothing is sent. On success the
     * token goes to the API client.
     */
    public static void registerFcmToken() {
        try {
            FirebaseInstanceId.getInstance()
                    .getInstanceId()
                    .addOnCompleteListener((task) -> {

                        if (!task.isSuccessful()) {
                            AppLogger.warn("FCMHelper", "getInstanceId failed", task.getException());
                            return;
                        }
                        String token = task.getResult().getToken();
                        AppLogger.debug("FCMHelper", "FCM Token: " + token);
                        ApiClient.getInstance().updatePushToken(token);
                    });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("FCMHelper", "FCM Token Error : " + e.getMessage());
        }
    }

    /**
     * Notification 推播點擊的動作
     */
    public static void dispatchPushAction(Activity current, String value, String title, String eventId) {
        // Runs in two stages. A fixed keyword is first mapped to an index from 0 to 3, and
        // anything else stays at -1 and falls to prefix matching. A value that matches no keyword
        // or prefix leaves action empty, opens nothing, and is still logged.
        String action="";
        int keyValue = -1;
        switch (value) {
            case "pay":
                keyValue = 0;
                break;
            case "prize":
                keyValue = 1;
                break;
            case "market":
                keyValue = 2;
                break;
            case "news":
                keyValue = 3;
                break;
            default:
                break;
        }
        switch (keyValue) {
            case 0:
                openPayCenter(current);
                action = "繳費中心";
                break;
            case 1:
                new PrizeRecheckHelper().start(current);
                action = "重新對獎";
                break;
            case 2:
                openAchieveStore(current);
                action = "前往商城";
                break;
            case 3:
                openNewsWeb(current);
                action = "前往理財區";
                break;
            default:
                if (value.startsWith("market::")) {
                    String shopValue = value.substring(8);
                    action = "前往商城 -> " + shopValue;
                    openMarketStore(current, shopValue);
                } else if (value.startsWith("external::")) {
                    String url = value.substring(10);
                    action = "外部連結 -> " + url;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlHelper.appendAgent(current, url)));
                    // When the app cannot start another screen right away, the intent is handed to
                    // a prompt dialog callback rather than started here.
                    if (AppUtils.canStartDirectly(current)) {
                        try {
                            current.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showPrompt(current, false, new ExternalLinkCallback(current, intent));
                    }
                } else if (value.startsWith("http")) {
                    action = "前往WebView -> " + value;

                    Intent intent = new Intent();
                    intent.setClass(current, WebViewController.class);
                    intent.putExtra("KEYS_URL", value);
                    intent.putExtra("KEYS_TITLE", title);
                    if (AppUtils.canStartDirectly(current)) {
                        try {
                            current.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else {
                        DialogHelper.showPrompt(current, false, new WebViewCallback(current, intent));
                    }
                }
                break;
        }

        ToastHelper.logEvent(current, "透過推播 : " + action);

    }

    /**
     * Opens the store in view mode 0. openMarketStore uses the same screen and mode and also
     * passes the shop suffix.
     */
    public static void openAchieveStore(Activity current) {
        Intent intent = new Intent();
        intent.setClass(current, AchieveStoreActivity.class);
        intent.putExtra("viewMode", 0);
        current.startActivityForResult(intent, 700);
    }

    public static void openMarketStore(Activity current, String value) {
        Intent intent = new Intent();
        intent.setClass(current, AchieveStoreActivity.class);
        intent.putExtra("viewMode", 0);
        intent.putExtra("market_suffix", value);
        current.startActivityForResult(intent, 700);
    }



}
