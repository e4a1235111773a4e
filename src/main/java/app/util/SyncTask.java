/*
 * Catches up recurring records. For each cycle_table row it walks the occurrences from c_date in
 * steps of the row's frequency. Each occurrence later than c_lastupdate, and not after today or
 * c_enddate, is booked into rec_table with an account balance change; the row then stores its last
 * booked date. The run is synchronous, and only the callback is posted to the UI thread.
 */
package app.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import valneria.model.DataCycle;

import app.common.AppUtils;
import app.common.MoneyCalc;
import app.common.SequenceUtils;
import app.util.database.InvoiceDbHelper;

/**
 * Books the recurring records of cycle_table that have come due since they were last booked
 * (c_lastupdate), each on its own date and with its account's balance, then runs the callback.
 */
public class SyncTask {

    /** Step of each frequency position (title_cycle1..4): every day, week, month, year. */
    public static final int[] STEPS = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};

    public static void run(Activity activity, Runnable callback) throws Exception {
        InvoiceDbHelper helper = new InvoiceDbHelper(activity);
        SQLiteDatabase db = helper.getDatabase();
        String today = SequenceUtils.toDateKey(new Date());

        Cursor c = db.rawQuery("SELECT * FROM cycle_table", null);
        while (c.moveToNext()) {
            DataCycle cycle = CycleRecordDao.read(c);
            String booked = cycle.LastUpdateDate;
            Calendar start = Calendar.getInstance();
            // c_date is parsed with SequenceUtils.DATE_FORMAT; a value that does not parse throws
            // out of run before the callback.
            start.setTime(new SimpleDateFormat(SequenceUtils.DATE_FORMAT, Locale.US).parse(cycle.Date));

            for (int n = 0; ; n++) {
                // Each occurrence is start plus n steps, not the previous occurrence plus one. So
                // a monthly cycle from the 31st lands on a shorter month's last day and goes back
                // to the 31st the month after.
                Calendar day = (Calendar) start.clone();
                day.add(STEPS[cycle.Cycle], n);
                String date = SequenceUtils.toDateKey(day.getTime());
                // Date keys are compared as strings; an empty EndDate means the cycle has no end.
                if (date.compareTo(today) > 0 || (!AppUtils.isEmpty(cycle.EndDate) && date.compareTo(cycle.EndDate) > 0)) {
                    break;
                }
                // Occurrences up to c_lastupdate were booked by an earlier run; a null
                // c_lastupdate books every occurrence from the start.
                if (booked == null || date.compareTo(booked) > 0) {
                    book(helper, cycle, date);
                    booked = date;
                }
            }
            // c_lastupdate is written once per row, and only when this run booked something new.
            if (booked != null && !booked.equals(cycle.LastUpdateDate)) {
                helper.updateColumn("cycle_table", cycle.ID, "c_lastupdate", booked);
            }
        }
        c.close();

        activity.runOnUiThread(callback);
    }

    public static void book(InvoiceDbHelper helper, DataCycle cycle, String date) {
        ContentValues v = InvoiceDbHelper.record(cycle.Type, cycle.Money, date, String.valueOf(cycle.KindID),
                String.valueOf(cycle.SubKindID), String.valueOf(cycle.AccountID), cycle.Remark,
                String.valueOf(cycle.ItemID), SequenceUtils.generate(1), cycle.PhotoPath, cycle.Invoice,
                cycle.LatLng, cycle.Address, cycle.Rate);
        v.put("i_rev1", "0");
        InvoiceDbHelper.putExpense(v, "", cycle.rev5, cycle.rev6);
        helper.getDatabase().insertOrThrow("rec_table", null, v);

        Cursor a = helper.getDatabase().rawQuery("SELECT accMoney FROM acc_table WHERE _id = ?",
                new String[]{String.valueOf(cycle.AccountID)});
        if (a.moveToFirst()) {
            helper.updateColumn("acc_table", cycle.AccountID, "accMoney", cycle.Type == 2
                    ? MoneyCalc.add(a.getString(0), cycle.Money) : MoneyCalc.subtract(a.getString(0), cycle.Money));
        }
        a.close();
    }
}
