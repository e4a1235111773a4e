package app.util.einvoice;

import android.content.Context;
import android.database.Cursor;

import app.common.AppUtils;
import app.util.database.InvoiceDbHelper;

/**
 * The stored mobile barcode (keyMobileCode) and its verify code (keyVerifyCode), written when the
 * barcode is bound.
 */
public class CardUtils {

    public CardUtils(Context context) {
    }

    public static boolean hasBarcode(Context context) {
        return !AppUtils.isEmpty(getCardNo(context));
    }

    public static String getCardNo(Context context) {
        return AppUtils.getString(context, "keyMobileCode", "");
    }

    public static String getCardPass(Context context) {
        return AppUtils.getString(context, "keyVerifyCode", "");
    }

    /** The account synced invoices are charged to: the one whose rev1 holds the barcode, else the first. */
    public static int getAccountId(Context context) {
        Cursor c = new InvoiceDbHelper(context).getDatabase().rawQuery(
                "SELECT _id FROM acc_table ORDER BY rev1 = ? DESC, _id LIMIT 1", new String[]{getCardNo(context)});
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return id;
    }
}
