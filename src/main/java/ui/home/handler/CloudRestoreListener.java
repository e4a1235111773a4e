package ui.home.handler;

import com.lib.valneria.HomeActivity;

import app.account.CloudCallback;
import app.common.AppUtils;

/**
 * Result of the cloud backup or restore chosen from the drawer: both pages show the restored data,
 * and the message of the task is shown.
 */
public class CloudRestoreListener implements CloudCallback {

    public HomeActivity activity;

    public CloudRestoreListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String message) {
        activity.runOnUiThread(() -> {
            if (success) {
                activity.refreshFragments();
            }
            if (!AppUtils.isEmpty(message)) {
                AppUtils.showToast(activity, message);
            }
        });
    }
}
