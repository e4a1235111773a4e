package valneria.helper.cloud;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lib.valneria.R;

import app.account.CloudAccount;
import app.account.CloudCallback;
import app.api.ApiClient;
import app.common.AppUtils;
import app.common.ProgressUtils;

/**
 * Logs in again with the stored e-mail and password and stores the new credentials. NORMAL shows progress
 * and a failure; AUTO_BACKUP is silent.
 */
public class CWCloudLoginAsync {

    public enum EMode { NORMAL, AUTO_BACKUP }

    public final Context context;
    public final CloudCallback callback;
    public final EMode mode;

    public CWCloudLoginAsync(Context context, CloudCallback callback, EMode mode) {
        this.context = context;
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * @param params the cloud API URL (ApiClient sends to its configured base), e-mail, password
     */
    public void execute(String... params) {
        if (mode == EMode.NORMAL) {
            ProgressUtils.show(context);
        }
        ApiClient.getInstance().login(params[1], params[2], response -> {
            CloudAccount.saveCredentials(context, response.get("id").getAsString(), response.get("userId").getAsString());
            if (mode == EMode.NORMAL) {
                ProgressUtils.dismiss();
            }
            callback.onResult(true, null);
        }, t -> {
            String message = context.getString(R.string.cwc_login_fail);
            if (t instanceof JsonObject && ((JsonObject) t).has("error") && ((JsonObject) t).getAsJsonObject("error").has("message")) {
                message = ((JsonObject) t).getAsJsonObject("error").get("message").getAsString();
            }
            if (mode == EMode.NORMAL) {
                ProgressUtils.dismiss();
                AppUtils.showMessage(context, message);
            }
            callback.onResult(false, message);
        });
    }
}
