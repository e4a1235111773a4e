package app.setting;

import valneria.viewcontroller.LoginActivity;

/**
 * Google sign-in result: logs in to the cloud with the Google account.
 */
public class GoogleLoginCallback {

    public final LoginActivity activity;

    public GoogleLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    public void onLogin(String profileId, String email, String userName, String avatarUrl, String token, String secondToken) {
        LoginActivity.SocialAccount account = activity.new SocialAccount();
        account.profileId = profileId;
        account.email = email;
        account.userName = userName;
        account.avatarUrl = avatarUrl;
        account.token = token;
        account.secondToken = secondToken;
        account.loginType = "GooglePlus";
        LoginActivity.startSocialLogin(activity, account);
    }
}
