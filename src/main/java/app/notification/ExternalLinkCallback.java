package app.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import app.common.DialogHelper;

/**
 * Answer of the prompt before a push link leaves the app: on yes the intent is started.
 */
public class ExternalLinkCallback implements DialogHelper.ConfirmCallback {

    public Activity activity;
    public Intent intent;

    public ExternalLinkCallback(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onResult(boolean yes) {
        if (!yes) return;
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
