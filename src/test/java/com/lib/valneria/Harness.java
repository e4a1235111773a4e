package com.lib.valneria;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ApiClient;
import app.common.AppUtils;
import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for a test: the stand-in servers with the app's server settings pointed at them, the launcher
 * intent, and letting the main looper and the background requests run.
 */
public class Harness {

    /** Fresh stand-in servers; the app's server settings point at them. */
    public static App app() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        String[] urls = StandIns.start();
        AppUtils.putString(app, ApiClient.KEY_API_URL, urls[0]);
        AppUtils.putString(app, ApiClient.KEY_EINVOICE_URL, urls[1]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** A user who has accepted the privacy policy, chosen the language and seen this version's notes. */
    public static App returningUser() throws Exception {
        App app = app();
        AppUtils.putInt(app, "Pref_FirstUse", 1);
        AppUtils.putString(app, "keyLang", "zh_TW");
        AppUtils.putString(app, "keyAlertVer", app.getString(R.string.app_ver));
        AppUtils.putBoolean(app, "keyAlert6", true);
        return app;
    }

    /** The manifest's launcher activity, started as the launcher starts it, after everything it asked for has run. */
    public static <T extends Activity> T launch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until it and the background requests are idle (at most about 20 s). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ApiClient.isIdle() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
