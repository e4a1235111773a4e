package app.setting;

import valneria.viewcontroller.LoginActivity;

/**
 * Facebook sign-in result: logs in to the cloud with the Facebook account.
 */
public class FacebookLoginCallback {

    public final LoginActivity activity;

    public FacebookLoginCallback(LoginActivity activity) {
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
        account.loginType = "Facebook";
        LoginActivity.startSocialLogin(activity, account);
    }
}
