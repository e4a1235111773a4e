/*
 * Uploads the ledger database file to the account's cloud backup. On a 200 answer it records the
 * backup time in main.lastBackupTime and in the keyLastBackupTime preference. It then reports the
 * result to an optional callback. The static message method turns an answer into display text and
 * is shared with DownloadTask.
 */
package app.account;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.lib.valneria.R;
import com.lib.valneria.main;

import app.api.ApiClient;
import app.common.AppUtils;
import app.util.database.InvoiceDbHelper;

/**
 * 上傳備份: sends the ledger database to the account (Bundle key_token) and records the backup time.
 */
public class UploadTask {

    public final Context context;
    public final Bundle bundle;
    /**
     * Optional; setCallback must be called before execute for the result to be reported, and while
     * it is null the upload runs silently.
     */
    public CloudCallback callback;

    public UploadTask(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    public void setCallback(CloudCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        new InvoiceDbHelper(context).getDatabase();
        ApiClient.getInstance().uploadBackup(bundle.getString("key_token"), InvoiceDbHelper.getDatabaseFile(context), json -> {
            boolean success = ApiClient.isOk(json);
            if (success) {
                // Kept both in memory and in preferences, so the time is still known after a
                // restart.
                main.lastBackupTime = System.currentTimeMillis();
                AppUtils.putLong(context, "keyLastBackupTime", main.lastBackupTime);
            }
            if (callback != null) {
                callback.onResult(success, message(context, json, R.string.cloud_upload_ok));
            }
        });
    }

    /** The text of a backup answer: okText for success, else the server's message or a general failure. */
    public static String message(Context context, JsonObject json, int okText) {
        if (ApiClient.isOk(json)) {
            return context.getString(okText);
        }
        // An answer of null (no reply) gives "" and so the general failure text. {statusCode:500,
        // message:"x"} returns "x". {statusCode:500} with no message also falls back to
        // cloud_sync_fail, because ApiClient.text returns "" for a missing key.
        String message = json == null ? "" : ApiClient.text(json, "message");
        return AppUtils.isEmpty(message) ? context.getString(R.string.cloud_sync_fail) : message;
    }
}
