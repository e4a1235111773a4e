/*
 * Built with the settings screen, a press starts a view intent whose market details link carries
 * that screen's package name.
 */
package app.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import valneria.viewcontroller.SettingActivity;

/**
 * 給個評價: opens this app's page in the store.
 */
public class MarkClickListener implements DialogInterface.OnClickListener {
    public final SettingActivity activity;

    public MarkClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any button given this listener opens the page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
