package app.util.account;

import android.content.Context;

import app.account.CloudCallback;
import app.api.ApiClient;
import app.common.ProgressUtils;

/**
 * 註冊雲端帳號: the listener gets whether the account was made, and else the server's message.
 */
public class RegisterTask {

    public final Context context;
    public final CloudCallback listener;

    public RegisterTask(Context context, CloudCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * @param params the cloud API URL (ApiClient sends to its configured base), e-mail, password, four unused
     *               fields, the mobile barcode, its verify code and the app version
     */
    public void execute(String... params) {
        ProgressUtils.show(context);
        ApiClient.getInstance().register(params[1], params[2], params[7], params[8], params[9], json -> {
            ProgressUtils.dismiss();
            listener.onResult(ApiClient.isOk(json), json == null ? null : ApiClient.text(json, "message"));
        });
    }
}
