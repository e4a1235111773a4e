package com.lib.valneria;

import android.app.Application;

/**
 * The application: keeps its own instance for code without a Context.
 */
public class App extends Application {

    public static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
