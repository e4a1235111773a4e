/*
 * Dismisses the logout confirmation and does nothing else, so the account is left as it was.
 */
package app.setting;

import android.content.DialogInterface;

import valneria.viewcontroller.SettingActivity;

/**
 * Logout confirmation: cancel keeps the account.
 */
public class LogoutCancelClickListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;

    public LogoutCancelClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
