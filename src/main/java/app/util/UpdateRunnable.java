/*
 * Runs on the UI thread to act on one update flag. It stores the flag under the app's version
 * name, which isUpdateAllowed reads later, and then shows the optional or forced dialog from
 * UpdateChecker. Flag "3" forces only logged-in users, "5" prompts only logged-in users, and "0"
 * or unknown values show nothing.
 */
package app.util;

import android.app.Activity;

import app.common.AppUtils;
import app.common.DebugLog;

import app.account.CloudAccount;

public final class UpdateRunnable implements Runnable {

    public final String updateFlag;
    public final Activity activity;

    public UpdateRunnable(String updateFlag, Activity activity) {
        this.updateFlag = updateFlag;
        this.activity = activity;
    }

    @Override
    public void run() {

        // A null or empty flag is only logged and not stored, so the flag stored earlier for this
        // version stays.
        if (updateFlag == null || AppUtils.isEmpty(updateFlag)) {
            DebugLog.log("checkVersion isNeedUpdate Get Null");
            return;
        }

        // Every non-empty flag is stored, including unknown ones; a stored "-1" makes
        // UpdateChecker.isUpdateAllowed return false afterwards.
        AppUtils.putString(activity,
                AppUtils.getVersionName(activity),
                updateFlag);

        if (updateFlag.equalsIgnoreCase("0")) {
            // 無須更新
        } else if (updateFlag.equalsIgnoreCase("1")) {
            // 推薦版更新
            UpdateChecker.showOptionalUpdate(activity);
        } else if (updateFlag.equalsIgnoreCase("2")) {
            // 強制版更新
            UpdateChecker.showForceUpdate(activity);
        } else if (updateFlag.equalsIgnoreCase("3")) {
            // 強制版登入者更新
            if (!CloudAccount.isLoggedIn(activity)) {
                // Logged-out users get the dismissable dialog, and logged-in users get the forced
                // one.
                UpdateChecker.showOptionalUpdate(activity);
            } else {
                UpdateChecker.showForceUpdate(activity);
            }
        } else if (updateFlag.equalsIgnoreCase("4")) {
            // 推薦版定期更新
            UpdateChecker.showOptionalUpdate(activity);
        } else if (updateFlag.equalsIgnoreCase("5")) {
            // 推薦版登入者定期更新
            if (CloudAccount.isLoggedIn(activity)) {
                // Logged-out users see nothing for flag "5".
                UpdateChecker.showOptionalUpdate(activity);
            }
        }
    }
}
