package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import app.common.AppUtils;

/**
 * 略過此版: "-1" under the version name stops the optional prompts of this version.
 */
public class SkipUpdateListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public SkipUpdateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.putString(activity, AppUtils.getVersionName(activity), "-1");
    }
}
