/*
 * Robolectric tests of the ledger database and of what the drawer does with it. They cover
 * defaults on a fresh install, conversion of an older file written straight to the database path
 * before launch, backup, restore, CSV and XML export, the export gate, membership parsing from
 * subscribe JSON, and badge count merging. The static helpers are shared across tests: home
 * launches, menu clicks a drawer item, spend writes a record and lowers a balance, and backups
 * lists the backup folder. PurchaseHelper.storePurchased is static state that the @After method
 * resets.
 */
package com.lib.valneria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.common.AppUtils;
import app.common.MoneyCalc;
import app.common.SequenceUtils;
import app.page.fragment.RecordFragment;
import app.util.database.InvoiceDbHelper;
import app.util.upgrade.PurchaseHelper;
import valneria.helper.MemberHelper;
import valneria.helper.badge.NewBadgeManager;
import valneria.helper.badge.NewBadgeManager.NewBadgeMode;
import valneria.helper.database.DBMethod;
import valneria.helper.database.DBMethod.EKindMode;
import valneria.model.DataAccount;
import valneria.model.DataExpandModel.MenuType;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.fragment.ExpenseFragment;
import valneria.viewcontroller.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ledger database, its backup, restore and export from the drawer, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LedgerDataTest {

    /**
     * Runs after every test because storePurchased is a static field that outlives a single test;
     * exportWritesEveryRecordOnceBought turns it on.
     */
    @After
    public void unpaid() {
        PurchaseHelper.storePurchased = false;
    }

    static HomeActivity home() throws Exception {
        Harness.returningUser();
        return Harness.launch();
    }

    static void menu(HomeActivity activity, MenuType type) throws Exception {
        // Passes the MenuType ordinal as both position and id. This relies on the drawer adapter
        // listing its items in the enum's declaration order; otherwise a different item is
        // clicked.
        activity.mListviewMenu.performItemClick(null, type.ordinal(), type.ordinal());
        Harness.settle();
    }

    /** An expense of 120 today on 現金 (飲食/早餐, 個人), with the balance lowered as the record form does. */
    static void spend(HomeActivity activity, String money) {
        // Amount, remark 咖啡 and ids of 1 for kind, sub-kind, account and item go straight into
        // rec_table. In exportWritesEveryRecordOnceBought those ids come back as 飲食/早餐/現金/個人.
        InvoiceDbHelper db = new InvoiceDbHelper(activity);
        db.insertExpenseRecord(money, SequenceUtils.getDayDate(0), "1", "1", "1", "咖啡", "1",
                "", "", ",", "", "", "0", "1", null, null, null);
        // Index 0 is 現金 with balance "0" on a fresh install, as
        // freshInstallHasTheDefaultsARecordNeeds checks.
        DataAccount cash = new DBMethod().getAccounts(activity).get(0);
        // The balance change is its own step. With "120" it stores 0 − 120 = "-120", the figure
        // the restore test expects to see again on 現金.
        db.updateColumn("acc_table", cash.ID, "accMoney", MoneyCalc.subtract(cash.Money, money));
    }

    static String[] backups() {
        // list() gives no order and returns null when the folder does not exist, so call this only
        // after a backup or export has created it. Sorting makes the indexes stable:
        // "valneria_CSV_" sorts before "valneria_XML_" because C precedes X, whatever the digits.
        String[] names = DBMethod.getBackupDir().list();
        java.util.Arrays.sort(names);
        return names;
    }

    @Test
    public void freshInstallHasTheDefaultsARecordNeeds() throws Exception {
        HomeActivity activity = home();
        DBMethod db = new DBMethod();

        List<DataAccount> accounts = db.getAccounts(activity);
        assertEquals("現金", accounts.get(0).Title);
        assertEquals("0", accounts.get(0).Money);
        assertEquals(3, accounts.size());
        assertEquals(6, db.getKinds(activity, EKindMode.expense).size());
        assertEquals("早餐", db.getSubKinds(activity, EKindMode.expense, db.getKinds(activity, EKindMode.expense).get(0)).get(0).Title);
        assertEquals("薪資", db.getKinds(activity, EKindMode.income).get(0).Title);
        assertEquals(3, db.getItems(activity).size());
    }

    @Test
    public void versionChangeUpgradesAnOlderLedger() throws Exception {
        // keyAlertVer "0.9" is set before launch because the test relies on it, not on the schema
        // number, to mark a version change.
        App app = Harness.returningUser();
        AppUtils.putString(app, "keyAlertVer", "0.9");
        File file = InvoiceDbHelper.getDatabaseFile(app);
        file.getParentFile().mkdirs();
        // Builds the old layout by hand at the path InvoiceDbHelper uses, with fewer columns than
        // the current tables. The parent folder is created first so openOrCreateDatabase can write
        // the file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE rec_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, i_Money TEXT, i_date TEXT, i_kind INTEGER,"
                + " i_kinds INTEGER, i_account INTEGER, i_remark TEXT, i_item INTEGER, i_type INTEGER)");
        old.execSQL("CREATE TABLE acc_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, acctext TEXT, accMoney TEXT)");
        // Balance −75 on 錢包 pairs with the 75 spent today in rec_table. Home then shows $75, and
        // saving 5 more gives −75 − 5 = "-80".
        old.execSQL("INSERT INTO acc_table (acctext,accMoney) VALUES ('錢包','-75')");
        old.execSQL("CREATE TABLE kind_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, kindtext TEXT, rate TEXT)");
        old.execSQL("CREATE TABLE kinds_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, kindid INTEGER, kindstext TEXT, rate TEXT)");
        old.execSQL("CREATE TABLE item_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, itemtext TEXT)");
        old.execSQL("INSERT INTO kind_table (kindtext,rate) VALUES ('餐飲','1')");
        old.execSQL("INSERT INTO kinds_table (kindid,kindstext,rate) VALUES (1,'午餐','1')");
        old.execSQL("INSERT INTO item_table (itemtext) VALUES ('自己')");
        old.execSQL("INSERT INTO rec_table (i_Money,i_date,i_kind,i_kinds,i_account,i_item,i_type) VALUES ('75',?,1,1,1,1,1)",
                new Object[]{SequenceUtils.getDayDate(0)});
        // Stamped with the current DB_VERSION, so the schema version number alone gives the launch
        // nothing to upgrade.
        old.setVersion(InvoiceDbHelper.DB_VERSION);
        old.close();

        HomeActivity activity = Harness.launch();

        assertEquals("$75", ((HomeFragment) activity.mPagerAdapter.getItem(0)).mTextMoneyCenter1.getText().toString());
        ExpenseFormTest.click(activity.findViewById(R.id.mainBtnAdd));
        ExpenseFragment form = ExpenseFormTest.open(activity, ExpenseManagerActivity.class).getForm();
        // The new form preselects the first kind, sub-kind, account and item, which after the
        // upgrade are the single rows inserted above.
        assertEquals("餐飲 午餐 錢包 自己", form.mSpKind.getSelectedTitle() + " " + form.mSpKinds.getSelectedTitle() + " "
                + form.mSpAcc.getSelectedTitle() + " " + form.mSpItem.getSelectedTitle());
        ExpenseFormTest.save(form, "5", form.mBtnSave);
        assertEquals("-80", new DBMethod().getAccounts(activity).get(0).Money);
        // The old record holds _id 1, so the saved one must come back as ID 2 from the same table.
        assertEquals(2, new DBMethod().getRecord(activity, 2).ID);
    }

    @Test
    public void backupWritesACopyOfTheLedger() throws Exception {
        HomeActivity activity = home();
        spend(activity, "120");

        menu(activity, MenuType.BackupDB);

        // Index 0 works because the backup is the folder's only file at this point. The pattern
        // requires an eight-digit and a six-digit group.
        String name = backups()[0];
        assertTrue(name, name.matches("valneria_\\d{8}_\\d{6}\\.iDB"));
        File copy = new File(DBMethod.getBackupDir(), name);
        assertEquals(activity.getString(R.string.db_backup_ok, copy.getPath()), ShadowToast.getTextOfLatestToast());
        // Opens the copy read-only and counts rows, so the check reads the file's own contents
        // rather than the live ledger.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "rec_table"));
        db.close();
    }

    @Test
    public void restoreBringsBackTheBackupsRecordsAndBalances() throws Exception {
        HomeActivity activity = home();
        spend(activity, "120");
        menu(activity, MenuType.BackupDB);
        // A non-backup file in the same folder. The dialog list at count 1 shows restore offers
        // only the .iDB backup, not every file.
        new File(DBMethod.getBackupDir(), "notes.txt").createNewFile();
        // Removes the record and resets the balance to "0" in the live ledger, so only a
        // successful restore can bring back $120 and −120.
        new InvoiceDbHelper(activity).deleteById("rec_table", 1);
        new InvoiceDbHelper(activity).updateColumn("acc_table", 1, "accMoney", "0");

        menu(activity, MenuType.RestoreDB);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCount());
        // A list item must be chosen before the positive button;
        // restoreWithoutAFileOrAChoiceSaysNoBackup shows that confirming with nothing chosen gives
        // the no-backup toast.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();

        assertEquals(activity.getString(R.string.db_restore_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("$120", ((HomeFragment) activity.mPagerAdapter.getItem(0)).mTextMoneyCenter1.getText().toString());
        // The record page's first row joins the account title and balance with a full-width space.
        assertEquals("現金　$-120", ((RecordFragment) activity.mPagerAdapter.getItem(1)).adapter.getItem(0));
    }

    @Test
    public void restoreWithoutAFileOrAChoiceSaysNoBackup() throws Exception {
        HomeActivity activity = home();
        // No backup folder exists yet, so the menu goes straight to the main_sdbnoexist toast.
        menu(activity, MenuType.RestoreDB);
        assertEquals(activity.getString(R.string.main_sdbnoexist), ShadowToast.getTextOfLatestToast());

        DBMethod.getBackupDir().mkdirs();
        new File(DBMethod.getBackupDir(), "old.SDB").createNewFile();
        // Clears the first toast so the next assertion cannot pass on it.
        ShadowToast.reset();
        menu(activity, MenuType.RestoreDB);
        // Confirms without picking any list item and expects the same main_sdbnoexist toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertEquals(activity.getString(R.string.main_sdbnoexist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesEveryRecordOnceBought() throws Exception {
        HomeActivity activity = home();
        spend(activity, "120");
        // The flag is set before queryPurchases is called. exportGate makes the same call with the
        // flag false and gets the upgrade dialog instead.
        PurchaseHelper.storePurchased = true;
        new PurchaseHelper().queryPurchases(activity);

        menu(activity, MenuType.ExportCSV);
        menu(activity, MenuType.ExportExcel);

        String[] files = backups();
        assertTrue(files[0], files[0].matches("valneria_CSV_\\d{8}_\\d{6}\\.csv"));
        assertTrue(files[1], files[1].matches("valneria_XML_\\d{8}_\\d{6}\\.xml"));
        // Expected CSV row: every field wrapped in double quotes and joined by commas, in the
        // order date, kind, sub-kind, account, item, amount, remark.
        String row = "\"" + String.join("\",\"", SequenceUtils.getDayDate(0), "飲食", "早餐", "現金", "個人", "120", "咖啡") + "\"";
        assertTrue(read(files[0]).contains(row));
        // The XML export writes the remark as a typed String cell, so only the cell markup is
        // matched, not the whole row.
        assertTrue(read(files[1]).contains("<Data ss:Type=\"String\">咖啡</Data>"));
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DBMethod.getBackupDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Neither upgraded, pro nor bought: the upgrade dialog; a pro subscription reported by the server opens the export. */
    @Test
    public void exportGate() throws Exception {
        HomeActivity activity = home();
        new PurchaseHelper().queryPurchases(activity);

        menu(activity, MenuType.ExportCSV);
        assertEquals(activity.getString(R.string.upgrade_need), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The gate stops the export before the backup folder is even created.
        assertFalse(DBMethod.getBackupDir().exists());

        // One serial with an expireTime makes member level "1", which memberLevelsAndExpiry shows
        // counts as pro. The same menu click then writes exactly one file.
        MemberHelper.saveSubscribeData(activity, "{\"statusCode\":200,\"serials\":[{\"serialId\":\"1\",\"expireTime\":\"1893456000\"}]}");
        menu(activity, MenuType.ExportCSV);
        assertEquals(1, backups().length);
    }

    @Test
    public void memberLevelsAndExpiry() throws Exception {
        App app = Harness.app();
        assertEquals("0", MemberHelper.getMemberLevel(app));
        assertTrue(MemberHelper.saveSubscribeData(app, "{\"statusCode\":200,\"serials\":[{\"serialId\":\"1\",\"expireTime\":\"1893456000\"}]}"));
        assertEquals("1", MemberHelper.getMemberLevel(app));
        // A non-200 status returns false and leaves the earlier subscription in place, so isPro
        // stays true.
        assertFalse(MemberHelper.saveSubscribeData(app, "{\"statusCode\":401}"));
        assertTrue(MemberHelper.isPro(app));
        // Only PRO gets an expiry from this data; MAGAZINE returns null.
        assertNull(MemberHelper.getExpiryDate(app, MemberHelper.MemberPermissionMode.MAGAZINE));
        // expireTime is read as seconds, so the expected date uses the value × 1000 as
        // milliseconds, formatted as yyyy年MM月dd日.
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(1893456000000L)),
                MemberHelper.getExpiryDate(app, MemberHelper.MemberPermissionMode.PRO));

        // Two serials give level "2". Without an expireTime the PRO expiry becomes null instead of
        // keeping the earlier date.
        MemberHelper.saveSubscribeData(app, "{\"statusCode\":200,\"serials\":[{\"serialId\":\"1\"},{\"serialId\":\"2\"}]}");
        assertEquals("2", MemberHelper.getMemberLevel(app));
        assertNull(MemberHelper.getExpiryDate(app, MemberHelper.MemberPermissionMode.PRO));
    }

    @Test
    public void badgeMergeKeepsTheHigherReadCountAndNeverGoesNegative() throws Exception {
        App app = Harness.app();
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString("{\"statusCode\":\"200\","
                + "\"market\":{\"totalCount\":5,\"readCount\":2},\"pay_center\":{\"totalCount\":1,\"readCount\":0}}").getAsJsonObject();
        NewBadgeManager.updateBadgesFromJson(app, json);
        // Unread count is totalCount − readCount: market 5 − 2 = 3 and pay_center 1 − 0 = 1.
        assertEquals(3, NewBadgeManager.getBadgeCount(app, NewBadgeMode.Market));
        assertEquals(1, NewBadgeManager.getBadgeCount(app, NewBadgeMode.PayCenter));

        NewBadgeManager.markBadgeRead(app, NewBadgeMode.Market);
        json.getAsJsonObject("market").addProperty("totalCount", 7);
        NewBadgeManager.updateBadgesFromJson(app, json);
        // After markBadgeRead the stored read count is the total of 5. The server's read count of
        // 2 is lower and does not replace it, so 7 − 5 = 2.
        assertEquals(2, NewBadgeManager.getBadgeCount(app, NewBadgeMode.Market));

        json.getAsJsonObject("market").addProperty("totalCount", 1);
        NewBadgeManager.updateBadgesFromJson(app, json);
        // Total 1 against read 5 would be −4; the count is held at 0.
        assertEquals(0, NewBadgeManager.getBadgeCount(app, NewBadgeMode.Market));
        // The left-menu total is 0 even though pay_center in the same JSON still has one unread
        // item.
        assertEquals(0, NewBadgeManager.getLeftMenuBadgeCount(app));
    }
}
