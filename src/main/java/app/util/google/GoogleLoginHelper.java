/*
 * Wraps SignInService.GOOGLE for one activity. signIn starts the flow from that activity, and the
 * activity must pass its onActivityResult here so the service's result can reach the callback.
 */
package app.util.google;

import android.app.Activity;
import android.content.Intent;

import app.setting.GoogleLoginCallback;
import signin.SignInService;

/**
 * Google sign-in: hands the chosen account's profile and tokens to the callback.
 */
public class GoogleLoginHelper {

    public final Activity activity;
    public GoogleLoginCallback callback;

    public GoogleLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(GoogleLoginCallback callback) {
        this.callback = callback;
    }

    public void signIn() {
        SignInService.GOOGLE.signIn(activity);
    }

    public void signOut() {
        SignInService.GOOGLE.signOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent account = SignInService.GOOGLE.onActivityResult(requestCode, resultCode, data);
        // Nothing is delivered when the service gives no account or no callback is set yet; a
        // callback set after the result never hears it.
        if (account != null && callback != null) {
            callback.onLogin(account);
        }
    }
}
