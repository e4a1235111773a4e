package ui.home.handler;

import com.lib.valneria.HomeActivity;

import app.account.CloudCallback;

/**
 * After the account sync of onStart: shows the member's avatar, name and VIP state anew while the
 * home screen is still active.
 */
public class AccountSyncListener implements CloudCallback {

    public HomeActivity activity;

    public AccountSyncListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success && HomeActivity.isActivityActive(activity) && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                activity.updateMemberIcon();
                activity.refreshVipStatus();
            });
        }
    }
}
