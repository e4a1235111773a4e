/*
 * Lets the user sign in or register with email and password, or sign in through Google or
 * Facebook, and finishes with RESULT_OK once an account is ready. The `mode` field picks login or
 * register, and updateViewsForMode relabels the screen to match. Button clicks go through
 * onViewClicked to doEmailLogin, doRegister, doFacebookLogin or doGoogleLogin. Provider results
 * reach doSocialLogin through the static entry points. Every successful path saves the returned id
 * and userId, registers the FCM token and syncs user data. It then calls finishWithResult, which
 * loads the profile, hides the progress indicator shown at the start, and closes the screen.
 */
package valneria.viewcontroller;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.oauth.FacebookHelper;

import com.google.gson.JsonObject;

import app.api.ApiClient;
import app.account.CloudAccount;
import app.util.account.RegisterTask;
import app.notification.NotificationHelper;
import app.util.google.GoogleLoginHelper;
import app.base.BaseCompatActivity;
import app.base.ThemeHelper;
import app.common.ProgressUtils;
import app.common.AppUtils;
import app.setting.FacebookLoginCallback;
import app.setting.GoogleLoginCallback;
import app.setting.RegisterResultListener;
import app.util.tracking.ToastHelper;
import app.util.CryptoHelper;

public class LoginActivity extends BaseCompatActivity {

    @BindView(R.id.image_logo_g)
    public ImageView mImageLogo;
    @BindView(R.id.edit_account_g)
    public EditText mEditAccount;
    @BindView(R.id.edit_password_g)
    public EditText mEditPassword;
    @BindView(R.id.group_password_again)
    public RelativeLayout mGroupPasswordAgain;
    @BindView(R.id.edit_password_again_g)
    public EditText mEditPasswordAgain;
    @BindView(R.id.btn_normal)
    public Button mBtnNormal;
    @BindView(R.id.text_forgive)
    public TextView mTextForgive;
    @BindView(R.id.check_terms)
    public CheckBox mCheckTerms;
    @BindView(R.id.text_terms2)
    public TextView mTextTerms2;
    @BindView(R.id.btn_googleplus)
    public Button mBtnGoogleplus;
    @BindView(R.id.btn_facebook)
    public Button mBtnFacebook;
    @BindView(R.id.text_bottom_func)
    public TextView mTextBottomFunc;
    @BindView(R.id.root)
    public LinearLayout mRoot;
    @BindView(R.id.text_title_page)
    public TextView mTextTitlePage;

    /**
     * Only 0 is treated as login; updateViewsForMode treats any other value as register, and
     * toggleMode turns any non-zero value back into 0.
     */
    public int mode = 0; // 0 is login, 1 is register
    public final String fbAppId = "YOUR_FACEBOOK_APP_ID";

    /**
     * Both helpers stay null until initHelpers runs at the end of onCreate; onActivityResult and
     * onDestroy call them, so they rely on that having happened.
     */
    public FacebookHelper facebookHelper = null;
    public GoogleLoginHelper googleHelper = null;

    // Entry points used by the login callbacks
    public static void startSocialLogin(LoginActivity activity, SocialAccount account) {
        // Forwards to the instance method, so the caller needs a live LoginActivity reference
        // rather than an instance of this class.
        activity.doSocialLogin(account);
    }

    public static void startEmailLogin(LoginActivity activity) {
        activity.doEmailLogin();
    }

    public static void switchMode(LoginActivity activity) {
        activity.toggleMode();
    }

    /**
     * Rebuilds title, labels and row visibility from `mode` alone, so it can be called any number
     * of times. Login shows the forgot-password link and hides the confirm-password row; register
     * does the reverse.
     */
    public final void updateViewsForMode() {
        if (mode == 0) {
            mTextTitlePage.setText(R.string.str_fast_login);
            mTextForgive.setVisibility(View.VISIBLE);
            mGroupPasswordAgain.setVisibility(View.GONE);
            mBtnNormal.setText(R.string.str_login);
            mBtnGoogleplus.setText(R.string.str_google_login);
            mBtnFacebook.setText(R.string.str_fb_login);
            mTextBottomFunc.setText(R.string.str_change_reg);
        } else {
            mTextTitlePage.setText(R.string.str_fast_reg);
            mTextForgive.setVisibility(View.GONE);
            // Clears the confirm field whenever register mode is shown, so an earlier confirmation
            // never carries over into a new attempt.
            mEditPasswordAgain.setText("");
            mGroupPasswordAgain.setVisibility(View.VISIBLE);
            mBtnNormal.setText(R.string.str_register);
            mBtnGoogleplus.setText(R.string.str_google_reg);
            mBtnFacebook.setText(R.string.str_fb_reg);
            mTextBottomFunc.setText(R.string.str_change_login);
        }

        // OR-ing the underline flag keeps the other paint flags and leaves the result unchanged on
        // repeated calls.
        mTextTerms2.setPaintFlags(mTextTerms2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTextBottomFunc.setPaintFlags(mTextBottomFunc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Light theme only tints the checkbox black; dark theme also recolours the terms link, the
        // mode-switch link and the logo, and tints the checkbox white.
        if (ThemeHelper.getInstance().isLightTheme) {

            CompoundButtonCompat.setButtonTintList(mCheckTerms, ColorStateList.valueOf(Color.BLACK));

        } else {
            ThemeHelper.applyTextColor(mTextTerms2);
            ThemeHelper.applyTextColor(mTextBottomFunc);
            ThemeHelper.applyImageColor(mImageLogo);
            CompoundButtonCompat.setButtonTintList(mCheckTerms, ColorStateList.valueOf(Color.WHITE));
        }
    }

    /**
     * Flips between the two modes and redraws immediately, so the views never show a stale mode.
     */
    public final void toggleMode() {
        if (mode == 0) {
            mode = 1;
        } else {
            mode = 0;
        }

        updateViewsForMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both helpers; each needs to be non-null here.
        facebookHelper.onActivityResult(requestCode, resultCode, data);
        googleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Binding comes after setContentView so the annotated views exist in the inflated layout.
        ButterKnife.bind(this);

        main.applyLocale(this, main.language);
        ToastHelper.logPage(this, "登入頁面");

        updateViewsForMode();

        initHelpers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends both provider sessions whenever the screen is destroyed, whether or not a login
        // finished.
        facebookHelper.logout();
        googleHelper.signOut();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @OnClick({R.id.btn_back, R.id.text_forgive, R.id.btn_normal, R.id.btn_googleplus, R.id.btn_facebook, R.id.text_bottom_func, R.id.text_terms2})
    public void onViewClicked(View view) {

        // Feedback is given for every bound view, before the click is dispatched and before the
        // double-click guard.
        main.clickFeedback(this);

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.text_forgive:
                openResetPassword();
                break;

            case R.id.text_bottom_func:
                toggleMode();
                break;

            case R.id.text_terms2:
                ToastHelper.logPage(this, "登入條款頁面");
                // 「服務條約」連結網址
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.finance-news.example/policy"));
                startActivity(intent);
                break;

            case R.id.btn_normal:
                // The fast-double-click guard covers only the three action buttons; a rejected
                // click returns without doing anything.
                if (AppUtils.isFastDoubleClick())
                    return;

                if (mode == 0) {
                    doEmailLogin();
                } else {
                    doRegister();
                }
                break;

            case R.id.btn_facebook:
                if (AppUtils.isFastDoubleClick())
                    return;

                // Check if it's logged in
                doFacebookLogin();

                break;

            case R.id.btn_googleplus:
                if (AppUtils.isFastDoubleClick())
                    return;

                doGoogleLogin();
                break;
        }
    }

    /**
     * Shows the terms toast and returns false when the box is unchecked. Each action calls it
     * after its own field checks, so this toast appears only when the typed fields are already
     * valid.
     */
    public final boolean checkTermsAccepted() {
        if (mCheckTerms.isChecked()) {
            return true;
        }

        main.showToast(this, getString(R.string.login_terms_check));
        return false;
    }

    public final void openResetPassword() {

        ToastHelper.logEvent(this, "登入-忘記密碼");

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://sync.ledger-app.example/reset_form"));
        startActivity(intent);
    }

    /**
     * Runs last in each successful login chain. The profile-load callback ignores its argument,
     * dismisses the progress shown when the login started, and returns an empty RESULT_OK intent.
     */
    public final void finishWithResult() {
        ApiClient.getInstance().loadProfile(me -> {
            ProgressUtils.dismiss();

            setResult(RESULT_OK, new Intent());
            finish();
        });
    }

    // Helpers =========================================================================================

    public final void initHelpers() {
        // Both callbacks are handed this activity so provider results can be routed back here.
        facebookHelper = new FacebookHelper(this, new FacebookLoginCallback(this));

        googleHelper = new GoogleLoginHelper(this);
        googleHelper.setCallback(new GoogleLoginCallback(this));
    }

    /**
     * Checks run in a fixed order: email present, email format, password present, terms. The first
     * failure shows one toast and stops. For example, with both fields empty only the email-check
     * message appears.
     */
    public final void doEmailLogin() {
        String email = mEditAccount.getText().toString();
        String password = mEditPassword.getText().toString();

        if (AppUtils.isEmpty(email)) {
            main.showToast(this, getString(R.string.cwc_email_check));
            return;
        }

        if (!AppUtils.isEmailValid(email)) {
            main.showToast(this, getString(R.string.cwc_email_format_invalid));
            return;
        }

        if (AppUtils.isEmpty(password)) {
            main.showToast(this, getString(R.string.cwc_pass_check));
            return;
        }

        if (!checkTermsAccepted())
            return;

        // Email and encrypted password are stored before the request is sent, so they stay stored
        // even when the login fails.
        AppUtils.putString(this, "keyCWC_email", email);
        AppUtils.putString(this, "keyCWC_pass", CryptoHelper.encrypt(password, AppUtils.getCipherKey(this)));

        // login start
        ProgressUtils.show(this);
        // On success, the credentials come from the response's "id" and "userId" fields. The
        // progress indicator stays up through the data sync and is only hidden inside
        // finishWithResult.
        ApiClient.getInstance().login(email, password, response -> {
            CloudAccount.saveCredentials(LoginActivity.this,
                    response.get("id").getAsString(),
                    response.get("userId").getAsString());

            ToastHelper.logEvent(this, "登入-一般登入成功");
            main.showToast(LoginActivity.this, getString(R.string.cwc_login_ok));

            NotificationHelper.registerFcmToken();

            ApiClient.getInstance().syncUserData(result -> {
                finishWithResult();
            });
        }, t -> {
            // Shows the server's error.message only when the error is a JsonObject with that
            // nested field; any other error shows the generic failure text. Progress is dismissed
            // in both cases.
            if(t instanceof JsonObject && ((JsonObject)t).has("error") && ((JsonObject)t).getAsJsonObject("error").has("message")) {
                AppUtils.showMessage(this, ((JsonObject)t).get("error").getAsJsonObject().get("message").getAsString());
            }
            else {
                AppUtils.showMessage(this, getString(R.string.cwc_login_fail));
            }
            ProgressUtils.dismiss();
        });
    }

    /**
     * Acts as a toggle: when the helper already reports the Login state, a click logs out instead
     * of starting a new login.
     */
    public final void doFacebookLogin() {
        // Check terms
        if (!checkTermsAccepted())
            return;

        if (facebookHelper.getState() == FacebookHelper.FBState.Login) {
            facebookHelper.logout();
        } else {
            facebookHelper.login(this);
        }
    }

    public final void doGoogleLogin() {
        if (!checkTermsAccepted())
            return;

        googleHelper.signIn();
    }

    /**
     * Repeats the login checks and adds a password-confirmation check before the terms check. For
     * example, "abc" against "abd" shows the double-check toast and sends nothing.
     */
    public final void doRegister() {
        ToastHelper.logEvent(this, "登入-進行一般註冊");

        String email = mEditAccount.getText().toString();
        String password = mEditPassword.getText().toString();
        String password2 = mEditPasswordAgain.getText().toString();

        if (AppUtils.isEmpty(email)) {
            main.showToast(this, getString(R.string.cwc_email_check));
            return;
        }

        if (!AppUtils.isEmailValid(email)) {
            main.showToast(this, getString(R.string.cwc_email_format_invalid));
            return;
        }

        if (AppUtils.isEmpty(password)) {
            main.showToast(this, getString(R.string.cwc_pass_check));
            return;
        }

        if (!password.equals(password2)) {
            main.showToast(this, getString(R.string.cwc_pass_double_check));
            return;
        }

        if (!checkTermsAccepted())
            return;

        AppUtils.putString(this, "keyCWC_email", email);
        AppUtils.putString(this, "keyCWC_pass", CryptoHelper.encrypt(password, AppUtils.getCipherKey(this)));

        // Device and verify codes are read from preferences and default to empty strings when
        // absent.
        String deviceCode = AppUtils.getString(this, "keyMobileCode", "");
        String verifyCode = AppUtils.getString(this, "keyVerifyCode", "");

        // account reg
        RegisterTask registerTask = new RegisterTask(LoginActivity.this, new RegisterResultListener(this));

        // Arguments are positional: API URL, email, password, four empty strings, device code,
        // verify code and app version. The outcome goes to RegisterResultListener instead of
        // returning here.
        registerTask.execute(CloudAccount.getApiUrl(),  // api url
                email, // account name
                password, //password
                "", "", "", "",
                deviceCode,
                verifyCode,
                getString(R.string.app_ver)
        );
    }

    // Social login
    public class SocialAccount {
        public String profileId;
        public String email;
        public String userName;
        public String token;
        /**
         * Passed to socialLogin together with token; only token is checked for emptiness.
         */
        public String secondToken;
        public String avatarUrl;
        public String loginType; // GooglePlus, Facebook
    }

    /**
     * Checks email presence, email format, token presence and terms, in that order. Each of the
     * first three failures shows a toast and logs a provider-specific event; the else branch logs
     * the Facebook variant.
     */
    public final void doSocialLogin(SocialAccount socialAccount) {
        if (AppUtils.isEmpty(socialAccount.email)) {
            main.showToast(this, getString(R.string.cwc_email_check));
            if (socialAccount.loginType == "GooglePlus")
                ToastHelper.logEvent(this, "登入-Google無法取得Email");
            else
                ToastHelper.logEvent(this, "登入-Facebook無法取得Email");

            return;
        }

        if (!AppUtils.isEmailValid(socialAccount.email)) {
            main.showToast(this, getString(R.string.cwc_email_format_invalid));
            if (socialAccount.loginType == "GooglePlus")
                ToastHelper.logEvent(this, "登入-Google取得的Email不合法");
            else
                ToastHelper.logEvent(this, "登入-Facebook取得的Email不合法");


            return;
        }

        if (AppUtils.isEmpty(socialAccount.token)) {
            main.showToast(this, getString(R.string.cwc_err_token));
            if (socialAccount.loginType == "GooglePlus")
                ToastHelper.logEvent(this, "登入-Google無法取得Token");
            else
                ToastHelper.logEvent(this, "登入-Facebook無法取得Token");

            return;
        }

        if (!checkTermsAccepted())
            return;

        // A social login has no password, so the stored password is cleared. Login type, user name
        // and avatar are saved alongside the email.
        AppUtils.putString(this, "keyCWC_email", socialAccount.email);
        AppUtils.putString(this, "keyCWC_pass", "");
        AppUtils.putString(this, "key_user_login_type", socialAccount.loginType);
        AppUtils.putString(this, "key_user_name", socialAccount.userName);
        AppUtils.putString(this, "key_user_avatar", socialAccount.avatarUrl);

        ProgressUtils.show(this);
        // On success it saves the credentials and signs out of the provider session that matches
        // loginType; when loginType matches neither, no sign-out happens. It then follows the same
        // FCM and sync path as email login.
        ApiClient.getInstance().socialLogin(socialAccount.token, socialAccount.secondToken, response -> {
            CloudAccount.saveCredentials(this,
                    response.get("id").getAsString(),
                    response.get("userId").getAsString());

            // success
            if (socialAccount.loginType == "GooglePlus") {
                ToastHelper.logEvent(this, "登入-Google登入成功");
                googleHelper.signOut();
            } else if (socialAccount.loginType == "Facebook") {
                ToastHelper.logEvent(this, "登入-Facebook登入成功");
                facebookHelper.logout();
            }

            NotificationHelper.registerFcmToken();

            ApiClient.getInstance().syncUserData(result -> {
                finishWithResult();
            });
        }, t -> {
            // The message handling is wrapped in a try, so an exception while reading the error
            // still reaches the dismiss below.
            try {
                if(t instanceof JsonObject && ((JsonObject)t).has("error") && ((JsonObject)t).getAsJsonObject("error").has("message")) {
                    AppUtils.showMessage(this, ((JsonObject)t).get("error").getAsJsonObject().get("message").getAsString());
                }
                else {
                    AppUtils.showMessage(this, getString(R.string.cwc_login_fail));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            ProgressUtils.dismiss();
        });
    }
}
