/*
 * Decides whether to show an update prompt and which kind. checkVersionRemote asks the server for
 * an update flag and falls back to checkVersion, which uses the cached flag, when there is no
 * answer or the status is not 200. Both paths hand the flag to handleUpdateFlag, which runs
 * UpdateRunnable on the UI thread; that runnable picks the optional or forced dialog built here. A
 * "-1" stored under the app's version name makes isUpdateAllowed false, and isUpdateExpired keeps
 * a per-version reminder timestamp.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.lib.valneria.App;
import com.lib.valneria.R;

import app.api.ApiClient;
import app.common.AppLogger;
import app.common.AppUtils;
import app.common.DebugLog;
import app.common.SequenceUtils;

import app.account.CloudAccount;

/**
 * 檢查更新
 */
public class UpdateChecker {

    /**
     * 是否需要更新
     */
    public static boolean isUpdateAllowed(Context context) {

        // The preference key is the version name itself, so a flag stored for one version does not
        // apply to the next one.
        String updateFlag = AppUtils.getString(context,
                AppUtils.getVersionName(context),
                "0");

        // Only a stored "-1" blocks updates; a missing value defaults to "0" and allows them.
        return updateFlag == null || !updateFlag.equalsIgnoreCase("-1");
    }

    /**
     * 處理更新需求
     */
    public static void handleUpdateFlag(final Activity activity, final String updateFlag) {
        activity.runOnUiThread(new UpdateRunnable(updateFlag, activity));
    }

    /**
     * 檢查更新
     */
    public static void checkVersion(final Activity activity) {

        // Cached flag saved by checkVersionRemote under the update-flag key; "0" when none is
        // saved.
        String updateFlag = AppUtils.getString(App.getInstance(),
                AppUtils.getUpdateFlagKey(),
                "0");

        try {
            // 是否需要更新
            if (!isUpdateAllowed(App.getInstance())) {
                return;
            }

            // handleUpdateFlag posts to the UI thread again; when this already runs there, both
            // steps run at once.
            activity.runOnUiThread(() -> handleUpdateFlag(activity, updateFlag));

        } catch (Exception ex) {
            AppLogger.write("checkVersion Exception : " + ex.getMessage());
        }
    }

    /**
     * 檢查更新
     */
    public static void checkVersionRemote(final Activity activity) {
        ApiClient.getInstance().fetchVersionInfo(jsonObject -> {

            // Without a usable answer the cached flag is used instead.
            if (jsonObject == null) {
                checkVersion(activity);
                return;
            }

            int statusCode = jsonObject.get("statusCode").getAsInt();
            if (statusCode != 200) {
                checkVersion(activity);
                return;
            }

            String updateFlag = jsonObject.get("isNeedUpdate").getAsString();

            if (!TextUtils.isEmpty(updateFlag)) {
                boolean needUpdate;
                // When updates are allowed, any non-empty flag counts, even "0"; the later
                // branches apply only when a "-1" is stored.
                if (isUpdateAllowed(App.getInstance())) {
                    needUpdate = true;
                } else if (updateFlag.equalsIgnoreCase("2")) {
                    needUpdate = true;
                } else if (updateFlag.equalsIgnoreCase("3") && CloudAccount.isLoggedIn(App.getInstance())) {
                    needUpdate = true;
                } else if (updateFlag.equalsIgnoreCase("4") && isUpdateExpired(App.getInstance())) {
                    needUpdate = true;
                } else {
                    // isUpdateExpired is checked before login, and it updates the reminder time as
                    // a side effect even when the login check then fails.
                    needUpdate = updateFlag.equalsIgnoreCase("5") && isUpdateExpired(App.getInstance()) && CloudAccount.isLoggedIn(App.getInstance());
                }

                if (needUpdate) {
                    // Cached so that checkVersion can reuse the flag when a later remote check
                    // fails.
                    AppUtils.putString(App.getInstance(), AppUtils.getUpdateFlagKey(), updateFlag);
                    handleUpdateFlag(activity, updateFlag);
                }

                AppLogger.write("checkVersion Success");
            } else {
                AppLogger.write("checkVersion isNeedUpdate Get Null");
            }
        });
    }

    /**
     * 距上次提醒是否已過期
     */
    public static boolean isUpdateExpired(Context context) {
        String keyUpdateHint = "key_update_hint_time" + AppUtils.getVersionName(context);
        long lastRemind = AppUtils.getLong(context, keyUpdateHint, 0L);

        // The first call stores the current time, yet the difference below is still measured from
        // 0.
        if (lastRemind == 0) {
            AppUtils.putLong(context, keyUpdateHint, System.currentTimeMillis());
        }

        long diffDate = SequenceUtils.timeSince(lastRemind);
        DebugLog.log("isUpdateExpire lastRemind:" + lastRemind);
        DebugLog.log("isUpdateExpire Now:" + System.currentTimeMillis());
        DebugLog.log("isUpdateExpire diffDate:" + diffDate);

        // A nonzero difference counts as expired and restarts the period from now, so the next
        // true needs another nonzero difference.
        if (diffDate == 0) {
            return false;
        } else {
            AppUtils.putLong(context, keyUpdateHint, System.currentTimeMillis());
            return true;
        }
    }

    /**
     * 顯示可選更新視窗
     */
    public static void showOptionalUpdate(Activity activity) {
        buildOptionalUpdateDialog(activity);
    }

    /**
     * 顯示強制更新視窗
     */
    public static void showForceUpdate(Activity activity) {
        buildForceUpdateDialog(activity);
    }

    /**
     * 建立可選更新對話方塊
     *
     * @param activity Activity
     */
    public static void buildOptionalUpdateDialog(Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        dialogBuilder.setTitle(R.string.title_new_version);
        dialogBuilder.setMessage(R.string.msg_new_version);
        dialogBuilder.setPositiveButton(R.string.btn_goto_now, new UpdateNowListener(activity));
        dialogBuilder.setNegativeButton(R.string.btn_pass, new SkipUpdateListener(activity));

        Dialog alertDialog = dialogBuilder.create();
        // The dialog is created either way but shown only while the activity is not finishing.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    public static void buildForceUpdateDialog(Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        dialogBuilder.setTitle(R.string.title_new_version);
        dialogBuilder.setMessage(R.string.msg_new_version_update);
        dialogBuilder.setPositiveButton(R.string.dlg_ok, new ForceUpdateListener(activity));
        // Cannot be dismissed with back or an outside tap; the single OK button is the only way
        // out.
        dialogBuilder.setCancelable(false);

        Dialog alertDialog = dialogBuilder.create();
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }
}
