/*
 * Dismisses the dialog whose button it is attached to, whatever button index it receives.
 */
package app.setting;

import android.content.DialogInterface;

import valneria.viewcontroller.SettingActivity;

/**
 * 關閉關於對話框
 */
public class AboutOkClickListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;

    public AboutOkClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
