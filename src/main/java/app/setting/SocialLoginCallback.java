package app.setting;

import android.content.Intent;

import valneria.viewcontroller.LoginActivity;

/**
 * A sign-in service's result: logs in to the cloud with the signed-in account (loginType "Facebook" or "GooglePlus").
 */
public class SocialLoginCallback {

    public final LoginActivity activity;
    public final String loginType;

    public SocialLoginCallback(LoginActivity activity, String loginType) {
        this.activity = activity;
        this.loginType = loginType;
    }

    /** @param account the signed-in account: extras id, email, name, picture, token and secondToken */
    public void onLogin(Intent account) {
        LoginActivity.SocialAccount social = activity.new SocialAccount();
        social.profileId = account.getStringExtra("id");
        social.email = account.getStringExtra("email");
        social.userName = account.getStringExtra("name");
        social.avatarUrl = account.getStringExtra("picture");
        social.token = account.getStringExtra("token");
        social.secondToken = account.getStringExtra("secondToken");
        social.loginType = loginType;
        LoginActivity.startSocialLogin(activity, social);
    }
}
