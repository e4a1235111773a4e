/*
 * Builds a plain-text monthly report on the calling thread. It takes totals from HomeViewModel.sum
 * for type 1 (expense) and type 2 (income), adds one line per expense kind from a grouped query,
 * then the three totals, and passes the finished text to the listener once at the end.
 */
package app.util;

import android.app.Activity;
import android.database.Cursor;

import com.lib.valneria.main;

import app.callback.ResultCallback;
import app.common.SequenceUtils;
import app.util.database.InvoiceDbHelper;
import valneria.viewmodel.HomeViewModel;

/**
 * 報表: this month's expense by kind (share of the month's expense), then the month's income,
 * expense and balance, handed to the listener as text.
 */
public class ReportAnalyzer {

    public void load(Activity activity, ResultCallback<String> listener) {
        String start = SequenceUtils.getMonthDate(activity, 2);
        String end = SequenceUtils.getMonthDate(activity, 3);
        HomeViewModel viewModel = new HomeViewModel(activity);
        double expense = viewModel.sum(1, start, end);
        double income = viewModel.sum(2, start, end);
        StringBuilder report = new StringBuilder(start + " ~ " + end + "\n");
        // Money is stored as text, so it is cast to REAL before summing. The LEFT JOIN keeps
        // records whose kind row is gone, and BETWEEN includes both end dates.
        Cursor c = new InvoiceDbHelper(activity).getDatabase().rawQuery("SELECT k.kindtext, SUM(CAST(r.i_Money AS REAL)) AS total"
                + " FROM rec_table r LEFT JOIN kind_table k ON k._id = r.i_kind WHERE r.i_type = 1 AND r.i_date BETWEEN ? AND ?"
                + " GROUP BY r.i_kind ORDER BY total DESC", new String[]{start, end});
        // Each kind's share is rounded against the month's expense total: 250 out of 1000 gives
        // 25%.
        while (c.moveToNext()) {
            report.append("\n").append(c.getString(0)).append("　").append(main.currencySign)
                    .append(HomeViewModel.format(c.getDouble(1))).append("　").append(Math.round(c.getDouble(1) * 100 / expense)).append("%");
        }
        c.close();
        report.append("\n\n收入 ").append(main.currencySign).append(HomeViewModel.format(income))
                .append("\n支出 ").append(main.currencySign).append(HomeViewModel.format(expense))
                .append("\n結餘 ").append(main.currencySign).append(HomeViewModel.format(income - expense));
        listener.onResult(report.toString());
    }
}
