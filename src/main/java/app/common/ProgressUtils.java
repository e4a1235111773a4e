/*
 * Keeps at most one progress dialog in a static field. show closes any current dialog before
 * opening the next, and dismiss closes it if it is showing and always clears the field.
 */
package app.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog of the app.
 */
public class ProgressUtils {

    public static ProgressDialog dialog;

    public static void show(Context context) {
        show(context, "Loading...");
    }

    public static void show(Context context, String message) {
        dismiss();
        dialog = ProgressDialog.show(context, null, message);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
