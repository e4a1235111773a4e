/*
 * Holds the cloud account's local state and starts account actions from it. Credentials are kept
 * encrypted in app preferences, decrypted by getToken and getUserId, and judged by isLoggedIn and
 * isBoundToCloud. Instance methods use the stored context and a shared callback.
 * showSyncChoiceDialog stores the callback and hands the user's pick to LoginChoiceListener, which
 * either calls runSync directly or logs in first through login. saveCredentials and logout write
 * the state that every check here reads back, and setBindStatus keeps the in-memory flag and the
 * stored flag in step.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.cloud.CWCloudLoginAsync;

import app.api.ApiClient;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.SequenceUtils;
import app.util.CryptoHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 雲端帳號資訊
 */
public class CloudAccount {

    /**
     * Context used by every instance method to read preferences and to build tasks and dialogs.
     */
    public Context context = null;
    /**
     * Shared result callback, set by setCallback or showSyncChoiceDialog, and passed on to the
     * upload and download tasks.
     */
    public CloudCallback callback = null;

    /**
     * 建構子
     */
    public CloudAccount(Context context) {
        this.context = context;
    }

    /**
     * 執行同步設定
     *
     * @param cloudAccount 帳號物件
     * @param position     使用者選項
     */
    public static void runSync(CloudAccount cloudAccount, int position) {
        cloudAccount.performSync(position);
    }

    /**
     * 執行動作
     *
     * @param position 同步做法
     */
    public final void performSync(int position) {
        // The bundle carries the decrypted token and user id, so both are empty strings when
        // nothing is stored.
        Bundle bundle = new Bundle();
        bundle.putString("key_token", getToken(context));
        bundle.putString("key_userid", getUserId(context));
        // Position 0 uploads and 1 downloads, matching the item order in showSyncChoiceDialog; any
        // other value starts nothing.
        if (position == 0) {
            UploadTask asyncTask = new UploadTask(context, bundle);
            asyncTask.setCallback(callback);
            asyncTask.execute();
        }
        if (position == 1) {
            new DownloadTask(context, bundle, callback).execute();
        }
    }

    public void checkAutoBackup(Context mContext) {
        // The day count is passed through Math.abs below, so the order of the two times does not
        // matter; with an interval of 7, a last backup 8 days ago qualifies.
        long interval = SequenceUtils.daysBetween(System.currentTimeMillis(), main.lastBackupTime);
        // A zero interval turns auto backup off even when the enabled flag is set, and unbound
        // accounts are skipped.
        if (main.backupInterval != 0 && main.autoBackupEnabled && Math.abs(interval) >= main.backupInterval && isBoundToCloud(mContext)) {
            if (isLoggedIn(mContext)) {
                Bundle bundle = new Bundle();
                bundle.putString("key_token", getToken(mContext));
                bundle.putString("key_userid", getUserId(mContext));
                UploadTask asyncTask = new UploadTask(context, bundle);
                asyncTask.setCallback(callback);
                asyncTask.execute();
            } else {
                // Without stored credentials the backup cannot run yet, so a login in auto-backup
                // mode is started and AutoBackupCallback gets the result.
                login(CWCloudLoginAsync.EMode.AUTO_BACKUP, new AutoBackupCallback(this));
            }
        }
    }

    /**
     * 登入
     */
    public final boolean login(CWCloudLoginAsync.EMode mode, CloudCallback callback) {

        String email = AppUtils.getString(context, "keyCWC_email", "");
        // The password is stored encrypted with the app cipher key, unlike the email, which is
        // stored as plain text.
        String password = CryptoHelper.decrypt(AppUtils.getString(context, "keyCWC_pass", ""), AppUtils.getCipherKey(context));

        boolean isLogin = false;
        // When either value is missing, no request starts and false is returned; the callback is
        // then never called, so callers must handle false themselves.
        if (!AppUtils.isEmpty(email) && !AppUtils.isEmpty(password)) {
            new CWCloudLoginAsync(context, callback, mode).execute("https://cloud.example/api", email, password);
            isLogin = true;
        }
        return isLogin;
    }

    /**
     * 同步選擇對話方塊
     */
    public void showSyncChoiceDialog(final Activity activity,
                                     final CloudCallback callback) {
        // Returns quietly when DialogHelper reports that the activity cannot show a dialog, and
        // the callback is then not stored.
        if (!DialogHelper.canShowDialog(activity)) {
            return;
        }
        List<String> listToDisplay = new ArrayList<>();
        listToDisplay.add(context.getResources().getString(R.string.main_menu7_1));
        listToDisplay.add(context.getResources().getString(R.string.main_menu7_2));
        CharSequence[] menuLabels = listToDisplay.toArray(new String[listToDisplay.size()]);
        // Stored before the dialog opens so that a sync started later from LoginChoiceListener
        // passes this callback to its task.
        this.callback = callback;
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Item 0 is preselected; the listener receives the tapped index as the sync position.
        builder.setSingleChoiceItems(menuLabels, 0, new LoginChoiceListener(this, activity));
        builder.setTitle(context.getResources().getString(R.string.main_menu7_title));
        builder.setNegativeButton("Cancel", new CancelSyncListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 設定回呼
     *
     * @param callback CloudCallback
     */
    public void setCallback(CloudCallback callback) {
        this.callback = callback;
    }

    /**
     * 雲端同步帳戶資訊: brings the logged-in account's points, subscriptions and profile to this device, then
     * tells the callback.
     *
     * @param activity Activity
     */
    public void syncAccount(Activity activity) {
        // Logged-out users get no callback at all.
        if (!isLoggedIn(activity)) {
            return;
        }
        // The profile load starts when the sync answers, whatever that answer is; only the profile
        // result decides the success value sent to the callback.
        ApiClient.getInstance().syncUserData(result -> ApiClient.getInstance().loadProfile(me -> {
            if (callback != null) {
                callback.onResult(ApiClient.isOk(me), null);
            }
        }));
    }

    /**
     * @param context Context
     */
    public static String getToken(Context context) {
        // The token is stored encrypted; an empty stored value returns "" without any decryption.
        String token = AppUtils.getString(context, "key_token", "");
        if (AppUtils.isEmpty(token)) {
            return "";
        }
        return CryptoHelper.decrypt(token, AppUtils.getCipherKey(context));
    }

    /**
     * @param context Context
     */
    public static String getUserId(Context context) {
        // Same scheme as getToken: encrypted in storage, and "" when nothing is stored.
        String userId = AppUtils.getString(context, "key_userid", "");
        if (AppUtils.isEmpty(userId)) {
            return "";
        }
        return CryptoHelper.decrypt(userId, AppUtils.getCipherKey(context));
    }

    /**
     * 回傳使用者的Email
     *
     * @param context Context
     */
    public static String getEmail(Context context) {
        String email = AppUtils.getString(context, "keyCWC_email", "");
        // An empty stored email comes back as "".
        if (!AppUtils.isEmpty(email)) {
            return email;
        }
        return "";
    }

    /**
     * 取得使用者點數
     *
     * @param context Context
     */
    public static int getPoint(Context context) {
        return AppUtils.getInt(context, "Pref_Point", 0);
    }

    /**
     * 取得使用者頭像網址
     *
     * @param context Context
     */
    public static String getAvatarUrl(Context context) {
        return AppUtils.getString(context, "key_user_avatar", "");
    }

    /**
     * 回傳使用者名稱
     *
     * @param context Context
     */
    public static String getDisplayName(Context context) {
        String username = AppUtils.getString(context, "key_user_name", "");
        String email = AppUtils.getString(context, "keyCWC_email", "");
        if (!AppUtils.isEmpty(username)) {
            // 回傳使用者名稱
            return username;
        } else if (!AppUtils.isEmpty(email)) {
            // 回傳Email帳號
            return email.split("@")[0];
        } else {
            return "";
        }
    }

    /**
     * 回傳使用者到期日時間字串
     *
     * @param context Context
     */
    public static String getExpiredDateText(Context context) {
        // The stored expiry is in seconds, so it is multiplied by 1000 to get milliseconds; an
        // unset value of 0 formats the epoch instant.
        long expireMills = AppUtils.getLong(context, "Pref_Expired_Date", 0L) * 1000L;
        Date now = new Date();
        now.setTime(expireMills);
        return SequenceUtils.format(now, "yyyy年MM月dd日到期");
    }

    /**
     * 回傳使用者到期點數
     *
     * @param context Context
     */
    public static int getExpiredPoint(Context context) {
        return AppUtils.getInt(context, "Pref_Expired_Point", 0);
    }

    /**
     * 是否已登入
     *
     * @param context Context
     */
    public static boolean isLoggedIn(Context context) {
        String token = getToken(context);
        String userId = getUserId(context);
        // Both the decrypted token and the decrypted user id must be non-empty; either one alone
        // does not count as logged in.
        return !AppUtils.isEmpty(token) && !AppUtils.isEmpty(userId);
    }

    /**
     * 是否為綁定
     *
     * @param context Context
     */
    public static boolean isBoundToCloud(Context context) {
        return AppUtils.getBoolean(context, "keySuccessBindCWCloud", false);
    }

    /**
     * 登出並設為訪客模式
     *
     * @param context Context
     */
    public static void logout(Context context) {
        // Clears the bind flag in memory and in storage, then the email, password, credentials,
        // profile name, avatar and points; the expiry date and expiry points stay as stored.
        setBindStatus(context, false);

        AppUtils.putString(context, "keyCWC_email", "");
        AppUtils.putString(context, "keyCWC_pass", "");

        AppUtils.putString(context, "key_token", "");
        AppUtils.putString(context, "key_userid", "");
        AppUtils.putString(context, "key_user_name", "");
        AppUtils.putString(context, "key_user_avatar", "");
        AppUtils.putInt(context, "Pref_Point", 0);
    }

    /**
     * 設定綁定狀態
     *
     * @param context Context
     * @param bound   是否為已綁定
     */
    public static void setBindStatus(Context context, boolean bound) {
        // Static flag kept equal to the stored preference so that code reading either one sees the
        // same state.
        main.cloudBound = bound;
        AppUtils.putBoolean(context, "keySuccessBindCWCloud", bound);
    }

    /**
     * 儲存登入憑證
     *
     * @param context Context
     * @param token   Token
     * @param userId  UserId
     */
    public static void saveCredentials(Context context, String token, String userId) {
        // Both values are encrypted with the app cipher key, which is what getToken and getUserId
        // decrypt; saving them also marks the account as bound.
        AppUtils.putString(context, "key_token", CryptoHelper.encrypt(token, AppUtils.getCipherKey(context)));
        AppUtils.putString(context, "key_userid", CryptoHelper.encrypt(userId, AppUtils.getCipherKey(context)));
        setBindStatus(context, true);
    }

    /**
     * 登入
     *
     * @param account  account
     * @param mode     mode
     * @param callback CloudCallback
     */
    public static boolean loginWith(CloudAccount account, CWCloudLoginAsync.EMode mode, CloudCallback callback) {
        return account.login(mode, callback);
    }

    /**
     * 雲端 API 網址
     */
    public static String getApiUrl() {
        // The same fixed endpoint is returned whether or not the socket factory call throws; an
        // exception is only printed.
        try {
            SSLSocketFactory
                    .getSocketFactory()
                    .setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return "https://cloud.example/api";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "https://cloud.example/api";
    }


}
