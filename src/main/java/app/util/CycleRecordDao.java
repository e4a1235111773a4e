/*
 * Reads and writes DataCycle rows of one table with the cycle_table column set, named per instance
 * by table; TemplateDao reuses it for templet_table. read turns the current cursor row into a
 * DataCycle, and values turns one back into ContentValues without _id. Callers pick a new row's ID
 * with nextId before save with isNew true, because the insert takes _id from the object instead of
 * letting SQLite assign it.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.database.InvoiceDbHelper;
import valneria.model.DataCycle;

/**
 * Recurring records in cycle_table (TemplateDao: the same columns in templet_table). The ID is
 * chosen by the caller through nextId.
 */
public class CycleRecordDao {

    /**
     * The table name is put into every statement as text; the no-argument constructor uses
     * cycle_table.
     */
    public final String table;

    public CycleRecordDao() {
        this("cycle_table");
    }

    public CycleRecordDao(String table) {
        this.table = table;
    }

    public static int nextId(Context context) {
        return nextId(context, "cycle_table");
    }

    public static int nextId(Context context, String table) {
        // MAX(_id) is null on an empty table, so IFNULL makes the first ID 1; with IDs 3 and 7
        // present the result is 8. The number is not reserved, so a second call before the insert
        // returns the same value.
        Cursor c = new InvoiceDbHelper(context).getDatabase().rawQuery("SELECT IFNULL(MAX(_id), 0) + 1 FROM " + table, null);
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    /** The row with this ID, or null. */
    public DataCycle getCycle(Context context, int id) {
        Cursor c = new InvoiceDbHelper(context).getDatabase().rawQuery("SELECT * FROM " + table + " WHERE _id = ?",
                new String[]{String.valueOf(id)});
        // moveToFirst is false when no row matches, which gives null instead of calling read on an
        // empty cursor.
        DataCycle data = c.moveToFirst() ? read(c) : null;
        c.close();
        return data;
    }

    /**
     * With isNew the row is inserted under data.ID; otherwise the row with that ID is rewritten.
     * Any exception, such as an insert on an ID already taken, is printed and reported as false,
     * as is an update that matched no row.
     */
    public boolean save(Context context, DataCycle data, boolean isNew) {
        try {
            ContentValues v = values(data);
            if (isNew) {
                v.put("_id", data.ID);
                return new InvoiceDbHelper(context).getDatabase().insertOrThrow(table, null, v) != -1;
            }
            return new InvoiceDbHelper(context).getDatabase().update(table, v, "_id = ?", new String[]{String.valueOf(data.ID)}) > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up every column by name with getColumnIndexOrThrow, so the cursor must carry the full
     * CYCLE column set, as SELECT * does; a missing column throws.
     */
    public static DataCycle read(Cursor c) {
        DataCycle d = new DataCycle();
        d.ID = c.getInt(c.getColumnIndexOrThrow("_id"));
        d.Name = c.getString(c.getColumnIndexOrThrow("c_name"));
        d.Money = c.getString(c.getColumnIndexOrThrow("c_money"));
        d.Date = c.getString(c.getColumnIndexOrThrow("c_date"));
        d.EndDate = c.getString(c.getColumnIndexOrThrow("c_enddate"));
        d.KindID = c.getInt(c.getColumnIndexOrThrow("c_kind"));
        d.SubKindID = c.getInt(c.getColumnIndexOrThrow("c_kinds"));
        d.AccountID = c.getInt(c.getColumnIndexOrThrow("c_account"));
        d.ItemID = c.getInt(c.getColumnIndexOrThrow("c_item"));
        d.Remark = c.getString(c.getColumnIndexOrThrow("c_remark"));
        d.Type = c.getInt(c.getColumnIndexOrThrow("c_type"));
        d.Cycle = c.getInt(c.getColumnIndexOrThrow("c_cycle"));
        d.PhotoPath = c.getString(c.getColumnIndexOrThrow("c_photo"));
        d.LatLng = c.getString(c.getColumnIndexOrThrow("c_gps"));
        d.Address = c.getString(c.getColumnIndexOrThrow("c_address"));
        d.Invoice = c.getString(c.getColumnIndexOrThrow("c_invoice"));
        d.Rate = c.getString(c.getColumnIndexOrThrow("c_rate"));
        d.LastUpdateDate = c.getString(c.getColumnIndexOrThrow("c_lastupdate"));
        d.Order = c.getInt(c.getColumnIndexOrThrow("c_order"));
        d.rev5 = c.getString(c.getColumnIndexOrThrow("c_rev5"));
        d.rev6 = c.getString(c.getColumnIndexOrThrow("c_rev6"));
        return d;
    }

    /**
     * _id is left out, so an update never changes a row's ID and save adds it only for inserts.
     */
    public static ContentValues values(DataCycle d) {
        ContentValues v = new ContentValues();
        v.put("c_name", d.Name);
        v.put("c_money", d.Money);
        v.put("c_date", d.Date);
        v.put("c_enddate", d.EndDate);
        v.put("c_kind", d.KindID);
        v.put("c_kinds", d.SubKindID);
        v.put("c_account", d.AccountID);
        v.put("c_item", d.ItemID);
        v.put("c_remark", d.Remark);
        v.put("c_type", d.Type);
        v.put("c_cycle", d.Cycle);
        v.put("c_photo", d.PhotoPath);
        v.put("c_gps", d.LatLng);
        v.put("c_address", d.Address);
        v.put("c_invoice", d.Invoice);
        v.put("c_rate", d.Rate);
        v.put("c_lastupdate", d.LastUpdateDate);
        v.put("c_order", d.Order);
        v.put("c_rev5", d.rev5);
        v.put("c_rev6", d.rev6);
        return v;
    }
}
