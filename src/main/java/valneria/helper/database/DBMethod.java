/*
 * Wraps the ledger's SQLite database for the screens: readList turns pick-list queries into
 * account, kind, sub-kind and item models, and toRecord maps a rec_table row into a DataRec. Each
 * query gets its database from db(), which uses the injected helper or builds a new one. Backup
 * copies the database file into getBackupDir, restore replaces it from there, and the exports
 * collect rows with exportRows, format them as CSV or SpreadsheetML and write them into the same
 * folder through writeExport. Backup, restore and the file writing report their outcome by toast
 * and turn exceptions into a failure toast.
 */
package valneria.helper.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lib.valneria.HomeActivity;
import com.lib.valneria.R;
import com.lib.valneria.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import app.common.AppUtils;
import app.util.database.InvoiceDbHelper;
import valneria.model.DataAccount;
import valneria.model.DataBase;
import valneria.model.DataItem;
import valneria.model.DataKind;
import valneria.model.DataRec;
import valneria.model.DataSubKind;

/**
 * Reads the pick lists and records into the models, and backs up, restores and exports the
 * ledger file in the backup folder of the external storage.
 */
public class DBMethod {

    /** kind_table.kindtype 1 or 2; rec_table.i_type uses the same numbers. */
    public enum EKindMode {
        expense,
        income
    }

    /**
     * Null after the no-argument constructor; db then builds a new InvoiceDbHelper on every call.
     */
    public InvoiceDbHelper dbHelper;

    public DBMethod() {
    }

    public DBMethod(InvoiceDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public SQLiteDatabase db(Context context) {
        return (dbHelper != null ? dbHelper : new InvoiceDbHelper(context)).getDatabase();
    }

    /**
     * A backup folder under the external storage root; backup, restore and every export read or
     * write there.
     */
    public static File getBackupDir() {
        return new File(Environment.getExternalStorageDirectory() + "/valneria/backup");
    }

    /**
     * Column order is the contract: 0 is _id, 1 the title, 2 the icon name, then 3 and 4 are
     * balance and rate for accounts, or 3 is the parent kind for sub-kinds; other types read only
     * the first three. The type needs an accessible no-argument constructor.
     */
    public <T extends DataBase> ArrayList<T> readList(Context context, Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = db(context).rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // One new instance per row, made by reflection; a failure is rethrown unchecked as
                // IllegalStateException.
                T data = type.newInstance();
                data.ID = c.getInt(0);
                data.Title = c.getString(1);
                data.Icon = c.getString(2);
                if (data instanceof DataAccount) {
                    ((DataAccount) data).Money = c.getString(3);
                    ((DataAccount) data).Rate = c.getString(4);
                } else if (data instanceof DataSubKind) {
                    ((DataSubKind) data).KindID = c.getInt(3);
                }
                list.add(data);
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        } finally {
            // Closed in finally, so the cursor is released even when reflection fails part way.
            c.close();
        }
        return list;
    }

    public List<DataAccount> getAccounts(Context context) {
        return readList(context, DataAccount.class, "SELECT _id,acctext,pic,accMoney,rate FROM acc_table ORDER BY _id");
    }

    public List<DataKind> getKinds(Context context, EKindMode mode) {
        // expense selects kindtype 1 and income kindtype 2.
        return readList(context, DataKind.class, "SELECT _id,kindtext,pic FROM kind_table WHERE kindtype = ? ORDER BY _id",
                mode == EKindMode.expense ? "1" : "2");
    }

    /**
     * Rows whose kindid equals kind.ID, ordered by _id.
     */
    public List<DataSubKind> getSubKinds(Context context, EKindMode mode, DataKind kind) {
        return readList(context, DataSubKind.class,
                "SELECT _id,kindstext,pic,kindid FROM kinds_table WHERE kindid = ? ORDER BY _id", String.valueOf(kind.ID));
    }

    public List<DataItem> getItems(Context context) {
        return readList(context, DataItem.class, "SELECT _id,itemtext,pic FROM item_table ORDER BY _id");
    }

    /** The record with this _id, or an empty one with ID 0. */
    public DataRec getRecord(Context context, int id) {
        Cursor c = db(context).rawQuery("SELECT * FROM rec_table WHERE _id = ?", new String[]{String.valueOf(id)});
        // For an unknown id moveToFirst is false, so the caller gets a DataRec with default
        // fields: ID 0, null strings.
        DataRec rec = c.moveToFirst() ? toRecord(c) : new DataRec();
        c.close();
        return rec;
    }

    /** The rec_table row under the cursor (a SELECT * or any query naming these columns). */
    public static DataRec toRecord(Cursor c) {
        // Columns are found by name, so their order in the query does not matter;
        // getColumnIndexOrThrow throws IllegalArgumentException when one is missing. Note that
        // i_rev4 fills InvoiceJson.
        DataRec rec = new DataRec();
        rec.ID = c.getInt(c.getColumnIndexOrThrow("_id"));
        rec.Money = c.getString(c.getColumnIndexOrThrow("i_Money"));
        rec.Date = c.getString(c.getColumnIndexOrThrow("i_date"));
        rec.KindID = c.getInt(c.getColumnIndexOrThrow("i_kind"));
        rec.SubKindID = c.getInt(c.getColumnIndexOrThrow("i_kinds"));
        rec.AccountID = c.getInt(c.getColumnIndexOrThrow("i_account"));
        rec.ItemID = c.getInt(c.getColumnIndexOrThrow("i_item"));
        rec.Remark = c.getString(c.getColumnIndexOrThrow("i_remark"));
        rec.PhotoPath = c.getString(c.getColumnIndexOrThrow("i_photo"));
        rec.Invoice = c.getString(c.getColumnIndexOrThrow("i_invoice"));
        rec.LatLng = c.getString(c.getColumnIndexOrThrow("i_gps"));
        rec.Address = c.getString(c.getColumnIndexOrThrow("i_address"));
        rec.InvoiceJson = c.getString(c.getColumnIndexOrThrow("i_rev4"));
        rec.rev5 = c.getString(c.getColumnIndexOrThrow("i_rev5"));
        rec.rev6 = c.getString(c.getColumnIndexOrThrow("i_rev6"));
        rec.Type = c.getInt(c.getColumnIndexOrThrow("i_type"));
        return rec;
    }

    /** Copies the ledger file to the backup folder under fileName and records the backup time. */
    public void backupDatabase(Activity activity, String fileName) {
        try {
            db(activity);
            File target = new File(getBackupDir(), fileName);
            InvoiceDbHelper.copyFile(InvoiceDbHelper.getDatabaseFile(activity), target);
            // The time is kept both in main.backupTime and in the stored value keyBackupTime, so
            // the two agree.
            main.backupTime = System.currentTimeMillis();
            AppUtils.putLong(activity, "keyBackupTime", main.backupTime);
            // The success toast names the full path of the copy.
            main.showToast(activity, activity.getString(R.string.db_backup_ok, target.getPath()), true);
        } catch (Exception ex) {
            // Any exception in the copy ends here in the failure toast; nothing is rethrown.
            main.showToast(activity, activity.getString(R.string.db_backup_fail), true);
        }
    }

    /** Replaces the ledger with the backup file of that name, then the home pages reload. */
    public void restoreDatabase(Activity activity, String fileName) {
        try {
            InvoiceDbHelper.restore(activity, new File(getBackupDir(), fileName));
            main.showToast(activity, activity.getString(R.string.db_restore_ok), true);
            // Only the home screen reloads its pages; any other activity gets just the toast.
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).refreshFragments();
            }
        } catch (Exception ex) {
            main.showToast(activity, activity.getString(R.string.db_restore_fail), true);
        }
    }

    /** Brings the ledger to the current schema after an app version change. */
    public void upgradeDatabase(Activity activity) {
        InvoiceDbHelper.upgrade(db(activity));
    }

    /**
     * The records between the dates (null: no limit) as rows of date, kind, sub-kind, account,
     * item, money and remark, after a header row.
     */
    public List<String[]> exportRows(Activity activity, String startDate, String endDate) {
        List<String[]> rows = new ArrayList<>();
        // The header comes from a comma-separated string resource, so its cell count depends on
        // that text, not on the seven query columns.
        rows.add(activity.getString(R.string.db_export_header).split(","));
        // LEFT JOINs keep a record whose kind, sub-kind, account or item row no longer exists;
        // those names come back NULL. Dates compare as text: a null end becomes "9999", which
        // sorts after any date text whose year is below 9999, and rows sort by date, then _id.
        Cursor c = db(activity).rawQuery("SELECT r.i_date,k.kindtext,s.kindstext,a.acctext,t.itemtext,r.i_Money,r.i_remark"
                + " FROM rec_table r LEFT JOIN kind_table k ON k._id = r.i_kind LEFT JOIN kinds_table s ON s._id = r.i_kinds"
                + " LEFT JOIN acc_table a ON a._id = r.i_account LEFT JOIN item_table t ON t._id = r.i_item"
                + " WHERE r.i_date >= ? AND r.i_date <= ? ORDER BY r.i_date, r._id",
                new String[]{startDate == null ? "" : startDate, endDate == null ? "9999" : endDate});
        while (c.moveToNext()) {
            String[] row = new String[7];
            for (int i = 0; i < row.length; i++) {
                // NULL cells become empty text, so the CSV and XML writers can call replace on
                // every cell.
                row[i] = c.isNull(i) ? "" : c.getString(i);
            }
            rows.add(row);
        }
        c.close();
        return rows;
    }

    public void exportCsv(Activity activity, String fileName, String startDate, String endDate) {
        // The leading byte-order mark lets spreadsheet programs read the file as UTF-8.
        StringBuilder sb = new StringBuilder("\uFEFF");
        for (String[] row : exportRows(activity, startDate, endDate)) {
            for (int i = 0; i < row.length; i++) {
                // Every cell is quoted and inner quotes are doubled, so a remark 12" pizza is
                // written as "12"" pizza" and commas or quotes inside a cell stay in one field.
                sb.append(i > 0 ? "," : "").append('"').append(row[i].replace("\"", "\"\"")).append('"');
            }
            // Rows end with CR LF.
            sb.append("\r\n");
        }
        writeExport(activity, fileName, sb.toString());
    }

    /** An Excel (SpreadsheetML) workbook with one sheet of the records. */
    public void exportXml(Activity activity, String fileName, String startDate, String endDate) {
        // The sheet is named after InvoiceDbHelper.DB_NAME, and every cell is typed String, so the
        // money column stays text in the workbook.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                + "<Worksheet ss:Name=\"" + InvoiceDbHelper.DB_NAME + "\"><Table>\n");
        for (String[] row : exportRows(activity, startDate, endDate)) {
            sb.append("<Row>");
            for (String cell : row) {
                // & is replaced first; if it came later, the & of an earlier "&lt;" would turn
                // into "&amp;lt;". Quotes need no escaping inside element text.
                String text = cell.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                sb.append("<Cell><Data ss:Type=\"String\">").append(text).append("</Data></Cell>");
            }
            sb.append("</Row>\n");
        }
        writeExport(activity, fileName, sb.append("</Table></Worksheet></Workbook>\n").toString());
    }

    public void writeExport(Activity activity, String fileName, String content) {
        File target = new File(getBackupDir(), fileName);
        // Creates the backup folder when it is missing; the result is not checked, so a failure
        // shows up when the stream opens and lands in the failure toast.
        target.getParentFile().mkdirs();
        // UTF-8 matches the CSV's byte-order mark and the XML declaration; try-with-resources
        // closes the writer on success and on failure.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(target), "UTF-8")) {
            out.write(content);
            main.showToast(activity, activity.getString(R.string.db_export_ok, target.getPath()), true);
        } catch (Exception ex) {
            main.showToast(activity, activity.getString(R.string.db_export_fail), true);
        }
    }
}
