package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.util.PasswordLock;

/**
 * 共用工具: every setting lives in the default SharedPreferences, which the settings screen writes.
 */
public class AppUtils {

    public static long lastClickTime = 0L;
    public static long lastBackTime = 0L;

    public static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Writes the defaults of the settings screen once, so the first start reads the same values. */
    public static void initialize(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.activity_setting, false);
        main.loadSettings(context);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void showToast(Context context, String msg) {
        main.showToast(context, msg, false);
    }

    /** A message the user closes with OK. */
    public static void showMessage(Context context, String msg) {
        runOnMainThread(() -> DialogHelper.showAlert(context, null, msg));
    }

    public static void logError(Context context, String msg) {
        Log.e(context.getPackageName(), String.valueOf(msg));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }

    /** The preference key of the last update flag the server gave, apart from the skip mark kept under the version name. */
    public static String getUpdateFlagKey() {
        return "key_update_flag";
    }

    /** The key CryptoHelper encrypts this device's cloud credentials with. */
    public static String getCipherKey(Context context) {
        return context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isEmailValid(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A Taiwan mobile number: 09 and eight digits. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("09\\d{8}");
    }

    /** True for a second click within half a second of the last one. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /** True for a back press within two seconds of the last one. */
    public static boolean isSecondBackPress() {
        long now = System.currentTimeMillis();
        boolean second = now - lastBackTime < 2000;
        lastBackTime = now;
        return second;
    }

    /** The extension with its dot (".iDB"), or "" for a name without one. */
    public static String getFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** A push link opens at once unless the password lock is set, then the user is asked first. */
    public static boolean canStartDirectly(Activity activity) {
        return isEmpty(PasswordLock.getPassword(activity));
    }
}
