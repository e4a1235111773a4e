/*
 * Reads the rec_table rows whose i_invoice is two letters plus eight digits, groups them by
 * two-month period, and asks ApiClient for each period's winning numbers. Each reply checks its
 * period's invoices through getPrize and appends any winners to the shared winners text. pending
 * counts the replies still outstanding, and the reply that brings it to zero closes the progress
 * dialog and shows the result. A null reply sets offline. With no matching invoices, the result is
 * shown at once.
 */
package app.invoice;

import android.app.Activity;
import android.database.Cursor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lib.valneria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.api.ApiClient;
import app.common.DialogHelper;
import app.common.ProgressUtils;
import app.util.database.InvoiceDbHelper;

/**
 * 統一發票對獎: checks the invoice numbers stored in rec_table against the winning numbers of their
 * two-month period and lists the winners, or says there are none.
 */
public class PrizeRecheckHelper {

    /** By prize index: 特別獎, 特獎, 頭獎 (8 digits) down to 六獎 (last 3 digits). */
    public static final String[] PRIZES = {"特別獎 1000萬元", "特獎 200萬元", "頭獎 20萬元", "二獎 4萬元",
            "三獎 1萬元", "四獎 4千元", "五獎 1千元", "六獎 200元"};

    /** Period "yyyMM" → the stored invoices of it, each {number with letters, date}. */
    public final HashMap<String, List<String[]>> invoices = new HashMap<>();
    public final StringBuilder winners = new StringBuilder();
    public int pending;
    public boolean offline;

    public void start(Activity activity) {
        // Ten underscores in LIKE keep only values of at least ten characters, and the regex below
        // then checks the exact form.
        Cursor c = new InvoiceDbHelper(activity).getDatabase().rawQuery(
                "SELECT i_invoice, i_date FROM rec_table WHERE i_invoice LIKE ?", new String[]{"__________%"});
        while (c.moveToNext()) {
            String invoice = c.getString(0);
            String date = c.getString(1);
            // Only values like "AB12345678", optionally followed by a comma and more text, pass.
            // The date needs at least "yyyy/MM" for getPeriod. For example, "AB12345678,lunch" is
            // stored as "AB12345678", and other rows are skipped.
            if (invoice.matches("[A-Za-z]{2}\\d{8}(,.*)?") && date != null && date.length() >= 7) {
                String period = getPeriod(date);
                if (!invoices.containsKey(period)) {
                    invoices.put(period, new ArrayList<>());
                }
                invoices.get(period).add(new String[]{invoice.substring(0, 10), date});
            }
        }
        c.close();

        // pending is set to the number of periods before any request goes out, so one early reply
        // cannot reach zero while others are still due.
        pending = invoices.size();
        if (pending == 0) {
            showResult(activity);
            return;
        }
        ProgressUtils.show(activity);
        for (String period : invoices.keySet()) {
            ApiClient.getInstance().fetchWinningNumbers(period, numbers -> {
                if (numbers == null) {
                    offline = true;
                } else if (numbers.has("statusCode") && numbers.get("statusCode").getAsInt() == 200) {
                    for (String[] invoice : invoices.get(period)) {
                        // substring(2) drops the two letters, so only the eight digits are
                        // compared.
                        int prize = getPrize(invoice[0].substring(2), numbers);
                        if (prize >= 0) {
                            winners.append(invoice[0]).append(" (").append(invoice[1]).append(") ")
                                    .append(PRIZES[prize]).append('\n');
                        }
                    }
                }
                // Whichever reply arrives last shows the result, regardless of the order of
                // periods.
                if (--pending == 0) {
                    ProgressUtils.dismiss();
                    showResult(activity);
                }
            });
        }
    }

    public final void showResult(Activity activity) {
        if (DialogHelper.canShowDialog(activity)) {
            // Any winners are shown first. With no winners, offline picks the error text over the
            // no-prize text. Nothing is shown if the activity is finishing.
            String msg = winners.length() > 0 ? winners.toString()
                    : activity.getString(offline ? R.string.msg_err_openlink : R.string.prize_none);
            DialogHelper.showAlert(activity, activity.getString(R.string.pref_invoice), msg);
        }
    }

    /** The period of a "yyyy/MM/dd" date: ROC year and the even month of its two months ("2024/01/15" → "11302"). */
    public static String getPeriod(String date) {
        // Odd months round up to the even month of their pair, and the year becomes an ROC year.
        // For example, "2024/03/15" gives month 3+1=4 and year 2024−1911=113, which is "11304".
        int month = Integer.parseInt(date.substring(5, 7));
        return String.format(Locale.US, "%03d%02d", Integer.parseInt(date.substring(0, 4)) - 1911, month + month % 2);
    }

    /** The prize index of an 8-digit number for the winning numbers of its period, or -1. */
    public static int getPrize(String number, JsonObject numbers) {
        // An exact eight-digit match with the special or grand number wins before any suffix
        // check.
        if (number.equals(numbers.get("superPrizeNo").getAsString())) {
            return 0;
        }
        if (number.equals(numbers.get("spcPrizeNo").getAsString())) {
            return 1;
        }
        int prize = -1;
        for (JsonElement first : numbers.getAsJsonArray("firstPrizeNo")) {
            // For each 頭獎 number, this tries suffixes from 8 digits down to 3, and the index is 10
            // minus the digits matched. For example, matching only the last 5 digits gives 5,
            // which is 四獎. The smallest index over all first-prize numbers is kept.
            for (int digits = 8; digits >= 3; digits--) {
                if (number.endsWith(first.getAsString().substring(8 - digits))) {
                    if (prize < 0 || 10 - digits < prize) {
                        prize = 10 - digits;
                    }
                    // break stops at the longest matching suffix of this number, since shorter
                    // suffixes only give lower prizes.
                    break;
                }
            }
        }
        if (prize < 0) {
            // The sixth-prize numbers are compared as suffixes of the number and are checked only
            // when no other prize matched.
            for (JsonElement sixth : numbers.getAsJsonArray("sixthPrizeNo")) {
                if (number.endsWith(sixth.getAsString())) {
                    prize = 7;
                }
            }
        }
        return prize;
    }
}
