package valneria.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.common.SequenceUtils;
import app.util.database.InvoiceDbHelper;
import valneria.helper.database.DBMethod;
import valneria.model.DataRec;

/**
 * The home page's data from the ledger: the records of a day, the record marks of the calendar, the
 * totals of today / this week / this month / this year and the three amounts at the top (this
 * month's expense, income and balance).
 */
public class HomeViewModel {

    public Context context;
    public double firstAmount;
    public double secondAmount;
    public double balance;

    public HomeViewModel(Context context) {
        this.context = context;
    }

    public Cursor query(String sql, String... args) {
        return new InvoiceDbHelper(context).getDatabase().rawQuery(sql, args);
    }

    /** The records dated from start to end ("yyyy/MM/dd"), in the order they were written. */
    public ArrayList<DataRec> getRecords(String start, String end) {
        ArrayList<DataRec> list = new ArrayList<>();
        Cursor c = query("SELECT * FROM rec_table WHERE i_date BETWEEN ? AND ? ORDER BY i_date, _id", start, end);
        while (c.moveToNext()) {
            list.add(DBMethod.toRecord(c));
        }
        c.close();
        return list;
    }

    public ArrayList<DataRec> getRecords(String dateKey) {
        return getRecords(dateKey, dateKey);
    }

    /** The sum of the expense (type 1) or income (type 2) records from start to end. */
    public double sum(int type, String start, String end) {
        Cursor c = query("SELECT SUM(CAST(i_Money AS REAL)) FROM rec_table WHERE i_type = ? AND i_date BETWEEN ? AND ?",
                String.valueOf(type), start, end);
        double total = c.moveToFirst() ? c.getDouble(0) : 0;
        c.close();
        return total;
    }

    /** The days within a month of dateKey that hold records: bit 1 an expense, bit 2 an income. */
    public HashMap<String, Integer> getDateStates(String dateKey) {
        Calendar day = Calendar.getInstance();
        day.set(Integer.parseInt(dateKey.substring(0, 4)), Integer.parseInt(dateKey.substring(5, 7)) - 1,
                Integer.parseInt(dateKey.substring(8, 10)));
        day.add(Calendar.DAY_OF_MONTH, -31);
        String start = SequenceUtils.toDateKey(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 62);
        HashMap<String, Integer> states = new HashMap<>();
        Cursor c = query("SELECT i_date, i_type FROM rec_table WHERE i_date BETWEEN ? AND ?", start, SequenceUtils.toDateKey(day.getTime()));
        while (c.moveToNext()) {
            Integer state = states.get(c.getString(0));
            states.put(c.getString(0), (state == null ? 0 : state) | (c.getInt(1) == 1 ? 1 : 2));
        }
        c.close();
        return states;
    }

    /** Expense and income of today, this week, this month and this year (the list's header rows). */
    public double[][] getSummary() {
        String[][] periods = {{SequenceUtils.getDayDate(0), SequenceUtils.getDayDate(0)},
                {SequenceUtils.getWeekDate(2), SequenceUtils.getWeekDate(3)},
                {SequenceUtils.getMonthDate(context, 2), SequenceUtils.getMonthDate(context, 3)},
                {SequenceUtils.getYearDate(2), SequenceUtils.getYearDate(3)}};
        double[][] summary = new double[4][];
        for (int i = 0; i < 4; i++) {
            summary[i] = new double[]{sum(1, periods[i][0], periods[i][1]), sum(2, periods[i][0], periods[i][1])};
        }
        return summary;
    }

    public void loadTotals() {
        String start = SequenceUtils.getMonthDate(context, 2);
        String end = SequenceUtils.getMonthDate(context, 3);
        firstAmount = sum(1, start, end);
        secondAmount = sum(2, start, end);
        balance = secondAmount - firstAmount;
    }

    public String getFirstAmount() {
        return format(firstAmount);
    }

    public String getSecondAmount() {
        return format(secondAmount);
    }

    /** The balance without its sign; isAltBalanceTitle tells an overspent month. */
    public String getBalance() {
        return format(Math.abs(balance));
    }

    public boolean isAltBalanceTitle(Activity activity) {
        return balance < 0;
    }

    public static String format(double money) {
        return new DecimalFormat("#,##0.##").format(money);
    }
}
