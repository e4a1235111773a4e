// Stand-in for the app store's in-app billing, which cannot be reached here: the store answers
// that nothing was bought. Only a test's own call may set storePurchased.
package app.util.upgrade;

import android.app.Activity;
import android.content.Context;

import app.common.AppUtils;

public class PurchaseHelper {

    /** What the stand-in store reports as bought. */
    public static boolean storePurchased = false;

    /** Asks the store for the purchases and keeps its answer for isPurchased. */
    public void queryPurchases(Activity activity) {
        AppUtils.putBoolean(activity, "Pref_Purchased", storePurchased);
    }

    public static boolean isPurchased(Context context) {
        return AppUtils.getBoolean(context, "Pref_Purchased", false);
    }
}
