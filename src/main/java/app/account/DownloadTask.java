/*
 * Restores the ledger database from the account's cloud backup. The backup is downloaded into a
 * temporary file in the cache directory, and the database is rebuilt from that file. The file is
 * then deleted, and the callback gets the outcome and a message to show.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.lib.valneria.R;

import java.io.File;
import java.io.IOException;

import app.api.ApiClient;
import app.util.database.InvoiceDbHelper;

/**
 * 下載還原: brings the account's (Bundle key_token) backup and restores the ledger database from it.
 */
public class DownloadTask {

    public final Context context;
    public final Bundle bundle;
    public final CloudCallback callback;

    public DownloadTask(Context context, Bundle bundle, CloudCallback callback) {
        this.context = context;
        this.bundle = bundle;
        this.callback = callback;
    }

    public void execute() {
        File file = new File(context.getCacheDir(), "cloud_backup.db");
        // The lambda runs on the main thread, because ApiClient.send posts every answer there.
        ApiClient.getInstance().downloadBackup(bundle.getString("key_token"), file, json -> {
            boolean success = ApiClient.isOk(json);
            String message = UploadTask.message(context, json, R.string.cloud_download_ok);
            // A restore that throws IOException turns a successful download into a failure and
            // replaces the success text with the general sync failure text.
            try {
                if (success) {
                    InvoiceDbHelper.restore(context, file);
                }
            } catch (IOException ex) {
                success = false;
                message = context.getString(R.string.cloud_sync_fail);
            }
            // The cache file is deleted on success and on failure alike.
            file.delete();
            callback.onResult(success, message);
        });
    }
}
