package com.lib.valneria;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.hwangjr.rxbus.RxBus;
import com.squareup.picasso.Picasso;

import valneria.config.event.LifeCycleEvent;

import app.util.PasswordLock;

/**
 * The application: keeps its own instance for code without a Context, and tells the bus when the
 * app comes to the foreground (START), after the lock's idle time also RESUME_IDLE.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    public static App instance;

    /** Activities started and not yet stopped: 0 while the app is in the background. */
    public int startedCount = 0;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException ex) {
            // Set by an earlier App of this process: the host runs several starts in one JVM.
        }
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            if (PasswordLock.isIdle()) {
                RxBus.get().post(LifeCycleEvent.RESUME_IDLE);
            }
            PasswordLock.reset();
            RxBus.get().post(LifeCycleEvent.START);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            PasswordLock.backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
