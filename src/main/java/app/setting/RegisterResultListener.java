package app.setting;

import com.lib.valneria.R;

import app.account.CloudCallback;
import app.common.AppUtils;
import valneria.viewcontroller.LoginActivity;

/**
 * Result of a registration: the new account logs in, else the server's message is shown.
 */
public class RegisterResultListener implements CloudCallback {

    public final LoginActivity activity;

    public RegisterResultListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            LoginActivity.startEmailLogin(activity);
        } else {
            AppUtils.showMessage(activity, AppUtils.isEmpty(message) ? activity.getString(R.string.cwc_reg_fail) : message);
        }
    }
}
