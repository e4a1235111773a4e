/*
 * Shows a message from a broadcast as a snackbar on the stored activity, but only when the
 * broadcast's access token matches the token stored for the signed-in cloud account.
 */
package app.achievement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.AchievementHelper;
import app.account.CloudAccount;
import app.common.DebugLog;

public class AchievementReceiver extends BroadcastReceiver {

    public Activity activity;

    public AchievementReceiver(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String accessToken = bundle.getString("access_token");
        DebugLog.log("AchievementReceiver", "onReceive");
        // A broadcast whose token differs from the stored one is dropped without any message.
        if (CloudAccount.getToken(context).equals(accessToken)) {
            String msg = bundle.getString("msg");
            // show snackbar
            AchievementHelper.showSnackbar(activity, msg);
        }
    }
}
