package app.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 強制更新: opens the store page and closes the app's screen.
 */
public class ForceUpdateListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public ForceUpdateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateNowListener.openStore(activity);
        activity.finish();
    }
}
