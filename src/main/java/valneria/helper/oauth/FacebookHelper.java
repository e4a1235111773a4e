/*
 * A thin layer over SignInService.FACEBOOK: login starts its sign-in from an activity,
 * onActivityResult passes the returned account intent to the callback, and getState reports
 * whether an account is held.
 */
package valneria.helper.oauth;

import android.app.Activity;
import android.content.Intent;

import app.setting.FacebookLoginCallback;
import signin.SignInService;

/**
 * Facebook login: hands the signed-in account's profile and tokens to the callback.
 */
public class FacebookHelper {

    public enum FBState { Login, Logout }

    public final FacebookLoginCallback callback;

    public FacebookHelper(Activity activity, FacebookLoginCallback callback) {
        this.callback = callback;
    }

    public FBState getState() {
        return SignInService.FACEBOOK.account != null ? FBState.Login : FBState.Logout;
    }

    public void login(Activity activity) {
        SignInService.FACEBOOK.signIn(activity);
    }

    public void logout() {
        SignInService.FACEBOOK.signOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded; the callback runs only when a non-null account
        // intent comes back.
        Intent account = SignInService.FACEBOOK.onActivityResult(requestCode, resultCode, data);
        if (account != null) {
            callback.onLogin(account);
        }
    }
}
