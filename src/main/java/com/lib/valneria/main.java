/*
 * Static settings and helpers shared by the screens. loadSettings copies the default
 * SharedPreferences into the static fields that the rest of the code reads, so those fields hold
 * their defaults until it has run and keep old values after a preference is written until it runs
 * again. applyLocale sets appLanguage together with the resource locale. The remaining methods are
 * stateless helpers for toasts, dialogs, number text, the keyboard, bitmaps and the cloud backup
 * check.
 */
package com.lib.valneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

import app.account.CloudAccount;
import app.common.AppUtils;
import app.theme.ThemeManager;
import app.util.AppConfig;

/**
 * 全域設定: the settings read from the default SharedPreferences, and the small helpers the screens
 * share.
 */
public class main {

    public enum ELanguage { ENG, CHT, CHS }

    public static String packageName = "com.lib.valneria";
    public static long refreshStamp = 0L;

    /** keyLang: "" (not chosen yet), "en", "zh_TW" or "zh_CN". */
    public static String language = "";
    /**
     * Only applyLocale changes it; CHT holds until a locale is applied.
     */
    public static ELanguage appLanguage = ELanguage.CHT;
    public static String alertVersion = "";
    public static String background = "0";
    public static boolean backExit = false;
    public static boolean closeAfterRecord = false;
    public static boolean hideNews = false;
    public static boolean exitOnDestroy = false;
    public static String currencySign = "$";
    public static int defaultTheme = 0;

    /** Local backup: last backup time (ms), the reminder interval in days and the skip flag. */
    public static long backupTime = 0L;
    public static String autoBackupDays = "7";
    public static int backupFlag = 0;

    /** Cloud auto backup: last upload time (ms) and interval in days (keyAutoBackupDB). */
    public static long lastBackupTime = 0L;
    public static long backupInterval = 0L;
    public static boolean autoBackupEnabled = false;
    public static boolean cloudBound = false;

    public static boolean hintShown = false;
    public static boolean vibrateEnabled = false;
    public static long vibrateDuration = 30L;

    public static String updateBox = "";
    public static String updateMsg = "";
    public static String updateErr = "";
    public static String updateToast = "";
    public static String updateUrl = "";

    public static void loadSettings(Context activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        language = pref.getString("keyLang", "");
        background = pref.getString("keyBG", "0");
        backExit = pref.getBoolean("keyBackExit", false);
        alertVersion = pref.getString("keyAlertVer", "");
        backupTime = pref.getLong("keyBackupTime", 0L);
        autoBackupDays = pref.getString("keyAutoBackup", "7");
        lastBackupTime = pref.getLong("keyLastBackupTime", 0L);
        // keyAutoBackupDB is stored as a string; a value that is not a whole number makes
        // Long.parseLong throw out of loadSettings, and the fields after this line stay unread.
        backupInterval = Long.parseLong(pref.getString("keyAutoBackupDB", "0"));
        // Not a preference: taken from AppConfig on each load.
        autoBackupEnabled = AppConfig.isCloudEnabled();
        cloudBound = pref.getBoolean("keySuccessBindCWCloud", false);
        vibrateEnabled = pref.getBoolean("keyVibrate", false);
        // Parses the keyBG string read above; a non-numeric keyBG throws NumberFormatException
        // here.
        defaultTheme = Integer.parseInt(background);
        updateBox = pref.getString("keyUpdateBox", "");
        updateMsg = pref.getString("keyUpdateMsg", "");
        updateErr = pref.getString("keyUpdateErr", "");
        updateToast = pref.getString("keyUpdateToast", "");
        updateUrl = pref.getString("keyUpdateUrl", "");
    }

    /** The keyLang code of a Chinese system locale. */
    public static String detectLanguage() {
        Locale locale = Locale.getDefault();
        // Any country other than CN, including a non-Chinese locale, yields "zh_TW".
        return "CN".equals(locale.getCountry()) ? "zh_CN" : "zh_TW";
    }

    public static void applyLocale(Context context, String lang) {
        Locale locale;
        if ("en".equals(lang)) {
            locale = Locale.ENGLISH;
            appLanguage = ELanguage.ENG;
        } else if ("zh_CN".equals(lang)) {
            locale = Locale.SIMPLIFIED_CHINESE;
            appLanguage = ELanguage.CHS;
        } else {
            // Any other value, including "" and null, falls back to Traditional Chinese.
            locale = Locale.TRADITIONAL_CHINESE;
            appLanguage = ELanguage.CHT;
        }
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        // Changes the configuration of this context's resources in place, so strings loaded from
        // it afterwards use the new locale, while text already set on views stays as it was.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /** Paints the activity in the background colour of the theme at this keyBG index. */
    public static void applyTheme(Activity activity, int theme) {
        activity.getWindow().getDecorView().setBackgroundColor(ThemeManager.getTheme(theme).backgroundColor);
    }

    /** Click feedback: a short vibration when the vibrate setting is on. */
    public static void clickFeedback(Activity activity) {
        // Reads the flag loadSettings filled, so there is no vibration before loadSettings has run
        // or while keyVibrate is off.
        if (vibrateEnabled) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateDuration);
        }
    }

    public static void showToast(Context context, String msg, boolean longTime) {
        // Posted to the main thread so that callers on worker threads can also show a toast.
        AppUtils.runOnMainThread(() -> Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false);
    }

    public static void showHintDialog(Activity activity, String msg, boolean cancelable) {
        // The OK button only closes the dialog; cancelable decides whether back can dismiss it
        // too.
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton("OK", null).show();
    }

    /** Thousands separators for a whole number, "1234567" → "1,234,567". */
    public static String formatNumber(String number) {
        try {
            // Locale.US fixes the separator as a comma; "-1234" gives "-1,234".
            return String.format(Locale.US, "%,d", Long.parseLong(number));
        } catch (NumberFormatException ex) {
            // Text that is not a whole number, such as "12.5", "" or null, comes back unchanged.
            return number;
        }
    }

    public static String padZero(int value) {
        // 7 gives "07" and 12 gives "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static boolean isNumber(String text) {
        try {
            // Accepts whatever Double.parseDouble does, such as "1e3" or "NaN"; null throws
            // NullPointerException, which the catch turns into false.
            Double.parseDouble(text);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static void dismissKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // is skipped.
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Bitmap loadBitmap(String path) {
        // decodeFile also returns null for a file it cannot decode.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** After a record is saved the cloud auto backup runs when its interval has passed. */
    public static void afterSave(Activity activity) {
        new CloudAccount(activity).checkAutoBackup(activity);
    }
}
