/*
 * Owns the SQLite ledger: it creates and seeds it, brings any file up to the columns in SCHEMA,
 * swaps the file on restore, and writes income and expense rows to rec_table. Every instance
 * returns the same static connection from getDatabase, which reopens when that connection is
 * closed or points at another path; restore clears it so the next call opens the copied file.
 * Because close does nothing, callers can create and drop helpers without cutting off others.
 * record holds the shared row mapping, with i_type 1 for expense and 2 for income.
 */
package app.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The ledger database. Every helper shares one connection, so a restore can swap the file under
 * all of them. Money columns hold text ("120", "880.0"); dates are "yyyy/MM/dd".
 */
public class InvoiceDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "valneria";
    public static final int DB_VERSION = 1;

    /**
     * Shared by cycle_table and templet_table. Columns are separated by ", " because upgrade
     * splits on exactly that to find each name.
     */
    public static final String CYCLE = "c_name TEXT, c_money TEXT, c_date TEXT, c_enddate TEXT, c_kind INTEGER, "
            + "c_kinds INTEGER, c_account INTEGER, c_item INTEGER, c_remark TEXT, c_type INTEGER, c_cycle INTEGER, "
            + "c_photo TEXT, c_gps TEXT, c_address TEXT, c_invoice TEXT, c_rate TEXT, c_lastupdate TEXT, "
            + "c_order INTEGER, c_rev5 TEXT, c_rev6 TEXT";

    /** Each table with its columns; _id INTEGER PRIMARY KEY AUTOINCREMENT comes first. */
    public static final String[][] SCHEMA = {
            {"acc_table", "acctext TEXT, accMoney TEXT, rate TEXT, pic TEXT, rev1 TEXT"},
            {"kind_table", "kindtext TEXT, rate TEXT, pic TEXT, kindtype INTEGER DEFAULT 1"},
            {"kinds_table", "kindid INTEGER, kindstext TEXT, rate TEXT, pic TEXT"},
            {"item_table", "itemtext TEXT, pic TEXT"},
            {"rec_table", "i_Money TEXT, i_date TEXT, i_kind INTEGER, i_kinds INTEGER, i_account INTEGER, "
                    + "i_remark TEXT, i_item INTEGER, i_create TEXT, i_photo TEXT, i_invoice TEXT, i_gps TEXT, "
                    + "i_address TEXT, i_type INTEGER, i_rate TEXT, i_rev1 TEXT, i_rev3 TEXT, i_rev4 TEXT, "
                    + "i_rev5 TEXT, i_rev6 TEXT"},
            {"cycle_table", CYCLE}, {"templet_table", CYCLE}};

    /** Seed of a new ledger: "type|kind:sub-kind,sub-kind"; kind n gets the icon "k" + n. */
    public static final String[] SEED_KINDS = {"1|飲食:早餐,午餐,晚餐,飲料,點心", "1|交通:公車捷運,計程車,加油,停車",
            "1|購物:日用品,服飾,3C", "1|居家:房租,水電瓦斯,電話網路", "1|娛樂:電影,旅遊,運動", "1|醫療:掛號,藥品",
            "2|薪資:月薪,獎金", "2|投資:股利,利息", "2|其他收入:禮金,其他"};

    /**
     * The one connection all helpers share, guarded by the class lock in getDatabase and restore.
     */
    public static SQLiteDatabase shared;
    public Context context;

    public InvoiceDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        // One plain file (no WAL), so a backup copy holds every committed row.
        setWriteAheadLoggingEnabled(false);
    }

    public static File getDatabaseFile(Context context) {
        return context.getDatabasePath(DB_NAME);
    }

    public SQLiteDatabase getDatabase() {
        synchronized (InvoiceDbHelper.class) {
            // Reopens when no connection exists, when it was closed, or when it points at a
            // different file than the current database path, so a helper never keeps using an old
            // handle.
            if (shared == null || !shared.isOpen() || !shared.getPath().equals(getDatabaseFile(context).getPath())) {
                shared = getWritableDatabase();
            }
            return shared;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        upgrade(db);
        // upgrade has already made the tables. Seeding runs only while acc_table is empty, so an
        // existing file with accounts is left as it is.
        if (DatabaseUtils.queryNumEntries(db, "acc_table") > 0) return;
        String[][] accounts = {{"現金", "m1"}, {"銀行", "m2"}, {"信用卡", "m11"}};
        for (String[] acc : accounts) {
            db.execSQL("INSERT INTO acc_table (acctext,accMoney,rate,pic) VALUES (?,?,?,?)", new String[]{acc[0], "0", "1", acc[1]});
        }
        for (int i = 0; i < SEED_KINDS.length; i++) {
            // Splitting on | and : gives the type, the name and the sub-kind list: "2|薪資:月薪,獎金"
            // becomes ["2", "薪資", "月薪,獎金"].
            String[] kind = SEED_KINDS[i].split("[|:]");
            String pic = "k" + (i + 1);
            // The kind ID is set to i + 1 so that each sub-kind's kindid and the pic "k" + n refer
            // to the same kind.
            db.execSQL("INSERT INTO kind_table (_id,kindtext,rate,pic,kindtype) VALUES (?,?,?,?,?)",
                    new Object[]{i + 1, kind[1], "1", pic, kind[0]});
            for (String sub : kind[2].split(",")) {
                db.execSQL("INSERT INTO kinds_table (kindid,kindstext,rate,pic) VALUES (?,?,?,?)", new Object[]{i + 1, sub, "1", pic});
            }
        }
        for (String item : new String[]{"個人", "家庭", "公司"}) {
            db.execSQL("INSERT INTO item_table (itemtext,pic) VALUES (?,?)", new String[]{item, "k99"});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DB_VERSION is raised above the file's stored version; it does the same
        // additive pass as onCreate and restore.
        upgrade(db);
    }

    /** Creates every missing table and adds every missing column, so an older file stays usable. */
    public static void upgrade(SQLiteDatabase db) {
        for (String[] table : SCHEMA) {
            // A missing table is created with only its key; its other columns come from the ALTER
            // TABLE loop below, like any missing column.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            ArrayList<String> names = new ArrayList<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table[0] + ")", null);
            while (c.moveToNext()) names.add(c.getString(1));
            c.close();
            for (String column : table[1].split(", ")) {
                if (!names.contains(column.split(" ")[0])) {
                    db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + column);
                }
            }
        }
    }

    /** Replaces the live database with a copy of source, then brings it to the current schema. */
    public static void restore(Context context, File source) throws IOException {
        synchronized (InvoiceDbHelper.class) {
            // The shared connection is closed and cleared under the lock before the copy, so
            // getDatabase cannot hand out a handle to the file being overwritten.
            if (shared != null) shared.close();
            shared = null;
            copyFile(source, getDatabaseFile(context));
        }
        // Runs after the lock is released. The new helper's getDatabase opens the copied file, and
        // upgrade adds whatever an older backup lacks.
        upgrade(new InvoiceDbHelper(context).getDatabase());
    }

    public static void copyFile(File from, File to) throws IOException {
        // Creates the database directory when it is missing. FileOutputStream truncates an
        // existing target, and try-with-resources closes both streams even when a read or write
        // throws.
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    /** The shared connection stays open for the other helpers. */
    @Override
    public void close() {
    }

    public void updateColumn(String table, int id, String column, String value) {
        // The value and ID are bound as arguments, but table and column are put into the statement
        // as text, so they must be existing names.
        getDatabase().execSQL("UPDATE " + table + " SET " + column + " = ? WHERE _id = ?", new Object[]{value, id});
    }

    public void deleteById(String table, int id) {
        getDatabase().execSQL("DELETE FROM " + table + " WHERE _id = ?", new Object[]{id});
    }

    /** True when a record holds this invoice number ("number,check") on this date. */
    public boolean isInvoiceExists(String invNum, String invDate) {
        // Stored invoices look like "number,check", so LIKE with number + ",%" matches any check
        // code for that number on that date.
        return DatabaseUtils.queryNumEntries(getDatabase(), "rec_table", "i_invoice LIKE ? AND i_date = ?",
                new String[]{invNum + ",%", invDate}) > 0;
    }

    public void insertExpenseRecord(String money, String date, String kind, String kinds, String account, String remark,
                                    String item, String create, String photo, String invoice, String gps, String address,
                                    String flag, String rate, String invoiceJson, String storeName, String payMethod) {
        ContentValues v = record(1, money, date, kind, kinds, account, remark, item, create, photo, invoice, gps, address, rate);
        // Only inserts set i_rev1; updateExpenseRecord leaves the stored flag as it was.
        v.put("i_rev1", flag);
        putExpense(v, invoiceJson, storeName, payMethod);
        getDatabase().insertOrThrow("rec_table", null, v);
    }

    public void updateExpenseRecord(String id, String money, String date, String kind, String kinds, String account,
                                    String remark, String item, String create, String photo, String invoice, String gps,
                                    String address, String rate, String invoiceJson, String storeName, String payMethod) {
        ContentValues v = record(1, money, date, kind, kinds, account, remark, item, create, photo, invoice, gps, address, rate);
        putExpense(v, invoiceJson, storeName, payMethod);
        // id is matched as text. update changes only the columns in v, so i_rev1 keeps its
        // inserted value.
        getDatabase().update("rec_table", v, "_id = ?", new String[]{id});
    }

    public void insertIncomeRecord(String money, String date, String kind, String kinds, String account, String remark,
                                   String item, String create, String photo, String invoice, String gps, String address,
                                   String flag, String rate) {
        ContentValues v = record(2, money, date, kind, kinds, account, remark, item, create, photo, invoice, gps, address, rate);
        v.put("i_rev1", flag);
        // Income rows get no putExpense, so i_rev4 to i_rev6 stay null.
        getDatabase().insertOrThrow("rec_table", null, v);
    }

    public void updateIncomeRecord(String id, String money, String date, String kind, String kinds, String account,
                                   String remark, String item, String create, String photo, String invoice, String gps,
                                   String address, String rate) {
        ContentValues v = record(2, money, date, kind, kinds, account, remark, item, create, photo, invoice, gps, address, rate);
        getDatabase().update("rec_table", v, "_id = ?", new String[]{id});
    }

    /**
     * Expense-only columns: invoice JSON, store name and payment method go in i_rev4 to i_rev6.
     * SyncTask passes c_rev5 and c_rev6 here with an empty JSON.
     */
    public static void putExpense(ContentValues v, String invoiceJson, String storeName, String payMethod) {
        v.put("i_rev4", invoiceJson);
        v.put("i_rev5", storeName);
        v.put("i_rev6", payMethod);
    }

    /**
     * Builds the columns that both record types share. IDs arrive as text and go into INTEGER
     * columns under SQLite's type affinity.
     */
    public static ContentValues record(int type, String money, String date, String kind, String kinds, String account,
                                       String remark, String item, String create, String photo, String invoice,
                                       String gps, String address, String rate) {
        ContentValues v = new ContentValues();
        v.put("i_type", type);
        v.put("i_Money", money);
        v.put("i_date", date);
        v.put("i_kind", kind);
        v.put("i_kinds", kinds);
        v.put("i_account", account);
        v.put("i_remark", remark);
        v.put("i_item", item);
        v.put("i_create", create);
        v.put("i_photo", photo);
        v.put("i_invoice", invoice);
        v.put("i_gps", gps);
        v.put("i_address", address);
        v.put("i_rate", rate);
        return v;
    }
}
