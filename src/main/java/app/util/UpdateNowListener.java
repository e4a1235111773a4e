/*
 * A click opens the store listing for the activity given at construction; the link is built from
 * that activity's package name.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 立即更新: opens the app's store page.
 */
public class UpdateNowListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public UpdateNowListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Static so ForceUpdateListener can open the same page before it finishes its screen.
     */
    public static void openStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        openStore(activity);
    }
}
