package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.lib.valneria.R;

import app.callback.ResultCallback;
import app.common.AppUtils;

/**
 * The app's password lock: the password set on LockMenuActivity and the lock screen that only
 * that password opens. It also keeps the idle clock that App reads to lock again after a while in
 * the background.
 */
public class PasswordLock {

    public static final String KEY_PASSWORD = "keyPassword";
    /** Background time after which the app locks again when it comes back. */
    public static final long IDLE_TIME = 60 * 1000L;

    /** When the app last went to the background, 0 when that does not count. */
    public static long backgroundTime = 0L;
    public static Dialog lockScreen;

    public static String getPassword(Context context) {
        return AppUtils.getString(context, KEY_PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        AppUtils.putString(context, KEY_PASSWORD, password);
    }

    public static boolean isIdle() {
        return backgroundTime > 0 && System.currentTimeMillis() - backgroundTime >= IDLE_TIME;
    }

    /** Forgets the time spent in the background, so the next return does not lock. */
    public static void reset() {
        backgroundTime = 0L;
    }

    public static void onUnlocked(Activity activity) {
        reset();
        lockScreen = null;
    }

    /**
     * Covers the activity until the right password is typed; back does not close it. A lock
     * screen already shown over this activity is not shown twice.
     */
    public static void showLockScreen(Activity activity, ResultCallback<Boolean> callback) {
        if (lockScreen != null && lockScreen.isShowing() && lockScreen.getOwnerActivity() == activity) {
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_lock);
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);
        EditText input = dialog.findViewById(R.id.lock_password);
        dialog.findViewById(R.id.lock_ok).setOnClickListener(v -> {
            if (input.getText().toString().equals(getPassword(activity))) {
                dialog.dismiss();
                callback.onResult(true);
            } else {
                input.setText("");
                input.setError(activity.getString(R.string.lock_wrong));
            }
        });
        lockScreen = dialog;
        dialog.show();
    }
}
