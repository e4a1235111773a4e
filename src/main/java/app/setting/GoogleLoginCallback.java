package app.setting;

import valneria.viewcontroller.LoginActivity;

/**
 * Google sign-in result: logs in to the cloud with the Google account.
 */
public class GoogleLoginCallback extends SocialLoginCallback {

    public GoogleLoginCallback(LoginActivity activity) {
        super(activity, "GooglePlus");
    }
}
