/*
 * Tests the mobile-barcode flow. The home page button leads to the navigation and registration
 * screens, or to the barcode screen once "keyMobileCode" is stored. The registration wizard checks
 * the phone and email format, then the SMS code against the e-invoice server in StandIns.
 * EInvoiceHelper's sync fetches invoices and their details and saves them as records charged to an
 * account. Because the sync runs on other threads, awaitSync polls EInvoiceHelper.isSyncing before
 * any record is read through DBMethod. seedCard's verify code selects the outcome: "5678" lets the
 * sync succeed and "0000" ends it with the 919 error.
 */
package com.lib.valneria;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import app.account.CloudAccount;
import app.api.ApiClient;
import app.common.AppUtils;
import app.common.SequenceUtils;
import app.model.einvoice.EInvoiceRecord;
import app.util.database.InvoiceDbHelper;
import standin.StandIns;
import valneria.helper.database.DBMethod;
import valneria.helper.einvoice.EInvoiceHelper;
import valneria.helper.einvoice.EInvoiceHelper.EInvoiceDateRangeMode;
import valneria.model.DataRec;
import valneria.viewcontroller.einvoice.EInvoiceBarcodeActivity;
import valneria.viewcontroller.einvoice.EInvoiceNavigationActivity;
import valneria.viewcontroller.einvoice.EInvoiceRegisterActivity;
import valneria.viewcontroller.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mobile barcode screens, its registration and the automatic e-invoice sync. */
@RunWith(RobolectricTestRunner.class)
public class EInvoiceTest {

    /** The seed card of the stand-in: its barcode and verify code stored as a bound barcode is. */
    static App seedCard(String verifyCode) throws Exception {
        App app = Harness.returningUser();
        AppUtils.putString(app, "keyMobileCode", "/AB+1234");
        AppUtils.putString(app, "keyVerifyCode", verifyCode);
        return app;
    }

    /** Waits until the running sync (list, details on io threads, saves) has ended. */
    static void awaitSync() throws Exception {
        // Polls at most 300 times with 20 ms sleeps, about six seconds plus settle time, so a sync
        // that never ends cannot hang the test.
        for (int i = 0; i < 300 && EInvoiceHelper.isSyncing(); i++) {
            Harness.settle();
            Thread.sleep(20);
        }
        // An extra pause and settle runs callbacks posted after the syncing flag was cleared.
        Thread.sleep(100);
        Harness.settle();
    }

    static List<DataRec> records(Activity activity) {
        List<DataRec> list = new java.util.ArrayList<>();
        // Reads ids upward from 1 until getRecord returns a record whose ID differs.
        // savedInvoiceIsStoredOnceAndKeyed shows a missing id comes back with ID 0. A gap in the
        // ids therefore ends the list early.
        for (int id = 1; new DBMethod().getRecord(activity, id).ID == id; id++) {
            list.add(new DBMethod().getRecord(activity, id));
        }
        return list;
    }

    /**
     * One call per wizard step: the text goes into the shared input field before the confirm
     * button is clicked.
     */
    static void confirm(EInvoiceRegisterActivity activity, String input) throws Exception {
        activity.inputEdit.setText(input);
        activity.findViewById(R.id.btnConfirm).performClick();
        Harness.settle();
    }

    @Test
    public void barcodeButtonLeadsToRegistrationAndThenToTheBarcode() throws Exception {
        App app = Harness.returningUser();
        HomeActivity home = Harness.launch();
        ((HomeFragment) home.mPagerAdapter.getItem(0)).mMBtnMobileBarcodeGroup.performClick();

        // With no barcode stored, the home page button starts the navigation screen for result.
        Intent nav = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EInvoiceNavigationActivity.class.getName(), nav.getComponent().getClassName());
        EInvoiceNavigationActivity navigation = Robolectric.buildActivity(EInvoiceNavigationActivity.class, nav).setup().get();
        navigation.findViewById(R.id.btnRegister).performClick();
        assertEquals(EInvoiceRegisterActivity.class.getName(), shadowOf(navigation).getNextStartedActivity().getComponent().getClassName());

        // Storing a code before answering RESULT_OK makes home start the barcode screen for
        // result, which shows that code.
        AppUtils.putString(app, "keyMobileCode", "/AB+1234");
        shadowOf(home).receiveResult(nav, Activity.RESULT_OK, null);
        Intent barcode = shadowOf(home).getNextStartedActivityForResult().intent;
        EInvoiceBarcodeActivity screen = Robolectric.buildActivity(EInvoiceBarcodeActivity.class, barcode).setup().get();
        assertEquals("/AB+1234", ((TextView) screen.findViewById(R.id.textBarcode)).getText().toString());
        Switch autoSync = screen.findViewById(R.id.switchAutoSync);
        // Auto sync starts off, and one click on the switch turns the preference on.
        assertFalse(autoSync.isChecked());
        autoSync.performClick();
        assertTrue(EInvoiceHelper.isAutoSyncBarcodeEnabled(app));
    }

    @Test
    public void registrationWizardStoresTheBoundBarcode() throws Exception {
        App app = Harness.returningUser();
        EInvoiceRegisterActivity wizard = Robolectric.buildActivity(EInvoiceRegisterActivity.class).setup().get();

        // A malformed phone only shows a toast and keeps the step. The valid phone advances to the
        // email step, and a valid email reaches step 3, the SMS code.
        confirm(wizard, "0922-333");
        assertEquals("請確認手機號碼輸入格式是否正確", ShadowToast.getTextOfLatestToast());
        confirm(wizard, "0922333444");
        confirm(wizard, "me@example");
        assertEquals("請確認Email輸入格式是否正確", ShadowToast.getTextOfLatestToast());
        confirm(wizard, "me@example.com");
        assertEquals(3, wizard.registerStep);

        confirm(wizard, "0000");
        assertEquals("驗證碼錯誤，請重新輸入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The server hands out the SMS code it issued for this phone. Confirming it stores the
        // card's barcode and the code itself, sets RESULT_OK and finishes the wizard.
        String code = StandIns.einvoice.smsCode("0922333444");
        confirm(wizard, code);
        assertEquals(StandIns.einvoice.cards.get("0922333444").get("barcode").getAsString(), AppUtils.getString(app, "keyMobileCode", ""));
        assertEquals(code, AppUtils.getString(app, "keyVerifyCode", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertTrue(wizard.isFinishing());
    }

    /** An applied-for phone (402) goes on to the code; no server: the connection error. */
    @Test
    public void applyAnswers() throws Exception {
        Harness.returningUser();
        EInvoiceRegisterActivity wizard = Robolectric.buildActivity(EInvoiceRegisterActivity.class).setup().get();
        confirm(wizard, "0912345678");
        confirm(wizard, "demo@example.com");
        assertEquals(3, wizard.registerStep);

        EInvoiceRegisterActivity offline = Robolectric.buildActivity(EInvoiceRegisterActivity.class).setup().get();
        // After the cloud server is stopped, the wizard stays at step 2 and shows the
        // connection-error message.
        StandIns.cloud.server.stop(0);
        confirm(offline, "0912345678");
        confirm(offline, "demo@example.com");
        assertEquals(2, offline.registerStep);
        assertEquals(wizard.getString(R.string.msg_err_openlink), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void autoSyncBooksTheWeeksInvoicesOnTheBarcodesAccount() throws Exception {
        App app = seedCard("5678");
        // The auto-sync preference and a logged-in account both let the launch start the sync by
        // itself.
        AppUtils.putBoolean(app, "Pref_AutoSyncBarcode", true);
        ApiClient.getInstance().login("demo@example.com", "demo1234", json -> CloudAccount.saveCredentials(app,
                json.get("id").getAsString(), json.get("userId").getAsString()), error -> { });
        Harness.settle();

        HomeActivity home = Harness.launch();
        awaitSync();

        List<DataRec> recs = records(home);
        assertEquals(2, recs.size());
        // The two records come back in no fixed order, so the coffee one is picked by its
        // invoice-number prefix.
        DataRec coffee = recs.get(0).Invoice.startsWith("QA12345678") ? recs.get(0) : recs.get(1);
        // The stored Invoice field joins the invoice number and random number with a comma.
        assertEquals("QA12345678,1234", coffee.Invoice);
        assertEquals("110", coffee.Money);
        // The record is dated the day before today, as SequenceUtils.getDayDate(-1) gives.
        assertEquals(SequenceUtils.getDayDate(-1), coffee.Date);
        assertTrue(coffee.Remark, coffee.Remark.startsWith("拿鐵x2=110\n(24549210,轉角咖啡)"));
        // The sync adds an expense kind titled einv_kind, found at index 6 of the expense kinds.
        assertEquals(app.getString(R.string.einv_kind), new DBMethod().getKinds(home, DBMethod.EKindMode.expense).get(6).Title);
        // Accounts are a zero-based list while AccountID starts at 1, hence the minus 1. The
        // balance holds both synced invoices together.
        assertEquals("-300.0", new DBMethod().getAccounts(home).get(coffee.AccountID - 1).Money);
        assertEquals("成功同步2筆電子發票", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIns.cloud.accounts.get("demo@example.com").invoices.contains("QA87654321"));
        assertTrue(StandIns.cloud.accounts.get("demo@example.com").achievements.contains("CRCM"));
        HomeFragment page = (HomeFragment) home.mPagerAdapter.getItem(0);
        // Recomputing the totals leaves the figure unchanged, which shows the sync had already
        // refreshed the home page.
        String shown = page.mTextMoneyCenter1.getText().toString();
        page.refreshMoneyTotals();
        assertEquals(shown, page.mTextMoneyCenter1.getText().toString());

        // A second refresh syncs again and still leaves 2 records, so already stored invoices are
        // not booked twice.
        home.refreshData();
        awaitSync();
        assertEquals(2, records(home).size());
    }

    /** 919, an empty list and a wider range, each ending the sync. */
    @Test
    public void syncEndings() throws Exception {
        App app = seedCard("0000");
        HomeActivity home = Harness.launch();
        String[] result = new String[1];
        // The callback clears the syncing flag itself and records ok and message as one string for
        // the assertions.
        EInvoiceHelper.SyncCallback cb = (ok, message) -> {
            EInvoiceHelper.resetSyncing();
            result[0] = ok + " " + message;
        };

        new EInvoiceHelper(home).startSync(home, EInvoiceDateRangeMode.Normal, true, cb);
        awaitSync();
        // Verify code "0000" fails the sync with the einvoice_err_919_2 message.
        assertEquals("false " + app.getString(R.string.einvoice_err_919_2), result[0]);

        AppUtils.putString(app, "keyVerifyCode", "5678");
        new EInvoiceHelper(home).startSync(home, EInvoiceDateRangeMode.OneMonth, true, cb);
        awaitSync();
        // With the right code, the OneMonth range returns one invoice more than the weekly sync,
        // giving 3 records.
        assertEquals("true null", result[0]);
        assertEquals(3, records(home).size());
        // The same range run again with false as the third argument finds nothing new and shows a
        // toast. The syncing flag ends cleared.
        new EInvoiceHelper(home).startSync(home, EInvoiceDateRangeMode.OneMonth, false, cb);
        awaitSync();
        assertEquals("目前已是最新資料", ShadowToast.getTextOfLatestToast());
        assertFalse(EInvoiceHelper.isSyncing());
    }

    /** A record saved twice is stored and charged once; its key holds the ROC date, the amount in hex and the seller. */
    @Test
    public void savedInvoiceIsStoredOnceAndKeyed() throws Exception {
        // Harness.app is used without a returning user, so record id 1 here is the one saved
        // below.
        App app = Harness.app();
        EInvoiceRecord record = new EInvoiceRecord();
        record.invNum = "AB12345678";
        record.invDate = "2023/03/07";
        record.randomNumber = "1234";
        record.amount = "255";
        record.sellerBan = "24549210";
        record.carrierType = "3J0002";
        HashMap<String, String> sync = new HashMap<>();
        // cardAccountId picks the account the invoice is booked on, and it becomes record 1's
        // AccountID of 2.
        sync.put("cardAccountId", "2");
        String detail = "{\"code\":200,\"details\":[{\"description\":\"便當\",\"quantity\":\"3\",\"amount\":\"255\"}]}";

        EInvoiceHelper.saveRecord(app, record, sync, detail);
        EInvoiceHelper.saveRecord(app, record, sync, detail);

        // The amount 255 is written as eight hex digits, "000000ff", between two zero blocks. The
        // seller number and 24 asterisks follow.
        assertEquals("AB12345678" + "1120307" + "1234" + "00000000" + "000000ff" + "00000000" + "24549210"
                + "************************", record.recordKey);
        assertTrue(new InvoiceDbHelper(app).isInvoiceExists("AB12345678", "2023/03/07"));
        assertEquals(2, new DBMethod().getRecord(app, 1).AccountID);
        // The second saveRecord stores nothing: no record 2 exists, and account 2 (list index 1)
        // is charged 255 once.
        assertEquals(0, new DBMethod().getRecord(app, 2).ID);
        assertEquals("-255.0", new DBMethod().getAccounts(app).get(1).Money);
    }
}
