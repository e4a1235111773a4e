/*
 * Wraps android.util.Log. log and write use the fixed tag AppLogger, at info and warning level;
 * the other methods take the caller's tag.
 */
package app.common;

import android.util.Log;

public class AppLogger {

    public static final String TAG = "AppLogger";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void write(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String tag, String msg, Exception ex) {
        Log.w(tag, msg, ex);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
