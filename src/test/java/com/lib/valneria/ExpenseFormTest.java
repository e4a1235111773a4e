/*
 * Tests ExpenseFragment hosted in ExpenseManagerActivity, opened as the home page opens it. open
 * builds each activity from the intent its starter asked for last, and answer and back deliver
 * results the way the system would. back also walks home through pause to resume so its list and
 * totals reload. Each test has the app, the home activity and a direct SQLiteDatabase from
 * InvoiceDbHelper. The database is used to read balances and rec_table and to force failures with
 * a trigger or a deleted kind. click resets AppUtils.lastClickTime before every click, and settle
 * advances the main looper a second so delayed posts run.
 */
package com.lib.valneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.account.CloudAccount;
import app.api.ApiClient;
import app.common.AppUtils;
import app.util.database.InvoiceDbHelper;
import app.util.invoice.InvoiceParser;
import valneria.helper.MemberHelper;
import valneria.model.DataExpandModel;
import valneria.viewcontroller.CashMapActivity;
import valneria.viewcontroller.CycleActivity;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.fragment.ExpenseFragment;
import valneria.viewcontroller.fragment.HomeFragment;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The record form, opened as the home page opens it. */
@RunWith(RobolectricTestRunner.class)
public class ExpenseFormTest {

    /** A Taiwan e-invoice left QR code: QA12345678, ROC 113/02/05, random 1234, total 0x6E, one item. */
    static final String QR = "QA12345678113020512340000006E0000006E0000000024549210ABCDEFGHIJKLMNOPQRSTUVWX:**********:1:1:1:拿鐵:2:55";

    App app;
    HomeActivity home;
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        app = Harness.returningUser();
        home = Harness.launch();
        // A direct database handle, so tests can query tables and add triggers outside the app's
        // own methods.
        db = new InvoiceDbHelper(app).getDatabase();
    }

    /** App.onCreate sets Picasso's singleton, which would outlive this test's application. */
    @After
    public void tearDown() throws Exception {
        // Picasso's static field is private, so reflection sets it to null after each test.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    HomeFragment hf() {
        return (HomeFragment) home.mPagerAdapter.getItem(0);
    }

    /** Starts what from asked for last, as the system does. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // Fails the test when the started activity is of another class, then runs the whole
        // create-start-resume setup on it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Home's 記一筆. */
    ExpenseFragment add() throws Exception {
        click(home.findViewById(R.id.mainBtnAdd));
        // A click on home's add button; the form is taken from the manager activity it opened.
        return open(home, ExpenseManagerActivity.class).getForm();
    }

    /**
     * Returns the form so calls can chain, as in back(save(...)).
     */
    static ExpenseFragment save(ExpenseFragment f, String money, View button) throws Exception {
        f.mEdMoney.setText(money);
        click(button);
        return f;
    }

    /** A second later, with what was asked run. */
    static void settle() throws Exception {
        // Advancing one second runs delayed posts, such as those that follow a save.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Harness.settle();
    }

    /** A click past the double-click guard, which reads the real clock. */
    static void click(View v) throws Exception {
        // Zeroing the last click time makes the guard see a long gap, so back-to-back clicks in
        // one test are not dropped.
        AppUtils.lastClickTime = 0;
        v.performClick();
        settle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void pick(View view, int row) throws Exception {
        click(view);
        // Chooses the row in the list dialog that the clicked view opened.
        shadowOf(dialog()).clickOnItem(row);
        settle();
    }

    static EditText input() {
        // An empty text matches any EditText, so this returns the first input field in the latest
        // dialog.
        return find(dialog().getWindow().getDecorView(), EditText.class, "");
    }

    /** Answers the device screen the form started last. */
    static void answer(ExpenseFragment f, Intent data) throws Exception {
        // The result goes to the intent the form's activity started last, as if the device screen
        // had answered.
        shadowOf(f.getActivity()).receiveResult(shadowOf(f.getActivity()).getNextStartedActivity(), Activity.RESULT_OK, data);
        settle();
    }

    static Intent result(ExpenseFragment f) {
        return shadowOf(f.getActivity()).getResultIntent();
    }

    /** The form's result handed to home, which comes to the front again. */
    void back(ExpenseFragment f) throws Exception {
        // The form's own intent stands in as the request that home had started.
        shadowOf(home).receiveResult(f.getActivity().getIntent(), shadowOf(f.getActivity()).getResultCode(), result(f));
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(home);
        in.callActivityOnStop(home);
        in.callActivityOnRestart(home);
        in.callActivityOnStart(home);
        in.callActivityOnResume(home);
        settle();
    }

    /** Home's list scrolled to its end, and the row there with that text. */
    TextView row(String text) throws Exception {
        // Scrolls to the end so the RecyclerView binds the newest rows before the search. Returns
        // null when no bound row has the text.
        hf().mListView.scrollToPosition(hf().mListView.getAdapter().getItemCount() - 1);
        settle();
        return find(hf().mListView, TextView.class, text);
    }

    String balance(int account) {
        // Reads accMoney for the given account id as text, so "-120" is compared exactly as
        // stored.
        return DatabaseUtils.stringForQuery(db, "SELECT accMoney FROM acc_table WHERE _id = ?", new String[]{String.valueOf(account)});
    }

    static <T extends TextView> T find(View v, Class<T> type, String text) {
        // Searches depth first and returns the first view of the type whose text contains the
        // string.
        if (type.isInstance(v) && ((TextView) v).getText().toString().contains(text)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void newExpenseIsSavedListedAndTakenOffTheAccount() throws Exception {
        String total = hf().mTextMoneyCenter1.getText().toString();
        ExpenseFragment f = add();
        // A new form has today's date, amount "0" and the first kind, subkind, account and item
        // selected.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), f.mEdDate.getText().toString());
        assertEquals("0", f.mEdMoney.getText().toString());
        assertEquals("飲食 早餐 現金 個人", f.mSpKind.getSelectedTitle() + " " + f.mSpKinds.getSelectedTitle() + " "
                + f.mSpAcc.getSelectedTitle() + " " + f.mSpItem.getSelectedTitle());
        f.mEdRemark.setText("便當");
        save(f, "120", f.mBtnSave);
        assertEquals(app.getString(R.string.out_add_hint1), ShadowToast.getTextOfLatestToast());
        // Saving 120 takes it from account 1, finishes the form and returns "120" in the result.
        assertEquals("-120", balance(1));
        assertTrue(f.getActivity().isFinishing());
        assertEquals("120", result(f).getStringExtra("Money"));

        back(f);
        assertNotNull(row("便當"));
        // After back, the new row is listed and the home total has changed.
        assertNotEquals(total, hf().mTextMoneyCenter1.getText().toString());
    }

    @Test
    public void saveAndNewClearsTheFormAndReloadsBalances() throws Exception {
        ExpenseFragment f = add();
        click(f.mBtnQRCodeScan);
        // A scanned QR sets the form's invoice, which matters for the second save below.
        answer(f, new Intent().putExtra("SCAN_RESULT", QR));
        f.mEdRemark.setText("咖啡");
        save(f, "50", f.mBtnSaveNew);
        // Save-and-new keeps the activity open but already sets RESULT_OK. It clears amount and
        // remark and reloads Accountlist so account 1 shows "-50".
        assertFalse(f.getActivity().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(f.getActivity()).getResultCode());
        assertEquals("0", f.mEdMoney.getText().toString());
        assertEquals("", f.mEdRemark.getText().toString());
        assertEquals("-50", f.Accountlist.get(0).Money);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "rec_table"));
        save(f, "45", f.mBtnSave);
        // The second record's i_invoice is only the comma, so save-and-new cleared the scanned
        // invoice and it was not stored again.
        assertEquals(",", DatabaseUtils.stringForQuery(db, "SELECT i_invoice FROM rec_table WHERE i_Money = ?", new String[]{"45"}));
    }

    @Test
    public void editMovesTheAmountAndDeleteRestoresIt() throws Exception {
        ExpenseFragment f = add();
        f.mEdRemark.setText("午餐");
        back(save(f, "100", f.mBtnSave));
        click(row("午餐"));
        f = open(home, ExpenseManagerActivity.class).getForm();
        assertEquals("100", f.mEdMoney.getText().toString());
        // Row 1 of the account picker moves the record to account 2. Saving 150 gives the 100 back
        // to account 1 and takes 150 from account 2.
        pick(f.mSpAcc, 1);
        save(f, "150", f.mBtnSave);
        assertEquals("0", balance(1));
        assertEquals("-150", balance(2));

        back(f);
        click(row("午餐"));
        f = open(home, ExpenseManagerActivity.class).getForm();
        click(f.getActivity().findViewById(R.id.btnDelete));
        // Confirming the delete restores account 2 to 0 and returns a result with "delete" true.
        click(dialog().getButton(BUTTON_POSITIVE));
        assertEquals("0", balance(2));
        assertTrue(result(f).getBooleanExtra("delete", false));
        back(f);
        assertNull(row("午餐"));

        String income = hf().mTextMoneyCenter2.getText().toString();
        // A long click on the add button opens the income form. Its amount of 30 is added to
        // account 1 instead of taken off.
        assertTrue(home.findViewById(R.id.mainBtnAdd).performLongClick());
        f = open(home, ExpenseManagerActivity.class).getForm();
        assertEquals(app.getString(R.string.ex_add_income), ((TextView) f.getActivity().findViewById(R.id.expenseTitle)).getText().toString());
        f.mEdRemark.setText("獎金");
        save(f, "30", f.mBtnSave);
        assertEquals("30", balance(1));
        back(f);
        assertNotNull(row("獎金"));
        assertNotEquals(income, hf().mTextMoneyCenter2.getText().toString());
    }

    @Test
    public void checksStopTheSave() throws Exception {
        ExpenseFragment f = add();
        // Text that is not a number resets the amount to "0" and shows the zero-amount dialog. Its
        // positive button finishes the form.
        save(f, "abc", f.mBtnSave);
        assertEquals("0", f.mEdMoney.getText().toString());
        assertEquals(app.getString(R.string.msg_money_zero), message());
        click(dialog().getButton(BUTTON_POSITIVE));
        assertTrue(f.getActivity().isFinishing());

        f = add();
        // An item id of -1 and an empty item list stop the save with two different toasts.
        f.Itemlist.get(0).ID = -1;
        save(f, "5", f.mBtnSave);
        assertEquals(app.getString(R.string.plz_add_item), ShadowToast.getTextOfLatestToast());
        f.Itemlist = new ArrayList<>();
        click(f.mBtnSave);
        assertEquals(app.getString(R.string.plz_rechoice_item), ShadowToast.getTextOfLatestToast());

        String cash = balance(1);
        // The trigger aborts every insert into rec_table. The save then shows out_add_hint2,
        // leaves account 1 unchanged and keeps the form open. The trigger is dropped afterwards so
        // later saves can insert again.
        db.execSQL("CREATE TRIGGER full BEFORE INSERT ON rec_table BEGIN SELECT RAISE(ABORT, 'full'); END");
        f = add();
        save(f, "30", f.mBtnSave);
        assertEquals(app.getString(R.string.out_add_hint2), ShadowToast.getTextOfLatestToast());
        assertEquals(cash, balance(1));
        assertFalse(f.getActivity().isFinishing());
        db.execSQL("DROP TRIGGER full");

        // With kind 1 deleted, a save shows in_hint3, and rec_table holds one row after the
        // attempt.
        db.delete("kinds_table", "kindid = 1", null);
        f = add();
        click(f.mBtnSave);
        assertEquals(app.getString(R.string.in_hint3), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "rec_table"));
    }

    @Test
    public void pickersFillTheSavedFields() throws Exception {
        // Stores a subscription with serial "1" before the form opens.
        MemberHelper.saveSubscribeData(app, "{\"statusCode\":200,\"serials\":[{\"serialId\":\"1\"}]}");
        ExpenseFragment f = add();
        click(f.getActivity().findViewById(R.id.iDate));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 1 comes back as "02" in the result's Date.
        date.getDatePicker().updateDate(2024, 1, 5);
        click(date.getButton(BUTTON_POSITIVE));
        f.mEdMoney.setText("7");
        click(f.mEdMoney);
        // Leaving the amount dialog's input empty sets the amount to "0", replacing the 7 typed
        // before.
        input().setText("");
        click(dialog().getButton(BUTTON_POSITIVE));
        assertEquals("0", f.mEdMoney.getText().toString());

        // Item row 3 opens a name input, and confirming it renames Itemlist entry 3.
        pick(f.mSpItem, 3);
        input().setText("旅行");
        click(dialog().getButton(BUTTON_POSITIVE));
        assertEquals("旅行", f.Itemlist.get(3).Title);
        // Choosing a kind also changes the selected subkind.
        pick(f.mSpKind, 1);
        assertEquals("公車捷運", f.mSpKinds.getSelectedTitle());
        // Account row 2 shows the pay group, and the save later charges account 3.
        pick(f.mSpAcc, 2);
        assertEquals(View.VISIBLE, f.mPayGroup.getVisibility());

        save(f, "20", f.mBtnSave);
        assertEquals("2024/02/05", result(f).getStringExtra("Date"));
        assertEquals("-20", balance(3));
    }

    @Test
    public void scannedInvoiceFillsTheFormAndEarnsPoints() throws Exception {
        ApiClient.getInstance().login("demo@example.com", "demo1234",
                ok -> CloudAccount.saveCredentials(app, ok.get("id").getAsString(), ok.get("userId").getAsString()), e -> { });
        settle();
        click(home.findViewById(R.id.mBtnInvoiceGroup));
        ExpenseFragment f = open(home, ExpenseManagerActivity.class).getForm();
        // Answering the scan fills amount, date, invoice and remark. The amount 110 is the QR's
        // hex total 0x6E, and the remark is item times quantity with the unit price.
        answer(f, new Intent().putExtra("SCAN_RESULT", QR));
        assertEquals("110 2024/02/05 QA12345678 拿鐵x2=55", f.mEdMoney.getText() + " " + f.mEdDate.getText() + " "
                + f.mEdInvoice.getText() + " " + f.mEdRemark.getText());
        // A logged-in scan shows the point dialog for the scanned invoice.
        assertEquals("掃描發票獲得1點", message());
        click(f.mBtnSave);
        assertEquals("QA12345678,1234", result(f).getStringExtra("Invoice"));

        f = add();
        click(f.mBtnQRCodeScan);
        answer(f, new Intent().putExtra("SCAN_RESULT", QR));
        // Scanning an invoice already saved shows msg_invoice_exist, and a plain URL shows
        // msg_scan_invoice_fail.
        assertEquals(app.getString(R.string.msg_invoice_exist), message());
        click(f.mBtnQRCodeScan);
        answer(f, new Intent().putExtra("SCAN_RESULT", "http://example.com"));
        assertEquals(app.getString(R.string.msg_scan_invoice_fail), message());
    }

    @Test
    public void invoiceParserTakesOnlyTheQrHeaderShape() {
        // The first 77 characters are the header alone. They parse number, amount, date and check
        // code, and leave itemName null.
        InvoiceParser p = new InvoiceParser(QR.substring(0, 77));
        assertEquals("QA12345678 110 2024/02/05 1234", p.invoiceNumber + " " + p.amount + " " + p.date + " " + p.checkCode);
        assertNull(p.itemName);
        // null, empty, a 40-character prefix, a month of 13 and a lowercase prefix each leave
        // invoiceNumber null.
        for (String bad : new String[]{null, "", QR.substring(0, 40), QR.replace("1130205", "1131305"), "qa" + QR.substring(2)}) {
            assertNull(bad, new InvoiceParser(bad).invoiceNumber);
        }
    }

    @Test
    public void voicePhotoAndPlaceComeFromTheDevice() throws Exception {
        ExpenseFragment f = add();
        f.mEdRemark.setText("早餐");
        click(f.mBtnVoice);
        // The recognized text is appended to the remark already typed.
        answer(f, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("蛋餅"))));
        assertEquals("早餐蛋餅", f.mEdRemark.getText().toString());

        pick(f.getActivity().findViewById(R.id.iPhoto), 0);
        // Photo row 0 returns an 8×8 bitmap in "data". The form writes it to photoPath and hides
        // the photo label.
        answer(f, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(View.GONE, f.mTextPhoto.getVisibility());
        assertTrue(new File(f.photoPath).exists());

        click(f.mBtnLocation);
        CashMapActivity map = open(f.getActivity(), CashMapActivity.class);
        ((EditText) map.findViewById(R.id.mapLat)).setText("25.03");
        ((EditText) map.findViewById(R.id.mapLon)).setText("121.56");
        ((EditText) map.findViewById(R.id.mapAddress)).setText("台北市");
        click(map.findViewById(R.id.btnMapOk));
        // The map's result is handed back to the form, as the system would deliver it.
        shadowOf(f.getActivity()).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        settle();
        save(f, "45", f.mBtnSave);
        // GPS is returned as latitude and longitude joined by " , ", and the address is stored in
        // rec_table.
        assertEquals("25.03 , 121.56", result(f).getStringExtra("GPS"));
        assertEquals("台北市", DatabaseUtils.stringForQuery(db, "SELECT i_address FROM rec_table", null));
    }

    @Test
    public void templatesAreSavedAppliedAndEdited() throws Exception {
        ExpenseFragment f = add();
        f.mEdRemark.setText("早午餐");
        // After saving, the mBtnInvoice button opens a template-name input filled with the remark.
        // Confirming it saves the template.
        save(f, "60", f.mBtnInvoice);
        assertEquals("早午餐", input().getText().toString());
        click(dialog().getButton(BUTTON_POSITIVE));
        f = add();
        // Template row 0 fills amount and remark on a new form.
        pick(f.getActivity().findViewById(R.id.btnTemplet), 0);
        assertEquals("60 早午餐", f.mEdMoney.getText() + " " + f.mEdRemark.getText());

        editList(f);
        shadowOf(dialog()).clickOnItem(0);
        // Choosing a template from the edit list opens a form titled with the template's name.
        // Saving 70 and confirming updates templet_table.
        ExpenseFragment t = open(f.getActivity(), ExpenseManagerActivity.class).getForm();
        assertEquals("早午餐", ((TextView) t.getActivity().findViewById(R.id.expenseTitle)).getText().toString());
        save(t, "70", t.mBtnSave);
        click(dialog().getButton(BUTTON_POSITIVE));
        assertEquals("70", CycleActivity.loadAll(app, "templet_table", 1).get(0).Money);

        editList(f);
        // The rows are deleted after the list was shown, so choosing its first entry opens a form
        // that reports "No Data Found".
        db.delete("templet_table", null, null);
        shadowOf(dialog()).clickOnItem(0);
        open(f.getActivity(), ExpenseManagerActivity.class);
        assertEquals("No Data Found", message());
    }

    /** The host's list of templates to edit. */
    static void editList(ExpenseFragment f) throws Exception {
        click(f.getActivity().findViewById(R.id.btnTemplet));
        // The neutral button of the template picker opens the list of templates to edit.
        click(dialog().getButton(BUTTON_NEUTRAL));
    }

    @Test
    public void recurringRecordsAreListedAndSaved() throws Exception {
        int row = 0;
        // Finds the CyclePay row by its menu type instead of relying on its ordinal.
        while (((DataExpandModel) home.mMenuAdapter.getItem(row)).menuType != DataExpandModel.MenuType.CyclePay) {
            row++;
        }
        home.mListviewMenu.performItemClick(null, row, 0);
        CycleActivity cycles = open(home, CycleActivity.class);
        click(cycles.findViewById(R.id.btnCycleExpense));
        ExpenseFragment f = open(cycles, ExpenseManagerActivity.class).getForm();
        save(f, "300", f.mBtnSave);
        // Saving a recurring record without a remark shows out_cycle_empty_hint.
        assertEquals(app.getString(R.string.out_cycle_empty_hint), ShadowToast.getTextOfLatestToast());
        f.mEdRemark.setText("房租");
        // Frequency row 2 stores a Cycle of 2, listed with the monthly label.
        pick(f.mSpFrequency, 2);
        click(f.mBtnSave);
        // Saving a recurring record leaves account 1 at 0.
        assertEquals("0", balance(1));
        shadowOf(cycles).receiveResult(f.getActivity().getIntent(), shadowOf(f.getActivity()).getResultCode(), result(f));
        settle();
        assertEquals(2, cycles.cycles.get(0).Cycle);
        assertTrue(cycles.mList.getAdapter().getItem(0).toString().contains("每月"));
    }
}
