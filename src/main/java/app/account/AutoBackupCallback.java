package app.account;

/**
 * After the silent re-login of an auto backup: upload.
 */
public class AutoBackupCallback implements CloudCallback {

    public final CloudAccount account;

    public AutoBackupCallback(CloudAccount account) {
        this.account = account;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            CloudAccount.runSync(account, 0);
        }
    }
}
