/*
 * Logs a returning user into the seeded cloud account through loggedIn, edits that account's
 * server-side data through demo() or StandIns.cloud (grants, serials, badges, achievements, update
 * flag), then relaunches HomeActivity with Harness.launch and checks what the drawer, dialogs,
 * toasts and snackbars show. Each helper ends with Harness.settle, so queued main-thread work has
 * run before any assertion reads the UI. The helpers open drawer entries by MenuType ordinal,
 * press buttons in the latest dialog, and read the last child of the content view as the snackbar.
 * updateFlagTable uses prompt to reduce one remote version check to "none", "optional" or "force".
 * It steers each case through the pass marker stored under "1.0.0", saved credentials, the hint
 * time and the API URL.
 */
package com.lib.valneria;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import app.account.CloudAccount;
import app.api.ApiClient;
import app.common.AppUtils;
import app.util.UpdateChecker;
import app.util.ad.AdInfo;
import standin.CloudStandIn;
import standin.StandIns;
import valneria.helper.MemberHelper;
import valneria.helper.badge.NewBadgeManager;
import valneria.helper.database.DBMethod;
import valneria.model.DataExpandModel.MenuType;
import valneria.viewcontroller.AchieveStoreActivity;
import valneria.viewcontroller.LoginActivity;
import valneria.viewcontroller.fragment.HomeFragment;

/** The cloud jobs from HomeActivity's start against the stand-in, then the update-flag table. */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {

    /** A returning user logged in (ApiClient.login) to the seed account, past the upgrade notice and backup reminder. */
    static App loggedIn() throws Exception {
        App app = Harness.returningUser();
        AppUtils.putBoolean(app, "Pref_Upgrade_Notice", true);
        AppUtils.putLong(app, "keyBackupTime", System.currentTimeMillis());
        // The success callback stores the returned id and userId as credentials. The error
        // callback is empty, so a failed login leaves the app logged out and only later assertions
        // reveal it.
        ApiClient.getInstance().login("demo@example.com", "demo1234", json -> CloudAccount.saveCredentials(app,
                json.get("id").getAsString(), json.get("userId").getAsString()), error -> { });
        // Runs the login response handling before the app is handed to the test.
        Harness.settle();
        return app;
    }

    /**
     * The account record is keyed by email in the server's map. Tests change it in place, and the
     * next launch's requests see the change.
     */
    static CloudStandIn.Account demo() {
        return StandIns.cloud.accounts.get("demo@example.com");
    }

    /**
     * Passes the MenuType ordinal as both position and id. This only works while the drawer rows
     * keep MenuType's declaration order; ExpenseFormTest.recurringRecordsAreListedAndSaved
     * searches the adapter instead.
     */
    static void menu(HomeActivity home, MenuType type) throws Exception {
        home.mListviewMenu.performItemClick(null, type.ordinal(), type.ordinal());
        Harness.settle();
    }

    /**
     * Item 0 of the pager adapter is cast to the home page fragment.
     */
    static HomeFragment page(HomeActivity home) {
        return (HomeFragment) home.mPagerAdapter.getItem(0);
    }

    /**
     * Reads the platform android.R.id.message TextView, where an AlertDialog puts its message
     * text.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks a button by id in whichever dialog Robolectric recorded last: button1 is positive,
     * button2 negative.
     */
    static void press(int button) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Harness.settle();
    }

    /**
     * Treats the last view added to the content frame as the snackbar and child 1 of that bar as
     * its text view. Any view added later would break this lookup.
     */
    static String snackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return ((TextView) bar.getChildAt(1)).getText().toString();
    }

    @Test
    public void drawerShowsPoints() throws Exception {
        // Replaces all grants with one of 1234 points stamped now in epoch seconds. The drawer
        // shows it with digit grouping as "1,234", both as total and as expiring points, and the
        // expiry is the last day of the following year.
        loggedIn();
        demo().grants.clear();
        demo().grants.add(new long[]{1234, System.currentTimeMillis() / 1000});
        HomeActivity home = Harness.launch();
        assertEquals("1,234", home.mTextPoint.getText().toString());
        assertEquals("1,234", home.mTextExpiredPoint.getText().toString());
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 1) + "年12月31日到期", home.mTextExpiredDate.getText().toString());
    }

    @Test
    public void badgesShowServerCountsAndKeepReadCounts() throws Exception {
        App app = loggedIn();
        // The first launch has no assertion. The badge count of 2 is read from the second launch.
        Harness.launch();
        HomeActivity home = Harness.launch();
        assertEquals(2, home.badgeManagers.get(0).count);
        // Opening the Store marks the market badge read, so the later server count of 5 yields 0
        // on the badge and 3 in storage, which is 5 less the 2 already seen.
        menu(home, MenuType.Store);
        StandIns.cloud.badges.put("market", 5);
        assertEquals(0, Harness.<HomeActivity>launch().badgeManagers.get(0).count);
        assertEquals(3, NewBadgeManager.getBadgeCount(app, NewBadgeManager.NewBadgeMode.Market));
    }

    @Test
    public void subscriptionMakesMemberWithVipIconsAndExport() throws Exception {
        App app = loggedIn();
        HomeActivity home = Harness.launch();
        // With no serials on the account, the first launch stores an empty subscription list and
        // the native ad info with id "a1", and hides the VIP icon.
        assertEquals("[]", AppUtils.getString(app, "SubscribeDatas", ""));
        assertEquals("a1", AdInfo.load(app, "native").id);
        assertEquals(GONE, home.mIconMainVip.getVisibility());

        // Expiry is 30 days ahead in epoch seconds (30 × 86400). It is multiplied by 1000 below
        // because Date takes milliseconds.
        long expire = System.currentTimeMillis() / 1000 + 30 * 86400;
        demo().serials.put("1", expire);
        demo().serials.put("2", expire);
        home = Harness.launch();
        // Serials "1" and "2" together make the user both member and pro after the next launch.
        assertTrue(MemberHelper.isMember(app) && MemberHelper.isPro(app));
        assertEquals(VISIBLE, home.mIconMainVip.getVisibility());
        assertEquals("VIP到期日：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(expire * 1000)), home.mTextVipDate.getText());
        menu(home, MenuType.ExportCSV);
        // The CSV export only has to leave a file whose name contains "_CSV_" in the backup
        // directory.
        assertTrue(Arrays.toString(DBMethod.getBackupDir().list()).contains("_CSV_"));
    }

    static String redeem(HomeActivity home, String code) throws Exception {
        // The coupon dialog's custom view is the EditText itself, so the code is typed straight
        // into it before the positive button is pressed. The message returned comes from the
        // result dialog that follows.
        menu(home, MenuType.COUPON);
        ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(code);
        press(android.R.id.button1);
        return message(ShadowDialog.getLatestDialog());
    }

    @Test
    public void couponGrantsVipOnceElseServerMessageOrLogin() throws Exception {
        App app = loggedIn();
        HomeActivity home = Harness.launch();
        assertEquals("兌換成功", redeem(home, "PRO30"));
        // Dismisses the success dialog, after which the VIP icon is already visible on the same
        // HomeActivity without a relaunch.
        press(android.R.id.button1);
        assertEquals(VISIBLE, home.mIconMainVip.getVisibility());
        assertEquals("此序號已被使用", redeem(home, "PRO30"));
        assertEquals("序號不存在", redeem(home, "NONE"));
        // Once logged out, the coupon entry shows a toast and starts LoginActivity for result
        // instead of opening the code dialog.
        CloudAccount.logout(app);
        menu(home, MenuType.COUPON);
        assertEquals("請先登入後才可輸入序號～", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void optionalUpdatePassedStaysQuietButForcedComes() throws Exception {
        App app = loggedIn();
        // A server version of 2.0.0 makes the launch offer the optional update dialog.
        StandIns.cloud.latestVersion = "2.0.0";
        Harness.launch();
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_new_version), message(optional));
        // The negative button writes "-1" under the "1.0.0" key. The next launch then adds no
        // dialog, so the latest dialog is still the same instance.
        press(android.R.id.button2);
        assertEquals("-1", AppUtils.getString(app, "1.0.0", ""));
        Harness.launch();
        assertEquals(optional, ShadowDialog.getLatestDialog());

        StandIns.cloud.updateFlag = "2";
        HomeActivity home = Harness.launch();
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        press(android.R.id.button1);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void grantedAchievementShowsSnackbarOpeningAchievements() throws Exception {
        loggedIn();
        HomeActivity home = Harness.launch();
        // The barcode group button starts a screen for result. Answering RESULT_OK grants the
        // achievement "6EMR" and makes home start the scan screen again, which is drained here so
        // the next started activity is the achievements screen.
        page(home).getView().findViewById(R.id.mBtnMobileBarcodeGroup).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Harness.settle();
        shadowOf(home).getNextStartedActivityForResult(); // the scan screen again
        assertTrue(demo().achievements.contains("6EMR"));
        assertEquals(home.getString(R.string.snackbar_achievement), snackbar(home));
        ViewGroup content = home.findViewById(android.R.id.content);
        // Clicking the snackbar view itself opens AchieveStoreActivity with viewMode 1.
        content.getChildAt(content.getChildCount() - 1).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AchieveStoreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("viewMode", 0));
    }

    @Test
    public void queuedAchievementsAreResentAndLeaveOnGrantedOrKnown() throws Exception {
        App app = loggedIn();
        // The server already has YMUM. After the launch only NONE is left in the queue: LVQM is
        // granted and removed, and YMUM is removed as already known.
        demo().achievements.add("YMUM");
        AppUtils.putString(app, "achievement_queue", "LVQM,YMUM,NONE");
        HomeActivity home = Harness.launch();
        assertEquals("NONE", AppUtils.getString(app, "achievement_queue", ""));
        assertTrue(demo().achievements.contains("LVQM"));
        assertEquals(home.getString(R.string.snackbar_achievement), snackbar(home));
        // Every broadcast the app sent has its package set to the app's own package.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertEquals(app.getPackageName(), sent.getPackage());
        }

        AppUtils.putString(app, "achievement_queue", "6EMR");
        // Points the API at a local port where the request is expected to fail. The resend from
        // onResume then keeps "6EMR" queued.
        AppUtils.putString(app, ApiClient.KEY_API_URL, "http://127.0.0.1:9/api");
        home.onResume();
        Harness.settle();
        assertEquals("6EMR", AppUtils.getString(app, "achievement_queue", ""));
    }

    @Test
    public void refreshSendsThePushToken() throws Exception {
        App app = loggedIn();
        Harness.launch();
        // The launch sends the stored fcm_token, and the account's pushTokens must contain it.
        assertTrue(demo().pushTokens.contains(AppUtils.getString(app, "fcm_token", "")));
    }

    /** The dialog a remote check with this server flag brings ("none", "optional" or "force"), after a pass or not. */
    static String prompt(Activity activity, String flag, boolean passed) throws Exception {
        StandIns.cloud.updateFlag = flag;
        // "-1" marks the update as passed and "0" as not passed, under the same "1.0.0" key the
        // negative button writes.
        AppUtils.putString(activity, "1.0.0", passed ? "-1" : "0");
        // A new dialog is detected by identity: if the latest dialog is still the one seen before
        // the check, nothing was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        UpdateChecker.checkVersionRemote(activity);
        Harness.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == before) {
            return "none";
        }
        // Dismissed so it does not stay open under the dialog of the next call. Cancelable dialogs
        // count as optional, the others as forced.
        dialog.dismiss();
        return shadowOf(dialog).isCancelable() ? "optional" : "force";
    }

    @Test
    public void updateFlagTable() throws Exception {
        // Starts logged out, because Harness.returningUser is used without loggedIn.
        App app = Harness.returningUser();
        HomeActivity home = Harness.launch();
        StandIns.cloud.latestVersion = "2.0.0";
        assertEquals("none", prompt(home, "0", false));
        assertEquals("optional", prompt(home, "3", false));
        assertEquals("none", prompt(home, "5", false));
        assertEquals("none", prompt(home, "1", true));
        assertEquals("none", prompt(home, "3", true));
        // Flag 4 with the update passed prompts once, and the identical next call shows nothing.
        assertEquals("optional", prompt(home, "4", true));
        assertEquals("none", prompt(home, "4", true));
        // With credentials saved and the hint time for "1.0.0" reset to 0, flag 5 prompts once
        // more and then stays quiet, while flags 3 and 2 now force.
        CloudAccount.saveCredentials(app, "token", "user");
        AppUtils.putLong(app, "key_update_hint_time1.0.0", 0);
        assertEquals("optional", prompt(home, "5", true));
        assertEquals("none", prompt(home, "5", true));
        assertEquals("force", prompt(home, "3", true));
        assertEquals("force", prompt(home, "2", true));
        // With the API address failing, an unpassed update is forced and a passed one brings no
        // dialog.
        AppUtils.putString(app, ApiClient.KEY_API_URL, "http://127.0.0.1:9/api");
        assertEquals("force", prompt(home, "0", false));
        assertEquals("none", prompt(home, "0", true));
    }
}
