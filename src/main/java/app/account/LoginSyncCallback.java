package app.account;

/**
 * After the re-login of a sync chosen in the dialog: run the chosen upload (0) or download (1).
 */
public class LoginSyncCallback extends AutoBackupCallback {

    public LoginSyncCallback(LoginChoiceListener listener, int position) {
        super(listener.account, position);
    }
}
