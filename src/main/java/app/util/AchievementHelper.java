/*
 * Reports achievements to the server and retries failed reports from a queue stored in preferences
 * as one comma-separated string. enqueueAchievement appends ids, getQueue splits them, and
 * removeFromQueue writes the list back without one id. resendBonusQueue sends each queued id and
 * removes it on a 200 or 403 answer. The static syncing flag stops a second resend pass from
 * starting while answers are still outstanding. Every entry point needs a stored token.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import valneria.helper.topsnackbar.TSnackbar;

import app.api.ApiClient;
import app.common.AppUtils;
import app.common.DebugLog;

import app.account.CloudAccount;

import java.util.ArrayList;
import java.util.Arrays;

public class AchievementHelper {

    /**
     * True while a resend pass still has answers outstanding; read and set by resendBonusQueue.
     */
    public static boolean syncing;

    /**
     * 成就檢查
     *
     * @param activity      Activity
     * @param achievementId String 成就代號
     */
    public static void checkAchievement(final Activity activity, final String achievementId) {
        String authToken = CloudAccount.getToken(activity);
        // Nothing is sent without a token or when achievements are disabled in AchievementConfig.
        if (AppUtils.isEmpty(authToken) || !AchievementConfig.isEnabled()) {
            return;
        }
        ApiClient.getInstance().sendAchievement(achievementId, token -> {
            // Only a "200" answer shows the snackbar; other answers are ignored here and are not
            // queued.
            if (token.equalsIgnoreCase("200")) {
                showSnackbar(activity, "");
            }
        });
    }

    /**
     * 顯示 Snackbar
     */
    public static void showSnackbar(final Activity activity, final String message) {
        if (activity == null) {
            return;
        }
        // Attached to the activity's content view with the top-icon style; the 0 is passed through
        // to TSnackbar as its duration argument.
        final TSnackbar snackbar = TSnackbar.make(activity.findViewById(android.R.id.content),
                TSnackbar.ShowStyle.TopIcon,
                message,
                0);
        View snackbarView = snackbar.getView();
        snackbar.show();
        snackbarView.setOnClickListener(new SnackbarClickListener(snackbar, activity));
    }

    /**
     * 重送獎勵
     *
     * @param mContext Context
     */
    public static synchronized void resendBonusQueue(final Context mContext) {

        final String authToken = CloudAccount.getToken(mContext);

        // A pass already in progress wins; this call returns without sending anything.
        if (syncing) {
            return;
        }

        if (AppUtils.isEmpty(authToken)) {
            return;
        }

        syncing = true;
        // An empty stored queue still splits into one empty string, which the loop skips, so the
        // count goes 1 to 0 below and syncing ends false.
        ArrayList<String> achievementQueue = getQueue(mContext);
        // The flag is cleared when the last answer has come.
        final int[] pending = {1};

        // Each non-empty id raises the count; for "a,,b" the count goes from 1 to 3, and each
        // answer lowers it, as does the step after the loop.
        for (int i = 0; i < achievementQueue.size(); i++) {
            final String achievementId = achievementQueue.get(i);
            if (achievementId.isEmpty()) {
                continue;
            }
            pending[0]++;
            ApiClient.getInstance().sendAchievement(achievementId, token -> {
                // The count starts at 1 so that answers arriving before the loop ends cannot clear
                // the flag while requests are still being sent.
                syncing = --pending[0] > 0;
                int status = Integer.valueOf(token);
                if (status == 200) {
                    DebugLog.log("AchievementHelper", "resend bonus Success");
                    Intent intent = new Intent("com.lib.valneria.ACHIEVEMENT");
                    intent.setPackage(mContext.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("access_token", authToken);
                    bundle.putString("msg", "");
                    intent.putExtras(bundle);
                    mContext.sendBroadcast(intent);
                    DebugLog.log("AchievementHelper", "sendBroadcast" + bundle.getString("msg"));
                    removeFromQueue(mContext, achievementId);
                } else if (status == 403) {
                    removeFromQueue(mContext, achievementId);
                }
            });
        } // for

        // Removes the starting 1; syncing stays true until the last outstanding answer has lowered
        // the count to 0.
        syncing = --pending[0] > 0;
    }

    /**
     * 加入獎勵 Queue
     *
     * @param mContext      Context
     * @param achievementId String 事件代號
     */
    public static void enqueueAchievement(Context mContext, String achievementId) {

        String authToken = CloudAccount.getToken(mContext);
        // Ids are queued only when there is a token and achievements are enabled; duplicates are
        // kept.
        if (AppUtils.isEmpty(authToken) || !AchievementConfig.isEnabled()) {
            return;
        }

        String achievementQueue = AppUtils.getString(mContext, "achievement_queue", "");

        if (!achievementQueue.isEmpty()) {
            achievementQueue += "," + achievementId;
        } else {
            achievementQueue = achievementId;
        }
        AppUtils.putString(mContext, "achievement_queue", achievementQueue);
    }

    /**
     * 從佇列移除
     *
     * @param mContext      Context
     * @param achievementId String
     */
    public static void removeFromQueue(Context mContext, String achievementId) {
        ArrayList<String> bonusQueue = getQueue(mContext);
        StringBuilder sB = new StringBuilder();
        // 從佇列移除已送出的資料
        bonusQueue.remove(achievementId);
        for (int i = 0; i < bonusQueue.size(); i++) {
            if (i != 0) {
                sB.append(",");
            }
            sB.append(bonusQueue.get(i));
        }
        // 儲存更新後的事件清單
        AppUtils.putString(mContext, "achievement_queue", sB.toString());
    }

    /**
     * 從 SharedPreference 取得事件名稱並加入 Stack
     *
     * @param mContext Context
     */
    public static ArrayList<String> getQueue(Context mContext) {
        String achievementQueue = AppUtils.getString(mContext, "achievement_queue", "");
        // String.split drops trailing empty strings, so "a,b," gives two entries, but empty
        // entries in the middle are kept.
        return new ArrayList<>(Arrays.asList(achievementQueue.split(",")));
    }
}
