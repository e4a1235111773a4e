/*
 * Robolectric tests of login, registration, social sign-in, logout and cloud backup, driven
 * through the screens the app opens. openLogin launches HomeActivity, clicks the drawer's member
 * header and builds LoginActivity from the intent that click started. submit fills the form and
 * clicks through the double-click guard via click. The server side is StandIns.cloud, whose
 * accounts and tokens maps the assertions read directly. The fields app, home and la are shared
 * between helpers: app comes from setUp, home from each launch, and la only from openLogin, which
 * must run before submit or assertLoggedIn.
 */
package com.lib.valneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.account.CloudAccount;
import app.api.ApiClient;
import app.common.AppUtils;
import app.util.CryptoHelper;
import app.util.database.InvoiceDbHelper;
import signin.SignInService;
import standin.CloudStandIn;
import standin.StandIns;
import valneria.model.DataExpandModel.MenuType;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.SettingActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, social sign-in, logout and cloud backup, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    App app;
    HomeActivity home;
    LoginActivity la;

    @Before
    public void setUp() throws Exception {
        app = Harness.returningUser();
        AppUtils.putLong(app, "keyBackupTime", System.currentTimeMillis());
    }

    CloudStandIn.Account demo() {
        return StandIns.cloud.accounts.get("demo@example.com");
    }

    /** The seed account logged in on this device. */
    void loggedIn() {
        // Writes the same state an email login leaves: the token from signIn's "id" with the user
        // id, plus the email and the password encrypted with the app's cipher key under the
        // keyCWC_ keys.
        CloudAccount.saveCredentials(app, StandIns.cloud.signIn(demo()).get("id").getAsString(), demo().userId);
        AppUtils.putString(app, "keyCWC_email", "demo@example.com");
        AppUtils.putString(app, "keyCWC_pass", CryptoHelper.encrypt("demo1234", AppUtils.getCipherKey(app)));
    }

    /** A click past the double-click guards, then what it asked for. */
    static void click(View view) throws Exception {
        // Idling the main looper a second and zeroing lastClickTime gets past both the time-based
        // double-click guard and any posted work. checksRunInOrderAndAFastSecondClickIsIgnored
        // shows a bare performClick without these is dropped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppUtils.lastClickTime = 0;
        view.performClick();
        Harness.settle();
    }

    IntentForResult started(Activity a) {
        // Returns null when nothing was started, which is how the terms and logout cases prove no
        // sign-in screen opened.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** The login screen that the drawer's member header opens. */
    void openLogin() throws Exception {
        home = Harness.launch();
        click(home.mMenuTopbar);
        IntentForResult login = started(home);
        assertEquals(9002, login.requestCode);
        la = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
    }

    void submit(String email, String password, String again, boolean terms) throws Exception {
        la.mEditAccount.setText(email);
        la.mEditPassword.setText(password);
        la.mEditPasswordAgain.setText(again);
        la.mCheckTerms.setChecked(terms);
        click(la.mBtnNormal);
    }

    void assertLoggedIn(String email) {
        assertTrue(la.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
        // assertSame requires the locally saved token to map, in the server's token table, to the
        // very account object registered under that email.
        assertSame(StandIns.cloud.accounts.get(email), StandIns.cloud.tokens.get(CloudAccount.getToken(app)));
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The home screen comes back to the front. */
    void resume() throws Exception {
        // Pausing then resuming runs HomeActivity's return-to-front path, which is what refreshes
        // mTextMember in the tests that call this.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        Harness.settle();
    }

    /** Drawer item CWCloud, then the sync choice (0 upload, 1 download). */
    void sync(int choice) throws Exception {
        home.mListviewMenu.performItemClick(null, MenuType.CWCloud.ordinal(), 0);
        Harness.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title makes a wrong drawer position fail here rather than at a later toast.
        assertEquals(app.getString(R.string.main_menu7_title), shadowOf(dialog).getTitle());
        shadowOf(dialog).clickOnItem(choice);
        Harness.settle();
    }

    long records() {
        // Counts only rows with remark 雲端, the marker row the cloud test inserts, so other ledger
        // rows do not affect the result.
        return DatabaseUtils.queryNumEntries(new InvoiceDbHelper(app).getDatabase(), "rec_table", "i_remark = '雲端'");
    }

    @Test
    public void emailLoginStoresEncryptedCredentialsAndTheDrawerShowsTheAccount() throws Exception {
        openLogin();
        submit("demo@example.com", "demo1234", "", true);
        assertLoggedIn("demo@example.com");
        // Two different tokens are kept: the one CloudAccount stores and the one under key_token.
        assertNotEquals(CloudAccount.getToken(app), AppUtils.getString(app, "key_token", ""));
        assertEquals("demo1234", CryptoHelper.decrypt(AppUtils.getString(app, "keyCWC_pass", ""), AppUtils.getCipherKey(app)));
        assertEquals(demo().userId, CloudAccount.getUserId(app));
        assertEquals(app.getString(R.string.cwc_login_ok), ShadowToast.getTextOfLatestToast());
        // A successful login registers exactly one push token with the account.
        assertEquals(1, demo().pushTokens.size());

        resume();
        assertEquals("示範帳號", home.mTextMember.getText().toString());
        assertEquals(View.VISIBLE, home.mTextPoint.getVisibility());
        assertEquals(main.formatNumber(String.valueOf(CloudAccount.getPoint(app))), home.mTextPoint.getText().toString());
        assertTrue(CloudAccount.getPoint(app) > 0);
    }

    @Test
    public void failedLoginShowsTheServersMessageElseAGeneralOneAndStays() throws Exception {
        openLogin();
        // A wrong password shows the server's own message in a dialog.
        submit("demo@example.com", "wrong", "", true);
        assertEquals("帳號或密碼錯誤", alert());
        // Appending a path makes the API reply without a usable message. The next click reuses the
        // fields still filled from the failed submit.
        AppUtils.putString(app, ApiClient.KEY_API_URL, AppUtils.getString(app, ApiClient.KEY_API_URL, "") + "/v0");
        click(la.mBtnNormal);
        assertEquals(app.getString(R.string.cwc_login_fail), alert());
        // With an unreachable API URL there is no reply at all; the general cwc_login_fail message
        // covers both cases.
        AppUtils.putString(app, ApiClient.KEY_API_URL, "http://127.0.0.1:9/api");
        click(la.mBtnNormal);
        assertEquals(app.getString(R.string.cwc_login_fail), alert());
        assertFalse(la.isFinishing());
        assertFalse(CloudAccount.isBoundToCloud(app));
    }

    @Test
    public void checksRunInOrderAndAFastSecondClickIsIgnored() throws Exception {
        openLogin();
        // Each case fixes the previous failure to reach the next check: empty email, bad format,
        // empty password, then terms. In login mode the second password field is ignored, so case
        // four's mismatched "x"/"y" reaches the terms check.
        String[][] cases = {{"", "x", "x"}, {"demo", "x", "x"}, {"a@b.com", "", ""}, {"a@b.com", "x", "y"}};
        int[] messages = {R.string.cwc_email_check, R.string.cwc_email_format_invalid, R.string.cwc_pass_check, R.string.login_terms_check};
        for (int i = 0; i < 4; i++) {
            submit(cases[i][0], cases[i][1], cases[i][2], false);
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // Switches to register mode, where the same mismatched input now stops at the
        // password-match check before terms.
        click(la.mTextBottomFunc);
        submit("a@b.com", "x", "y", false);
        assertEquals(app.getString(R.string.cwc_pass_double_check), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An immediate second click skips the click helper, so the guard drops it and no toast
        // appears.
        la.mBtnNormal.performClick();
        Harness.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void registerSwitchesTheScreenAndLogsTheNewAccountIn() throws Exception {
        openLogin();
        click(la.mTextBottomFunc);
        assertEquals(app.getString(R.string.str_fast_reg), la.mTextTitlePage.getText().toString());
        assertEquals(View.VISIBLE, la.mGroupPasswordAgain.getVisibility());
        submit("demo@example.com", "pw", "pw", true);
        // The server rejects a duplicate email, and its message is shown in a dialog.
        assertEquals("此Email已經註冊過了", alert());
        submit("new@example.com", "pw", "pw", true);
        assertLoggedIn("new@example.com");

        click(la.mTextBottomFunc);
        assertEquals(app.getString(R.string.str_fast_login), la.mTextTitlePage.getText().toString());
        assertEquals(View.GONE, la.mGroupPasswordAgain.getVisibility());
    }

    @Test
    public void googleSignInLogsInWithTheChosenAccountAfterTheTerms() throws Exception {
        openLogin();
        click(la.mBtnGoogleplus);
        // With terms unchecked the button shows only the terms toast and starts no sign-in
        // activity.
        assertEquals(app.getString(R.string.login_terms_check), ShadowToast.getTextOfLatestToast());
        assertNull(started(la));

        la.mCheckTerms.setChecked(true);
        click(la.mBtnGoogleplus);
        IntentForResult signIn = started(la);
        assertEquals("signin.google.SIGN_IN", signIn.intent.getAction());
        // receiveResult hands the sign-in result to LoginActivity's result handling as if the
        // sign-in screen had returned.
        shadowOf(la).receiveResult(signIn.intent, Activity.RESULT_OK,
                SignInService.GOOGLE.resultIntent("g1", "amy@example.com", "Amy", "https://pic.example/amy.png"));
        Harness.settle();
        assertLoggedIn("amy@example.com");
        // The account is created on the server with provider "GooglePlus" and the display name
        // from the sign-in result.
        assertEquals("GooglePlus", StandIns.cloud.accounts.get("amy@example.com").provider);
        assertEquals("Amy", CloudAccount.getDisplayName(app));
    }

    @Test
    public void facebookButtonLogsOutWhenSignedInElseSignsInPastTheSocialChecks() throws Exception {
        openLogin();
        la.mCheckTerms.setChecked(true);
        // A non-null account makes the button act as logout: nothing is started and the account is
        // cleared.
        SignInService.FACEBOOK.account = new Intent();
        click(la.mBtnFacebook);
        assertNull(started(la));
        assertNull(SignInService.FACEBOOK.account);

        click(la.mBtnFacebook);
        IntentForResult signIn = started(la);
        assertEquals("signin.facebook.SIGN_IN", signIn.intent.getAction());
        // The result is checked in order: an empty email gives cwc_email_check. An intent carrying
        // only an email gives cwc_err_token. A full result logs in.
        shadowOf(la).receiveResult(signIn.intent, Activity.RESULT_OK, SignInService.FACEBOOK.resultIntent("f1", "", "Bo", ""));
        assertEquals(app.getString(R.string.cwc_email_check), ShadowToast.getTextOfLatestToast());
        shadowOf(la).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("email", "bo@example.com"));
        assertEquals(app.getString(R.string.cwc_err_token), ShadowToast.getTextOfLatestToast());
        shadowOf(la).receiveResult(signIn.intent, Activity.RESULT_OK, SignInService.FACEBOOK.resultIntent("f1", "bo@example.com", "Bo", ""));
        Harness.settle();
        assertLoggedIn("bo@example.com");
        // The account field is cleared again after a successful social login.
        assertNull(SignInService.FACEBOOK.account);
    }

    @Test
    public void forgotPasswordAndTermsOpenTheirPages() throws Exception {
        openLogin();
        click(la.mTextForgive);
        assertEquals("https://sync.ledger-app.example/reset_form", shadowOf(la).getNextStartedActivity().getDataString());
        click(la.mTextTerms2);
        assertEquals("https://www.finance-news.example/policy", shadowOf(la).getNextStartedActivity().getDataString());
    }

    @Test
    public void logoutFromSettingsClearsTheAccountAfterTheConfirmation() throws Exception {
        loggedIn();
        // A cookie is planted so the logout can be shown to clear CookieManager.
        CookieManager.getInstance().setCookie("https://www.portal.example", "sid=1");
        home = Harness.launch();
        click(home.mPagerAdapter.getItem(0).getView().findViewById(R.id.mBtnSettingGroup));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(home).intent).setup().get();
        Harness.settle();
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        // The logout preference's position depends on the preference layout, so it is found by
        // scanning the root adapter for the same object.
        int logout = 0;
        while (items.getItem(logout) != settings.findPreference("keyCWCloudLogout")) {
            logout++;
        }
        settings.getListView().performItemClick(null, logout, logout);
        // The confirmation dialog names the logged-in email.
        assertTrue(alert().contains("demo@example.com"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle();

        assertFalse(CloudAccount.isBoundToCloud(app));
        // Concatenating the three values equals "" only if each of them is empty.
        assertEquals("", CloudAccount.getToken(app) + CloudAccount.getDisplayName(app) + CloudAccount.getAvatarUrl(app));
        assertEquals(0, CloudAccount.getPoint(app));
        assertFalse(CookieManager.getInstance().hasCookies());
        // The logout preference is disabled once no account is bound.
        assertFalse(settings.findPreference("keyCWCloudLogout").isEnabled());
        assertEquals(app.getString(R.string.str_logout_success), ShadowToast.getTextOfLatestToast());
        resume();
        assertEquals(app.getString(R.string.menu_login), home.mTextMember.getText().toString());
    }

    @Test
    public void cloudBackupUploadsThenDownloadsTheSameRecords() throws Exception {
        loggedIn();
        ContentValues v = new ContentValues();
        v.put("i_remark", "雲端");
        // A row with only a remark is enough to trace. Upload, then delete every local row, then
        // download; a count of 1 proves the row came back from the cloud copy.
        new InvoiceDbHelper(app).getDatabase().insert("rec_table", null, v);
        home = Harness.launch();
        sync(0);
        assertEquals(app.getString(R.string.cloud_upload_ok), ShadowToast.getTextOfLatestToast());
        assertNotNull(demo().backup);
        assertTrue(AppUtils.getLong(app, "keyLastBackupTime", 0) > 0);

        new InvoiceDbHelper(app).getDatabase().delete("rec_table", null, null);
        sync(1);
        assertEquals(app.getString(R.string.cloud_download_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, records());
    }

    @Test
    public void cloudBackupLogsInAgainWhenBoundElseOpensTheLogin() throws Exception {
        loggedIn();
        // Clearing key_token while the cloud credentials stay saved shows that sync logs in again
        // on its own and still uploads.
        AppUtils.putString(app, "key_token", "");
        home = Harness.launch();
        sync(0);
        assertNotNull(demo().backup);

        // After logout nothing is bound, so download opens LoginActivity instead of syncing.
        CloudAccount.logout(app);
        sync(1);
        assertEquals(LoginActivity.class.getName(), started(home).intent.getComponent().getClassName());
    }

    @Test
    public void autoBackupAfterASaveUploadsOnceItsIntervalHasPassed() throws Exception {
        loggedIn();
        AppUtils.putString(app, "key_token", "");
        // Interval "3" is compared in days. Both the stored keyLastBackupTime and the static
        // main.lastBackupTime are set, but the loop changes only the static field between saves.
        AppUtils.putString(app, "keyAutoBackupDB", "3");
        AppUtils.putLong(app, "keyLastBackupTime", System.currentTimeMillis() - 2 * 86400000L);
        home = Harness.launch();
        for (int days : new int[]{2, 3}) {
            // 86400000 ms is one day. At 2 days before now a save does not upload; at 3 days it
            // does, so demo().backup turns non-null only on the second pass.
            main.lastBackupTime = System.currentTimeMillis() - days * 86400000L;
            click(home.findViewById(R.id.mainBtnAdd));
            ExpenseManagerActivity form = Robolectric.buildActivity(ExpenseManagerActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            form.getForm().mEdMoney.setText("10");
            click(form.findViewById(R.id.btnSave_in));
            assertEquals(days == 3, demo().backup != null);
        }
    }

    @Test
    public void accountSyncOnStartBringsTheServersAccountData() throws Exception {
        loggedIn();
        // The name is changed on the server before launch, and the launch alone brings it into the
        // drawer header without a resume.
        demo().name = "新名字";
        home = Harness.launch();
        assertEquals("新名字", home.mTextMember.getText().toString());
    }
}
