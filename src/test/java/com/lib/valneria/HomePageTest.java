package com.lib.valneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import app.common.AppUtils;
import app.common.SequenceUtils;
import app.util.CryptoHelper;
import app.util.database.InvoiceDbHelper;
import valneria.helper.badge.NewBadgeManager;
import valneria.viewcontroller.*;
import valneria.viewcontroller.fragment.HomeFragment;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home page, page 0 of HomeActivity started from the launcher against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    static final String TODAY = SequenceUtils.getDayDate(0);
    App app;
    HomeActivity a;
    HomeFragment f;

    /** A returning user who backed up today. */
    void returning() throws Exception {
        app = Harness.returningUser();
        // A backup time of now keeps the backup hint away in tests that do not check it.
        AppUtils.putLong(app, "keyBackupTime", System.currentTimeMillis());
    }

    void launch() throws Exception {
        a = Harness.launch();
        f = (HomeFragment) a.mPagerAdapter.getItem(0);
    }

    void rec(String date, int type, String money, int subKind, String remark) {
        // Written straight to the database: before launch the page reads it on its first load;
        // after launch it shows only once the page refreshes or moves to it.
        ContentValues v = new ContentValues();
        v.put("i_date", date);
        v.put("i_type", type);
        v.put("i_Money", money);
        v.put("i_kinds", subKind);
        v.put("i_remark", remark);
        new InvoiceDbHelper(app).getDatabase().insert("rec_table", null, v);
    }

    IntentForResult click(View view) throws Exception {
        // Clearing first keeps an earlier, unread start from being returned for this click.
        shadowOf(a).clearNextStartedActivities();
        view.performClick();
        Harness.settle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    IntentForResult click(int id) throws Exception {
        return click(f.getView().findViewById(id));
    }

    IntentForResult clickRow(int position) throws Exception {
        // A row far down has no view holder until scrolled into view and laid out, so
        // findViewHolderForAdapterPosition would return null without these two steps.
        f.mListView.scrollToPosition(position);
        Harness.settle();
        return click(f.mListView.findViewHolderForAdapterPosition(position).itemView);
    }

    static void touch(View view, float downX, float upX) throws Exception {
        // Down and up at the same height; equal x values make a tap, and an up far left of the
        // down a leftward swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, 10, 0));
        Harness.settle();
    }

    static void assertStarted(Class<?> page, int requestCode, IntentForResult started) {
        assertEquals(page.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /** The showing dialog with this title, or null. */
    static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches only showing AlertDialogs by exact title and returns the first in the shown
            // list, unlike the text search in HomeActivityTest.
            if (d.isShowing() && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void calendarMarksSelectsAndSwipesWeeks() throws Exception {
        returning();
        Calendar c = Calendar.getInstance();
        // Moves to Sunday of the current week; the calendar's first column is checked against it
        // through dayAt(0).
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String sunday = SequenceUtils.toDateKey(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 7);
        String nextSunday = SequenceUtils.toDateKey(c.getTime());
        rec(sunday, 1, "50", 1, "午餐");
        launch();
        MaterialCalendarView w = f.widget;
        Calendar max = Calendar.getInstance();
        max.add(Calendar.MONTH, 6);
        assertEquals(SequenceUtils.toDateKey(max.getTime()), SequenceUtils.toDateKey(w.maxDate.getDate()));
        assertTrue(f.todayDecorator.shouldDecorate(new CalendarDay(Calendar.getInstance())));
        // dayAt(0), the first shown day, carries the holiday mark; the state for Sunday is 1 from
        // its type-1 record.
        assertTrue(f.holidayDecorator.shouldDecorate(w.dayAt(0)));
        assertEquals(1, (int) w.states.get(sunday));

        // A tap at x 1, in the first column, selects Sunday; the header shows the first seven
        // characters of its date key, and the list shows its record.
        touch(w, 1, 1);
        assertEquals(sunday, SequenceUtils.toDateKey(f.selectedDate));
        assertEquals(sunday.substring(0, 7), text(f.mTextDate));
        assertEquals("午餐", f.recAdapter.getDataList().get(0).Remark);

        rec(nextSunday, 2, "10", 19, "獎金");
        // Swiping from the right edge to x 1 moves to the next week, whose first day is next
        // Sunday; its state is 2 from the type-2 record added after launch.
        touch(w, w.getWidth() - 1, 1);
        assertEquals(nextSunday, SequenceUtils.toDateKey(w.dayAt(0).getDate()));
        assertEquals(2, (int) w.states.get(nextSunday));

        // Tapping the header date selects today but keeps the marker and the header month on the
        // Sunday tapped before.
        click(f.mTextDate);
        assertEquals(TODAY, SequenceUtils.toDateKey(f.selectedDate));
        assertEquals(sunday, SequenceUtils.toDateKey(f.markerDate));
        assertEquals(sunday.substring(0, 7), text(f.mTextDate));
    }

    /** Row 0 is the stand-in's native ad, then today, this week, month and year, then today's records. */
    @Test
    public void rowsOpenPeriodsRecordsAndHints() throws Exception {
        returning();
        rec(TODAY, 1, "80", 1, "早餐");
        rec(TODAY, 2, "500", 19, "獎金");
        rec(TODAY, 1, "30", 0, "轉入銀行");
        launch();
        // Start and end pairs for rows 1 to 4: today and today, then the week, month and year
        // bounds, matched to modes 1001 to 1004 below.
        String[] dates = {TODAY, TODAY, SequenceUtils.getWeekDate(2), SequenceUtils.getWeekDate(3),
                SequenceUtils.getMonthDate(a, 2), SequenceUtils.getMonthDate(a, 3),
                SequenceUtils.getYearDate(2), SequenceUtils.getYearDate(3)};
        for (int i = 0; i < 4; i++) {
            IntentForResult period = clickRow(1 + i);
            assertStarted(RecordActivity.class, 2001, period);
            assertEquals(1001 + i, period.intent.getIntExtra("mode", 0));
            assertEquals(dates[2 * i], period.intent.getStringExtra("startDate"));
            assertEquals(dates[2 * i + 1], period.intent.getStringExtra("endDate"));
        }
        // The day view for today lists 4 entries, one more than the 3 records inserted today.
        assertEquals(1 + 3, Robolectric.buildActivity(RecordActivity.class, clickRow(1).intent).setup().get().mList.getCount());

        // Rows 5 to 7 are today's records in insertion order: the 80 record opens the form in mode
        // 1 with request 1001 and its ID, the 500 record in mode 2 with 1002.
        IntentForResult expense = clickRow(5);
        assertStarted(ExpenseManagerActivity.class, 1001, expense);
        assertEquals(1, expense.intent.getIntExtra("modeType", 0));
        assertEquals(String.valueOf(f.recAdapter.getDataList().get(0).ID), expense.intent.getStringExtra("modeid"));
        IntentForResult income = clickRow(6);
        assertStarted(ExpenseManagerActivity.class, 1002, income);
        assertEquals(2, income.intent.getIntExtra("modeType", 0));

        // The sub-kind 0 record starts nothing and shows its remark in an alert instead.
        assertNull(clickRow(7));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("轉入銀行"));
        ShadowAlertDialog.reset();
        // Position 8 is past the last row; clicking it through the listener starts nothing and
        // shows no alert.
        f.recAdapter.listener.onItemClick(null, 8);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void totalsShowTheMonthAndHideOnRequest() throws Exception {
        returning();
        rec(TODAY, 1, "120", 1, "");
        rec(TODAY, 2, "20", 19, "");
        launch();
        // Worked totals: 120 and 20 leave 100 under the home_center_balance2 title; adding 300
        // more of type 2 makes 120 − 320 = −200, shown as $200 under home_center_balance, so the
        // sign picks the title and the amount shows without it.
        assertEquals("$120", text(f.mTextMoneyCenter1));
        assertEquals("$20", text(f.mTextMoneyCenter2));
        assertEquals("$100", text(f.mTextMoneyCenter3));
        assertEquals(a.getString(R.string.home_center_balance2), text(f.mTextTitleCenter3));
        rec(TODAY, 2, "300", 19, "");
        f.refreshData();
        assertEquals("$200", text(f.mTextMoneyCenter3));
        assertEquals(a.getString(R.string.home_center_balance), text(f.mTextTitleCenter3));

        // Amounts start hidden; the control shows them and stores KEY_SHOW_MONEY as true.
        assertEquals(View.INVISIBLE, f.mTextMoneyCenter1.getVisibility());
        click(f.mImgCenterControl);
        assertEquals(View.VISIBLE, f.mTextMoneyCenter3.getVisibility());
        assertTrue(AppUtils.getBoolean(a, "KEY_SHOW_MONEY", false));
    }

    @Test
    public void buttonsOpenTheirPages() throws Exception {
        returning();
        launch();
        IntentForResult add = click(R.id.mainBtnAdd);
        assertStarted(ExpenseManagerActivity.class, 1001, add);
        assertEquals(TODAY, add.intent.getStringExtra("exdate"));
        assertStarted(AccountActivity.class, 6001, click(R.id.mainBtnAccount));
        IntentForResult scan = click(R.id.mBtnInvoiceGroup);
        assertStarted(ExpenseManagerActivity.class, 1001, scan);
        assertTrue(scan.intent.getBooleanExtra("modeQRCodeScan", false));
        assertEquals(20001, click(R.id.mBtnMobileBarcodeGroup).requestCode);
        // After opening the barcode screen its native badge count is 0; tapping the backup group
        // without a login starts the login screen with a toast, and the pay-centre badge count is
        // 0 afterwards.
        assertEquals(0, NewBadgeManager.getNativeBadgeCount(a, NewBadgeManager.NewBadgeNativeMode.Barcode));
        assertStarted(LoginActivity.class, 9002, click(R.id.mBtnBackupGroup));
        assertEquals("請先登入後才可使用繳費功能～", ShadowToast.getTextOfLatestToast());
        assertEquals(0, NewBadgeManager.getBadgeCount(a, NewBadgeManager.NewBadgeMode.PayCenter));
        click(R.id.mBtnReportGroup);
        assertNotNull(dialog(a.getString(R.string.home_report)));

        IntentForResult settings = click(R.id.mBtnSettingGroup);
        assertStarted(SettingActivity.class, 4001, settings);
        // Preferences changed while the settings screen was open are applied when it returns
        // RESULT_OK and show up in main.background and main.backExit.
        AppUtils.putString(a, "keyBG", "1");
        AppUtils.putBoolean(a, "keyBackExit", true);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Harness.settle();
        assertEquals("1", main.background);
        assertTrue(main.backExit);

        click(R.id.button_calendar);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The server's counts, fetched after the first start, show on the next. */
    @Test
    public void badgesShowUnreadCounts() throws Exception {
        returning();
        launch();
        launch();
        assertEquals(1, f.badgeList.get(0).count);
        assertEquals(1, f.badgeList.get(1).count);
    }

    /** No language yet and an older version (not 1.0.x): the chooser, the version notes and a ledger upgrade. */
    @Test
    public void firstRunAsksLanguageAndShowsVersionOnce() throws Exception {
        returning();
        AppUtils.putString(app, "keyLang", "");
        AppUtils.putString(app, "keyAlertVer", "0.9.8");
        // Dropping templet_table lets the final query show the upgrade recreated it; that query
        // throws if the table is missing.
        new InvoiceDbHelper(app).getDatabase().execSQL("DROP TABLE templet_table");
        launch();
        String chooser = a.getString(R.string.main_lang);
        AlertDialog lang = dialog(chooser);
        assertFalse(shadowOf(lang).isCancelable());
        // OK with no language picked leaves the non-cancelable chooser up, so it is fetched again
        // before picking item 1, which stores zh_TW.
        lang.getButton(BUTTON_POSITIVE).performClick();
        Harness.settle();
        lang = dialog(chooser);
        shadowOf(lang).clickOnItem(1);
        lang.getButton(BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertEquals("zh_TW", AppUtils.getString(a, "keyLang", ""));
        assertNull(dialog(chooser));
        assertNotNull(dialog(a.getString(R.string.soft_vertitle)));
        assertEquals("1.0.0", AppUtils.getString(a, "keyAlertVer", ""));
        new InvoiceDbHelper(app).getDatabase().rawQuery("SELECT * FROM templet_table", null).close();
    }

    @Test
    public void versionInTheSameSeriesUpdatesSilently() throws Exception {
        returning();
        // A stored 1.0.9 shows no version notes; only the stored version is replaced.
        AppUtils.putString(app, "keyAlertVer", "1.0.9");
        launch();
        assertNull(dialog(a.getString(R.string.soft_vertitle)));
        assertEquals("1.0.0", AppUtils.getString(a, "keyAlertVer", ""));
    }

    @Test
    public void backupHintWhenTheSetDaysHavePassed() throws Exception {
        returning();
        String title = app.getString(R.string.main_backuphint);
        // 86400000 ms is one day: six days since the last backup shows no hint, seven do, and the
        // message includes the 7.
        AppUtils.putLong(app, "keyBackupTime", System.currentTimeMillis() - 6 * 86400000L);
        launch();
        assertNull(dialog(title));
        AppUtils.putLong(app, "keyBackupTime", System.currentTimeMillis() - 7 * 86400000L);
        launch();
        AlertDialog hint = dialog(title);
        assertTrue(shadowOf(hint).getMessage().toString().contains("7"));
        // Accepting the hint resets keyBackupTime to the current time, checked to within a minute.
        hint.getButton(BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(System.currentTimeMillis() - AppUtils.getLong(a, "keyBackupTime", 0) < 60000);
    }

    @Test
    public void noticeBarShowsHidesAndOpensItsLink() throws Exception {
        returning();
        launch();
        assertEquals(View.VISIBLE, f.mGroupBroadcast.getVisibility());
        assertEquals("系統公告：電子發票同步功能上線", text(f.mTextBroadcast));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, f.mGroupBroadcast.getVisibility());

        f.showBroadcast();
        IntentForResult web = click(f.mTextBroadcast);
        // Request code -1 means the page was started with plain startActivity, not for a result.
        assertStarted(WebViewController.class, -1, web);
        assertEquals("https://www.portal.example/notice/einvoice?agent=LedgerApp/" + AppUtils.getVersionName(app) + "&os=Android/"
                + android.os.Build.VERSION.RELEASE, web.intent.getStringExtra("KEYS_URL"));
        assertEquals("最新公告", web.intent.getStringExtra("KEYS_TITLE"));
        // Once the notice has been opened, the bar is gone and showBroadcast no longer brings it
        // back.
        assertEquals(View.GONE, f.mGroupBroadcast.getVisibility());
        f.showBroadcast();
        assertEquals(View.GONE, f.mGroupBroadcast.getVisibility());
    }

    /** Image ad: no login, keeps showing; toast and native ads ask for a login; with a token only the portal's links carry it. */
    @Test
    public void adsAskForLoginWhereNeeded() throws Exception {
        returning();
        standin.StandIns.cloud.ads.getAsJsonObject("native").addProperty("link", "https://shop.example/deal?id=7");
        launch();
        // Without a token the image ad opens the portal page and stays; the toast ad and the
        // native ad row start the login screen with toasts instead.
        IntentForResult image = click(f.mImageAD);
        assertTrue(image.intent.getStringExtra("KEYS_URL").startsWith("https://www.portal.example/event/saving?agent=LedgerApp/"));
        assertEquals(View.VISIBLE, f.mImageAD.getVisibility());
        assertStarted(LoginActivity.class, -1, click(f.mTextToastAD));
        assertEquals("請先登入後才可前往商城～", ShadowToast.getTextOfLatestToast());
        assertStarted(LoginActivity.class, -1, clickRow(0));
        assertEquals("請先登入後才可查看～", ShadowToast.getTextOfLatestToast());
        assertEquals(4, f.recAdapter.getHeaderCount(a));

        // The token is stored encrypted with the app's cipher key; from here the ads act as for a
        // signed-in user.
        AppUtils.putString(a, "key_token", CryptoHelper.encrypt("tok", AppUtils.getCipherKey(a)));
        IntentForResult toast = click(f.mTextToastAD);
        assertEquals("https://www.points-app.example/invoice/mall", toast.intent.getStringExtra("KEYS_URL"));
        // Clearing ad_hidden_native and notifying the adapter rebinds row 0, which then opens the
        // native ad's own link with no token appended.
        AppUtils.putString(a, "ad_hidden_native", "");
        f.recAdapter.notifyDataSetChanged();
        assertEquals("https://shop.example/deal?id=7", clickRow(0).intent.getStringExtra("KEYS_URL"));
        // The portal's image ad gets the token appended, while the toast ad is gone after being
        // opened.
        assertTrue(click(f.mImageAD).intent.getStringExtra("KEYS_URL").endsWith("&access_token=tok"));
        assertEquals(View.GONE, f.mTextToastAD.getVisibility());
        // With a token, the backup group opens the pay-centre web page instead of the login
        // screen.
        IntentForResult pay = click(R.id.mBtnBackupGroup);
        assertEquals(WebViewController.WebMode.PayCenter, pay.intent.getSerializableExtra("KEYS_MODE"));
        // Closing the bar with its button also keeps showBroadcast from showing it again.
        click(f.mBtnBroadcast);
        f.showBroadcast();
        assertEquals(View.GONE, f.mGroupBroadcast.getVisibility());
    }
}
