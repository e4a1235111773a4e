package app.account;

/**
 * After a re-login: run the sync, upload (0) or download (1); the silent re-login of an auto backup uploads.
 */
public class AutoBackupCallback implements CloudCallback {

    public final CloudAccount account;
    public final int position;

    public AutoBackupCallback(CloudAccount account) {
        this(account, 0);
    }

    public AutoBackupCallback(CloudAccount account, int position) {
        this.account = account;
        this.position = position;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            CloudAccount.runSync(account, position);
        }
    }
}
