/*
 * Handles a tap in the sync-choice dialog built by CloudAccount. It closes the dialog, then syncs
 * at once for a bound and logged-in account, logs in first for a bound account without credentials
 * (passing the tapped position along to LoginSyncCallback), or opens LoginActivity when no cloud
 * account is bound.
 */
package app.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import valneria.helper.cloud.CWCloudLoginAsync;
import valneria.viewcontroller.LoginActivity;

/**
 * 登入流程中的選擇選單
 */
public class LoginChoiceListener implements DialogInterface.OnClickListener {

    public final CloudAccount account;
    public final Activity activity;

    public LoginChoiceListener(CloudAccount account, Activity activity) {
        this.account = account;
        this.activity = activity;
    }

    /**
     * The position is the tapped item's index: 0 uploads and 1 downloads in
     * CloudAccount.performSync.
     */
    @Override
    public void onClick(DialogInterface dialog,
                        final int position) {
        dialog.cancel();

        if (CloudAccount.isBoundToCloud(activity)) {
            if (CloudAccount.isLoggedIn(activity)) {
                CloudAccount.runSync(account, position);
            } else {
                CloudAccount.loginWith(account, CWCloudLoginAsync.EMode.NORMAL, new LoginSyncCallback(this, position));
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            // The outcome comes back to this activity's onActivityResult under request code 9002.
            activity.startActivityForResult(intent, 9002);
        }
    }
}
