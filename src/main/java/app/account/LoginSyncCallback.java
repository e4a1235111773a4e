package app.account;

/**
 * After the re-login of a sync chosen in the dialog: run the chosen upload (0) or download (1).
 */
public class LoginSyncCallback implements CloudCallback {

    public final LoginChoiceListener listener;
    public final int position;

    public LoginSyncCallback(LoginChoiceListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            CloudAccount.runSync(listener.account, position);
        }
    }
}
