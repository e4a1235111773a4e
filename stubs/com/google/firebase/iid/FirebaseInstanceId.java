package com.google.firebase.iid;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lib.valneria.App;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (no push service here): a token made on the device once and kept in its
 * preferences, handed out as a completed task.
 */
public class FirebaseInstanceId {

    public static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        String token = prefs.getString("fcm_token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("fcm_token", token).apply();
        }
        final String result = token;
        return Tasks.forResult(() -> result);
    }
}
