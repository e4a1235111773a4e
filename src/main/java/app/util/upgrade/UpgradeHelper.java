package app.util.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lib.valneria.R;

import app.common.AppUtils;

/**
 * The upgrade to the EX package: whether this install has it, and the dialog that offers it.
 */
public class UpgradeHelper {

    public static final String EX_PACKAGE = "com.lib.cwmoneyex";

    public static boolean isUpgraded(Context context) {
        return EX_PACKAGE.equalsIgnoreCase(context.getPackageName());
    }

    /**
     * Mode 1: a feature of the EX package was asked for. Any other mode: the offer itself.
     */
    public static void showUpgradeDialog(Activity activity, int mode) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(mode == 1 ? R.string.upgrade_need : R.string.upgrade_offer)
                .setPositiveButton(R.string.upgrade_go, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + EX_PACKAGE))))
                .setNegativeButton(R.string.dlg_nok, null)
                .show();
    }

    /** The offer, once, to a user who has neither the upgrade nor the purchase. */
    public static void showNotice(Activity activity) {
        if (AppUtils.getBoolean(activity, "Pref_Upgrade_Notice", false)) {
            return;
        }
        AppUtils.putBoolean(activity, "Pref_Upgrade_Notice", true);
        new UpgradeHelper().remind(activity);
    }

    /** The offer again, unless the upgrade or the purchase is there. */
    public void remind(Activity activity) {
        if (!isUpgraded(activity) && !PurchaseHelper.isPurchased(activity)) {
            showUpgradeDialog(activity, 0);
        }
    }
}
