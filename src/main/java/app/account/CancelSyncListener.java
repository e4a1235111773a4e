/*
 * Closes the sync choice dialog when its cancel button is pressed; no upload or download is
 * started here.
 */
package app.account;

import android.content.DialogInterface;

/**
 * Cancel of the sync choice dialog.
 */
public class CancelSyncListener implements DialogInterface.OnClickListener {

    public final CloudAccount account;

    public CancelSyncListener(CloudAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses the dialog; the stored account is not read.
        dialog.dismiss();
    }
}
