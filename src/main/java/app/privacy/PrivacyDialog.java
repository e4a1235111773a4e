package app.privacy;

import android.app.Activity;
import android.app.AlertDialog;

import com.lib.valneria.R;

import app.callback.ResultCallback;

/**
 * The privacy policy asked on first use: the callback gets true when the user agrees, false when
 * the user declines.
 */
public class PrivacyDialog {

    public static void show(Activity activity, ResultCallback<Boolean> callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> callback.onResult(true))
                .setNegativeButton(R.string.privacy_disagree, (dialog, which) -> callback.onResult(false))
                .show();
    }
}
