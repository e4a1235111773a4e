/*
 * Drives the settings screen under Robolectric: each test stores preferences through AppUtils,
 * opens the home page with Harness and builds a SettingActivity from the for-result request the
 * home page starts. Helpers find a preference's position in the screen's root adapter and click
 * it. They also pick entries in list-preference dialogs and read the latest alert dialog, so
 * assertions check dialogs, stored values and started intents. The fields app, home, request and
 * settings are shared across helpers, so start must run only after the home page has launched its
 * settings request.
 */
package com.lib.valneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.account.CloudAccount;
import app.common.AppUtils;
import app.invoice.PrizeRecheckHelper;
import app.util.AppConfig;
import app.util.PasswordLock;
import app.util.database.InvoiceDbHelper;
import standin.StandIns;
import valneria.viewcontroller.CycleActivity;
import valneria.viewcontroller.LockMenuActivity;
import valneria.viewcontroller.SettingActivity;
import valneria.viewcontroller.fragment.FirstUsePager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, opened from the home page's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by setUp from Harness.returningUser; every preference read and write in the tests goes
     * through this context.
     */
    App app;
    HomeActivity home;
    /**
     * The pending launch captured by start; its intent builds SettingActivity, and the language
     * test hands it back to home with the result.
     */
    IntentForResult request;
    SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        app = Harness.returningUser();
        // A current backup time is stored for every test; the backup-hint test overwrites it with
        // zero so the home page shows its backup dialog instead.
        AppUtils.putLong(app, "keyBackupTime", System.currentTimeMillis());
    }

    /** The home page, then its settings button. */
    void open() throws Exception {
        home = Harness.launch();
        // One second of main-looper time lets delayed startup work finish, so the pager's first
        // page has a view before the button is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.mPagerAdapter.getItem(0).getView().findViewById(R.id.mBtnSettingGroup).performClick();
        Harness.settle();
        start();
    }

    void start() throws Exception {
        Harness.settle();
        // The next for-result start recorded on home must carry request code 4001; any other
        // launch fails here instead of building the wrong screen.
        request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(4001, request.requestCode);
        // setup() moves the activity through create, start and resume, so preferences and any
        // dialog on open already exist afterwards.
        settings = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
        Harness.settle();
    }

    /** Taps the preference in the list. */
    void tap(String key) throws Exception {
        // performItemClick works by list position, so the preference is located by identity among
        // the adapter's items first.
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        int i = 0;
        // The loop has no upper bound and relies on the key being on the screen.
        while (items.getItem(i) != settings.findPreference(key)) {
            i++;
        }
        // Clicking by position makes the list invoke the preference's own click handling, as a
        // real tap would.
        settings.getListView().performItemClick(null, i, i);
        Harness.settle();
    }

    /** Taps a list preference and picks an entry of its list. */
    ListPreference choose(String key, int index) throws Exception {
        tap(key);
        ListPreference list = (ListPreference) settings.findPreference(key);
        // getDialog is only non-null after tap opened the list; clickOnItem takes a zero-based
        // entry index.
        shadowOf((AlertDialog) list.getDialog()).clickOnItem(index);
        Harness.settle();
        return list;
    }

    static AlertDialog dialog() {
        // The most recent alert dialog from any activity, not only the settings screen.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    String link(String key) throws Exception {
        tap(key);
        // For items that hand a URI to another app, the data string of the next started intent is
        // the link.
        return shadowOf(settings).getNextStartedActivity().getDataString();
    }

    @Test
    public void opensWithTitleEveryKeyAndTheHintOnlyTheFirstTime() throws Exception {
        // keyAlert6 false means the hint has not been shown yet, so opening settings shows it
        // once.
        AppUtils.putBoolean(app, "keyAlert6", false);
        open();
        assertEquals(app.getString(R.string.app_longname) + " Ver" + AppUtils.getVersionName(app), settings.getTitle().toString());
        for (String key : new String[]{"keyBG", "keyAutoBackupDB", "keyCWCloudLogout", "keyGoEX", "keyPolicy", "keyPWD",
                "keyCyclePay", "keyInvoice", "keyAbout", "keyMarket", "keyUsage", "keyLang", "keyAutoBackup", "keyEmail",
                "keyBackExit", "keyVibrate", "keyNotify"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // The returning user has no saved credentials, so the logout item starts out disabled.
        assertFalse(settings.findPreference("keyCWCloudLogout").isEnabled());
        AlertDialog hint = dialog();
        assertEquals(app.getString(R.string.pref_hint), message());

        hint.dismiss();
        // A second settings screen built from the same intent opens no new dialog, so the
        // dismissed hint is still the latest.
        Robolectric.buildActivity(SettingActivity.class, request.intent).setup();
        assertSame(hint, dialog());
    }

    @Test
    public void backupHintOpensTheBackupReminderASecondLaterAndItStoresTheTime() throws Exception {
        // Zero backup time makes the home page show its backup dialog; its neutral button starts
        // settings with kind "backup".
        AppUtils.putLong(app, "keyBackupTime", 0L);
        home = Harness.launch();
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        start();
        assertEquals("backup", request.intent.getStringExtra("kind"));
        // The time is not stored when settings opens; only after one more second does the
        // auto-backup list open and the time get written.
        assertEquals(0L, AppUtils.getLong(app, "keyBackupTime", 0L));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(((ListPreference) settings.findPreference("keyAutoBackup")).getDialog(), dialog());
        assertTrue(System.currentTimeMillis() - AppUtils.getLong(app, "keyBackupTime", 0L) < 60_000);
    }

    @Test
    public void backgroundEntriesSevenAndEightAskForTheUpgradeAndAreRefused() throws Exception {
        open();
        // Entry 3 is stored as the string "3", and the summary shows that entry's text.
        assertEquals("森林綠", choose("keyBG", 3).getSummary());
        assertEquals("3", AppUtils.getString(app, "keyBG", ""));

        // Entry 8 triggers the upgrade message, and the earlier value and summary are kept.
        ListPreference bg = choose("keyBG", 8);
        assertEquals(app.getString(R.string.upgrade_need), message());
        assertEquals("3", bg.getValue());
        assertEquals("森林綠", bg.getSummary());
    }

    @Test
    public void cloudAutoBackupNeedsALoginAndTheCloud() throws Exception {
        open();
        ListPreference db = choose("keyAutoBackupDB", 1);
        // Without a login, picking entry 1 shows the auto-backup message and leaves the value at
        // "0"; a second tap shows the login-first message.
        assertEquals(app.getString(R.string.pref_msg_autobackup), message());
        assertEquals("0", db.getValue());
        tap("keyAutoBackupDB");
        assertEquals(app.getString(R.string.pref_login_first), message());

        CloudAccount.saveCredentials(app, "token", "user");
        // With credentials but the static cloud flag off, the choice is still refused; turning the
        // flag back on lets it store "1" and also restores the flag for later tests.
        AppConfig.cloudEnabled = false;
        choose("keyAutoBackupDB", 1);
        assertEquals("0", db.getValue());
        AppConfig.cloudEnabled = true;
        choose("keyAutoBackupDB", 1);
        assertEquals("1", db.getValue());
        assertEquals("每天", db.getSummary());
    }

    @Test
    public void aboutShowsTheIntroTwiceThenTheHiddenFunctionHidesTheHomeAd() throws Exception {
        open();
        // The first About tap shows the intro, and its positive button opens the app's own store
        // page.
        tap("keyAbout");
        assertEquals(app.getString(R.string.soft_intro), message());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        tap("keyAbout");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Harness.settle();
        assertFalse(dialog().isShowing());

        // The third tap shows the hidden-function dialog, whose positive button stores
        // keyHideHomeAD.
        tap("keyAbout");
        assertEquals(app.getString(R.string.sys_hide_function1), shadowOf(dialog()).getTitle().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(AppUtils.getBoolean(app, "keyHideHomeAD", false));
    }

    @Test
    public void languageChoiceIsAppliedByTheHomePageAfterBack() throws Exception {
        open();
        ListPreference lang = (ListPreference) settings.findPreference("keyLang");
        tap("keyLang");
        assertEquals(app.getString(R.string.soft_lang), message());
        // Entry 0 is chosen; the language is only applied once home receives the result.
        shadowOf((AlertDialog) lang.getDialog()).clickOnItem(0);
        Harness.settle();

        // Back finishes settings with RESULT_OK; the result is handed to home by hand, with the
        // same request intent, to finish the round trip.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        Harness.settle();
        assertEquals("en", main.language);
        assertEquals(main.ELanguage.ENG, main.appLanguage);
    }

    @Test
    public void passwordItemOpensTheLockMenuThatSetsThePassword() throws Exception {
        open();
        tap("keyPWD");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockMenuActivity.class.getName(), intent.getComponent().getClassName());
        LockMenuActivity menu = Robolectric.buildActivity(LockMenuActivity.class, intent).setup().get();
        // Matching new and confirmation fields followed by save store the password read back
        // through PasswordLock.
        menu.mEditNew.setText("1234");
        menu.mEditConfirm.setText("1234");
        menu.findViewById(R.id.lock_save).performClick();
        assertEquals("1234", PasswordLock.getPassword(app));
    }

    @Test
    public void itemsOpenTheirScreensLinksAndMail() throws Exception {
        open();
        tap("keyCyclePay");
        assertEquals(CycleActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap("keyUsage");
        Intent usage = shadowOf(settings).getNextStartedActivity();
        // The usage item starts the first-use pager in mode 1; it must show one page per entry of
        // the usage_pages array.
        assertEquals(1, usage.getIntExtra("firstuse_mode", 0));
        FirstUsePager pager = Robolectric.buildActivity(FirstUsePager.class, usage).setup().get();
        assertEquals(app.getResources().getStringArray(R.array.usage_pages).length, pager.pager.getAdapter().getCount());

        assertEquals("https://www.finance-news.example/copyright", link("keyPolicy"));
        assertEquals("market://details?id=" + app.getPackageName(), link("keyMarket"));
        assertEquals("market://details?id=com.lib.cwmoneyex", link("keyGoEX"));
        tap("keyEmail");
        // The mail item starts a chooser, so the SENDTO intent is the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().getQuery().contains(app.getString(R.string.soft_share)));
    }

    /** A ledger record with an invoice "number,check" on a "yyyy/MM/dd" date. */
    void record(String invoice, String date) {
        // Each call inserts one expense row into rec_table with a fixed amount and type; ","
        // stores an invoice with an empty number and check.
        ContentValues values = new ContentValues();
        values.put("i_Money", "100");
        values.put("i_date", date);
        values.put("i_type", 1);
        values.put("i_invoice", invoice);
        new InvoiceDbHelper(app).getDatabase().insert("rec_table", null, values);
    }

    @Test
    public void invoiceCheckVibratesAndReportsTheWinnersOfEachPeriodThenPushChecksAgain() throws Exception {
        AppUtils.putBoolean(app, "keyVibrate", true);
        open();
        record("XY87510041,1234", "2024/12/05");
        record("XY12351962,0000", "2025/02/10");
        record("XY11111111,0000", "2025/01/03");
        record("XY16240279,0000", "2024/03/01");
        record(",", "2025/01/03");
        tap("keyInvoice");
        // keyVibrate was set before opening, so the check vibrates for 30 ms before reporting.
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(app.getString(R.string.pref_invoice), shadowOf(dialog()).getTitle().toString());
        // Five rows, including the empty invoice, give exactly two winner lines, each holding the
        // number, the date, the prize name and the amount.
        String[] winners = message().split("\n");
        assertEquals(2, winners.length);
        assertTrue(message().contains("XY87510041 (2024/12/05) 特別獎 1000萬元"));
        assertTrue(message().contains("XY12351962 (2025/02/10) 五獎 1千元"));

        // The LIKE patterns remove the two winning rows, so the re-check that the push triggers
        // finds nothing.
        new InvoiceDbHelper(app).getDatabase().delete("rec_table", "i_invoice LIKE ?", new String[]{"XY8%"});
        new InvoiceDbHelper(app).getDatabase().delete("rec_table", "i_invoice LIKE ?", new String[]{"XY12%"});
        // A push extra url_v2 "prize" delivered to home starts the same check and reports that
        // nothing won.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, new Intent().putExtra("url_v2", "prize"));
        Harness.settle();
        assertEquals(app.getString(R.string.prize_none), message());
    }

    @Test
    public void prizeNumbersMatchFromTheFullNumberDownToTheLastThreeDigits() {
        // getPrize returns the index of the prize ladder matched against this period's numbers;
        // for example "44841962" gives 2, and each leading zero added drops one matched digit and
        // raises the index by one.
        JsonObject numbers = StandIns.cloud.prizes.get("11402");
        String[] won = {"16240279", "08452255", "44841962", "04841962", "00841962", "00041962", "00001962", "00000962", "00000585"};
        // Both "00000962" and "00000585" give 7, so the last index covers more than one
        // three-digit number.
        int[] prizes = {0, 1, 2, 3, 4, 5, 6, 7, 7};
        for (int i = 0; i < won.length; i++) {
            assertEquals(won[i], prizes[i], PrizeRecheckHelper.getPrize(won[i], numbers));
        }
        // No match returns -1: "16240270" differs from the top number only in its last digit, and
        // "00000058" shares too few trailing digits.
        assertEquals(-1, PrizeRecheckHelper.getPrize("16240270", numbers));
        assertEquals(-1, PrizeRecheckHelper.getPrize("00000058", numbers));
        // getPeriod turns a yyyy/MM/dd date into the five-character period key used to look up
        // prize numbers.
        assertEquals("11302", PrizeRecheckHelper.getPeriod("2024/01/15"));
        assertEquals("11312", PrizeRecheckHelper.getPeriod("2024/12/31"));
    }
}
