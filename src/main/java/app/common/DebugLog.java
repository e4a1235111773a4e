/*
 * Writes debug-level log lines through android.util.Log, using a fixed tag when the caller gives
 * none.
 */
package app.common;

import android.util.Log;

public class DebugLog {

    public static void log(String msg) {
        Log.d("ValneRia", msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
