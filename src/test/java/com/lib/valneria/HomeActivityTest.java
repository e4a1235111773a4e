package com.lib.valneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import app.account.CloudAccount;
import app.common.AppUtils;
import app.common.SequenceUtils;
import app.page.fragment.RecordFragment;
import app.util.CycleRecordDao;
import app.util.PasswordLock;
import app.util.database.InvoiceDbHelper;
import standin.CloudStandIn;
import standin.StandIns;
import valneria.model.DataCycle;
import valneria.model.DataExpandModel.MenuType;
import valneria.viewcontroller.*;
import valneria.viewcontroller.einvoice.EInvoiceNavigationActivity;
import valneria.viewcontroller.fragment.HomeFragment;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs from the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void privacyPolicyIsAskedUntilAccepted() throws Exception {
        App app = Harness.app();
        Harness.launch();
        // Declining leaves Pref_FirstUse at 0, so the next launch must find the privacy dialog
        // showing again; press throws if it does not.
        press(app.getString(R.string.privacy_title), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_toast_privacy_without_network)));
        assertEquals(0, AppUtils.getInt(app, "Pref_FirstUse", 0));

        Harness.launch();
        // Accepting stores 1, keyProdTimes reads 2 after these two launches, and a receiver for
        // the ACHIEVEMENT action is registered on the application.
        press(app.getString(R.string.privacy_title), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, AppUtils.getInt(app, "Pref_FirstUse", 0));
        assertEquals(2, AppUtils.getInt(app, "keyProdTimes", 0));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("com.lib.valneria.ACHIEVEMENT")).isEmpty());
    }

    @Test
    public void passwordLockLetsOnlyTheRightPasswordIn() throws Exception {
        App app = Harness.returningUser();
        ActivityController<LockMenuActivity> settings = Robolectric.buildActivity(LockMenuActivity.class).setup();
        LockMenuActivity menu = settings.get();
        // The confirm field differs in its last two digits, so saving must leave the menu open; a
        // matching pair then finishes it.
        menu.mEditNew.setText("1234");
        menu.mEditConfirm.setText("1243");
        menu.findViewById(R.id.lock_save).performClick();
        assertFalse(menu.isFinishing());
        menu.mEditConfirm.setText("1234");
        menu.findViewById(R.id.lock_save).performClick();
        assertTrue(menu.isFinishing());
        settings.pause().stop().destroy();

        HomeActivity a = Harness.launch();
        String lock = app.getString(R.string.lock_title);
        // A wrong password keeps the lock dialog showing; the saved one dismisses it.
        unlock(lock, "0000");
        assertNotNull(dialog(lock));
        unlock(lock, "1234");
        assertNull(dialog(lock));

        // Ten seconds away does not lock again. After two absences of PasswordLock.IDLE_TIME each,
        // the lock dialog is showing once more, since unlock looks it up with dialog and would
        // throw otherwise.
        away(a, 10_000);
        assertNull(dialog(lock));
        away(a, PasswordLock.IDLE_TIME);
        away(a, PasswordLock.IDLE_TIME);
        unlock(lock, "1234");
        assertNull(dialog(lock));
    }

    @Test
    public void backInTheForegroundTheHomePageShowsToday() throws Exception {
        Harness.returningUser();
        HomeActivity a = Harness.launch();
        HomeFragment home = (HomeFragment) a.mPagerAdapter.getItem(0);
        // The epoch date is far from the current month, so the header text shows that the return
        // to the foreground reset the page to today.
        home.selectedDate = new Date(0);
        away(a, 0);
        assertEquals(SequenceUtils.format(new Date(), "yyyy/MM"), home.mTextDate.getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        App app = Harness.returningUser();
        HomeActivity a = Harness.launch();
        assertEquals(View.GONE, a.mTextPoint.getVisibility());
        assertEquals(app.getString(R.string.menu_login), a.mTextMember.getText().toString());

        click(a, a.findViewById(R.id.rl_menu));
        assertTrue(a.mDrawerLayout.isDrawerOpen(Gravity.START));
        // Each item click must both start its screen and let the drawer slide shut, which menu
        // steps through with later.
        menu(a, MenuType.CyclePay);
        assertEquals(CycleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.mDrawerLayout.isDrawerOpen(Gravity.START));

        menu(a, MenuType.FAQ);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertTrue(web.getStringExtra("KEYS_URL").startsWith("https://www.publisher.example/faqs/valneria-qa-"));
        assertEquals(WebViewController.WebMode.None, web.getSerializableExtra("KEYS_MODE"));
        menu(a, MenuType.MAGAZINE);
        assertEquals(WebViewController.WebMode.Magazine, shadowOf(a).getNextStartedActivity().getSerializableExtra("KEYS_MODE"));
        menu(a, MenuType.LineJoin);
        assertEquals("https://link.example/androidstd", shadowOf(a).getNextStartedActivity().getDataString());

        // Paying needs a login: both the Pay item and the top bar start LoginActivity for result
        // with request 9002.
        menu(a, MenuType.Pay);
        assertStarted(a, LoginActivity.class, 9002);
        click(a, a.mMenuTopbar);
        assertStarted(a, LoginActivity.class, 9002);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boundMemberSeesNameAndRoundAvatar() throws Exception {
        App app = Harness.returningUser();
        File picture = new File(app.getCacheDir(), "avatar.png");
        // A 40 by 20 red picture; the checks below expect an avatar 20 wide, the shorter side,
        // transparent at the corner (0, 0) and red at (10, 10). Native graphics mode makes these
        // pixel reads real.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CloudStandIn.Account demo = StandIns.cloud.accounts.get("demo@example.com");
        demo.avatar = "file://" + picture.getPath();
        CloudAccount.saveCredentials(app, StandIns.cloud.signIn(demo).get("id").getAsString(), demo.userId);

        HomeActivity a = Harness.launch();
        assertEquals("示範帳號", a.mTextMember.getText().toString());
        // The avatar arrives after the launch settles; each pass sleeps 20 ms and advances the
        // looper 250 ms, up to 200 passes, and if it never arrives the cast below throws
        // ClassCastException.
        for (int i = 0; i < 200 && !(a.mIconMainMember.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        Bitmap avatar = ((BitmapDrawable) a.mIconMainMember.getDrawable()).getBitmap();
        assertEquals(20, avatar.getWidth());
        assertEquals(Color.TRANSPARENT, avatar.getPixel(0, 0));
        assertEquals(Color.RED, avatar.getPixel(10, 10));

        click(a, a.mMenuTopbar);
        assertNotNull(dialog("已登入狀態"));
    }

    @Test
    public void newsBadgeHidesWithTheNewsAndTheNewsButtonReadsThem() throws Exception {
        Harness.returningUser();
        HomeActivity a = Harness.launch();
        // The resume below runs with hideNews set; the flag is cleared before the checks, which
        // read what that resume left.
        main.hideNews = true;
        resume(a);
        main.hideNews = false;
        assertEquals(0, a.badgeManagers.get(1).count);
        assertEquals(View.GONE, a.mBtnNews.getVisibility());
        resume(a);
        assertEquals(3, a.badgeManagers.get(1).count);

        click(a, a.mBtnNews);
        // Reading the news zeroes badge 1 on the next resume, while badge 0 keeps a count of 2.
        assertStarted(a, NewsWebActivity.class, 6001);
        resume(a);
        assertEquals(0, a.badgeManagers.get(1).count);
        assertEquals(2, a.badgeManagers.get(0).count);
    }

    @Test
    public void backKeyGoesHomeClosesTheDrawerThenExitsOnTheSecondPress() throws Exception {
        App app = Harness.returningUser();
        HomeActivity a = Harness.launch();
        a.mViewPager.setCurrentItem(1);
        back(a);
        assertEquals(0, a.mViewPager.getCurrentItem());
        a.openDrawer();
        // These steps let the drawer finish opening before back and finish closing after it;
        // without them the drawer would still be mid-slide.
        later(a);
        back(a);
        later(a);
        assertFalse(a.mDrawerLayout.isDrawerOpen(Gravity.START));
        // On page 0 with the drawer shut, the first back only warns by toast and the second
        // finishes.
        back(a);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_click_exit)));
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());

        AppUtils.putBoolean(app, "keyBackExit", true);
        HomeActivity b = Harness.launch();
        back(b);
        assertTrue(b.isFinishing());
    }

    @Test
    public void updateMessagesAreShownOnce() throws Exception {
        App app = Harness.returningUser();
        // Each key stores its own name, so the toast can be matched by that text.
        for (String key : new String[]{"keyUpdateBox", "keyUpdateMsg", "keyUpdateErr", "keyUpdateToast"}) {
            AppUtils.putString(app, key, key);
        }
        HomeActivity a = Harness.launch();
        assertTrue(ShadowToast.showedToast("keyUpdateToast"));
        String[] titles = {app.getString(R.string.main_soft_infoexp), app.getString(R.string.main_soft_vertit), "Warning"};
        Dialog[] shown = new Dialog[3];
        for (int i = 0; i < 3; i++) {
            assertNotNull(shown[i] = dialog(titles[i]));
        }
        // assertSame shows no new dialog with the same title was shown on the return, because
        // dialog returns the last match in the shown list.
        away(a, 0);
        for (int i = 0; i < 3; i++) {
            assertSame(shown[i], dialog(titles[i]));
        }
    }

    @Test
    public void storeResultsOpenTheRecordFormOrTheScanAndOkReachesBothPages() throws Exception {
        Harness.returningUser();
        HomeActivity a = Harness.launch();
        // Store result codes: 711 opens the record form in mode 1, 713 the same form in scan mode,
        // 712 the e-invoice screen with request 20001, and an OK from that screen starts it once
        // more.
        storeResult(a, 711);
        Intent form = assertStarted(a, ExpenseManagerActivity.class, 1001);
        assertEquals(1, form.getIntExtra("modeType", 0));
        assertFalse(form.getBooleanExtra("modeQRCodeScan", false));
        storeResult(a, 713);
        assertTrue(assertStarted(a, ExpenseManagerActivity.class, 1001).getBooleanExtra("modeQRCodeScan", false));
        storeResult(a, 712);
        Intent scan = assertStarted(a, EInvoiceNavigationActivity.class, 20001);
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, null);
        assertStarted(a, EInvoiceNavigationActivity.class, 20001);

        // Account row 1 is changed to 500 directly in the database; the OK from the form then
        // refreshes the record page, whose first row shows the new amount.
        new InvoiceDbHelper(a).updateColumn("acc_table", 1, "accMoney", "500");
        shadowOf(a).receiveResult(form, Activity.RESULT_OK, null);
        assertEquals("現金　$500", ((RecordFragment) a.mPagerAdapter.getItem(1)).adapter.getItem(0));
    }

    @Test
    public void widgetButtonOpensTheBarcodeScan() throws Exception {
        App app = Harness.returningUser();
        // The shadow AppWidgetManager builds the widget's view, so its button can be clicked with
        // no home screen.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget2.class, R.layout.widget2);
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_barcode).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("isBarcodeWidget", 0));
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        assertStarted(a, EInvoiceNavigationActivity.class, 20001);
    }

    @Test
    public void dueRecurringRecordsAreBookedOnceEachUntilTheirEnd() throws Exception {
        App app = Harness.returningUser();
        Calendar twoMonthsAgo = Calendar.getInstance();
        twoMonthsAgo.add(Calendar.MONTH, -2);
        // An expense of 100 every month (2) with no end; an income (2) of 10 every day (0) from 5 to 2 days ago.
        cycle(app, 1, "100", SequenceUtils.toDateKey(twoMonthsAgo.getTime()), "", 1, 2);
        cycle(app, 2, "10", SequenceUtils.getDayDate(-5), SequenceUtils.getDayDate(-2), 2, 0);
        HomeActivity a = Harness.launch();
        // Worked count: the monthly expense books two months ago, one month ago and today, 3 rows;
        // the daily income books 5, 4, 3 and 2 days ago, 4 rows; 7 in all. The cash row sums to 4
        // × 10 − 3 × 100 = −260.
        assertEquals(7, android.database.DatabaseUtils.queryNumEntries(new InvoiceDbHelper(app).getDatabase(), "rec_table"));
        assertEquals("現金　$-260", ((RecordFragment) a.mPagerAdapter.getItem(1)).adapter.getItem(0));

        // A second start must book nothing more: the total is unchanged and the monthly cycle's
        // LastUpdateDate is today.
        away(a, 0);
        assertEquals("現金　$-260", ((RecordFragment) a.mPagerAdapter.getItem(1)).adapter.getItem(0));
        assertEquals(SequenceUtils.getDayDate(0), new CycleRecordDao().getCycle(app, 1).LastUpdateDate);
    }

    /** The latest showing dialog with a view that reads this text, or null. */
    static Dialog dialog(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Each match overwrites the previous one, so the last matching entry of the shown list
            // wins; dismissed dialogs stay in that list and are dropped by isShowing.
            found = d.isShowing() && has(d.getWindow().getDecorView(), text) ? d : found;
        }
        return found;
    }

    static boolean has(View view, String text) {
        // Depth-first over the view tree, stopping at the first TextView whose whole text equals
        // the given one; a partial match does not count.
        boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = has(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    static void press(String title, int button) throws Exception {
        ((AlertDialog) dialog(title)).getButton(button).performClick();
        // settle runs the work the button started, such as preference writes and background
        // requests.
        Harness.settle();
    }

    static void unlock(String lock, String password) {
        ((EditText) dialog(lock).findViewById(R.id.lock_password)).setText(password);
        // Both lookups assume the lock dialog is showing and throw otherwise; a wrong password
        // leaves it open.
        dialog(lock).findViewById(R.id.lock_ok).performClick();
    }

    /** A second passes. Robolectric draws no frames, so the drawer's slide is stepped here. */
    static void later(HomeActivity a) {
        // 50 steps of 20 ms make one second of looper time; computeScroll advances the drawer's
        // settle animation on each step.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            a.mDrawerLayout.computeScroll();
        }
    }

    static void click(HomeActivity a, View view) throws Exception {
        view.performClick();
        later(a);
        Harness.settle();
    }

    static void menu(HomeActivity a, MenuType type) {
        // The list position is the enum ordinal, so the drawer list must keep MenuType's order;
        // the clicked view is null.
        a.mListviewMenu.performItemClick(null, type.ordinal(), type.ordinal());
        later(a);
    }

    static void storeResult(HomeActivity a, int resultCode) {
        menu(a, MenuType.Store);
        // The store must have been started for result with request 700; its result code is then
        // delivered as if the store screen returned it.
        shadowOf(a).receiveResult(assertStarted(a, AchieveStoreActivity.class, 700), resultCode, null);
    }

    static Intent assertStarted(Activity a, Class<?> type, int requestCode) {
        // Consumes the next start-for-result from the queue; when nothing was started this fails
        // with NullPointerException.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    static void back(HomeActivity a) {
        // onKeyDown is called directly with a down event only, bypassing dispatch and any up
        // event.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The user comes back to the home screen from another screen. */
    static void resume(HomeActivity a) throws Exception {
        getInstrumentation().callActivityOnPause(a);
        getInstrumentation().callActivityOnResume(a);
        Harness.settle();
    }

    /** The app goes to the background, stays there this long (by the clock App reads) and comes back. */
    static void away(HomeActivity a, long millis) throws Exception {
        getInstrumentation().callActivityOnStop(a);
        // Subtracting after onStop makes the recorded background moment look millis older when
        // onStart runs; 0 gives a plain stop and start.
        PasswordLock.backgroundTime -= millis;
        getInstrumentation().callActivityOnStart(a);
        Harness.settle();
    }

    static void cycle(App app, int id, String money, String date, String endDate, int type, int frequency) {
        DataCycle c = new DataCycle();
        c.ID = id;
        c.Money = money;
        c.Date = date;
        c.EndDate = endDate;
        c.KindID = c.SubKindID = c.AccountID = c.ItemID = 1;
        c.Type = type;
        c.Cycle = frequency;
        assertTrue(new CycleRecordDao().save(app, c, true));
    }
}
