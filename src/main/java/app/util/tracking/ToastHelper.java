package app.util.tracking;

import android.content.Context;
import android.util.Log;

/**
 * 使用紀錄: events, pages and info lines of the app's usage, written to the log.
 */
public class ToastHelper {

    public static final String TAG = "Tracking";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logPage(Context context, String page) {
        Log.i(TAG, "page: " + page);
    }

    public static void logInfo(Context context, String info) {
        Log.i(TAG, "info: " + info);
    }
}
