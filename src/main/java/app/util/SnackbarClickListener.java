/*
 * Click handler for an achievement snackbar. It dismisses the snackbar first, then opens
 * AchieveStoreActivity with viewMode 1 for a result, so the result comes back to activity under
 * request code 700.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import valneria.helper.topsnackbar.TSnackbar;
import valneria.viewcontroller.AchieveStoreActivity;

/**
 * 成就通知點擊: closes the snackbar and opens the achievements (viewMode 1).
 */
public class SnackbarClickListener implements View.OnClickListener {

    public final TSnackbar snackbar;
    public final Activity activity;

    public SnackbarClickListener(TSnackbar snackbar, Activity activity) {
        this.snackbar = snackbar;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
        Intent intent = new Intent();
        intent.setClass(activity, AchieveStoreActivity.class);
        intent.putExtra("viewMode", 1);
        activity.startActivityForResult(intent, 700);
    }
}
