package app.setting;

import valneria.viewcontroller.LoginActivity;

/**
 * Facebook sign-in result: logs in to the cloud with the Facebook account.
 */
public class FacebookLoginCallback extends SocialLoginCallback {

    public FacebookLoginCallback(LoginActivity activity) {
        super(activity, "Facebook");
    }
}
