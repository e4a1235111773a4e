package app.util.invoice;

import android.content.Context;
import android.database.DatabaseUtils;

import app.util.database.InvoiceDbHelper;

/**
 * Whether an invoice is already in the ledger (rec_table.i_invoice holds "number,check").
 */
public class InvoiceChecker {

    /** invoice is the number, or "number,check": only the number is compared. */
    public static boolean isRegistered(Context context, String invoice) {
        String number = invoice.split(",")[0];
        return DatabaseUtils.queryNumEntries(new InvoiceDbHelper(context).getDatabase(), "rec_table",
                "i_invoice = ? OR i_invoice LIKE ?", new String[]{number, number + ",%"}) > 0;
    }
}
