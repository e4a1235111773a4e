package app.util.ad;

import android.content.Context;

import app.common.AppUtils;

/**
 * The native ad shown as row 0 of the home list: the ad stored under ad_native until a click resets it.
 */
public class NativeAdHelper {
    public static final String KIND = "native";

    /** The ad of row 0, or null when there is none or it was reset. */
    public static AdInfo getAd(Context context) {
        return AdInfo.shown(context, KIND);
    }

    public static boolean needsLogin(Context context) {
        return AdInfo.needsLogin(context, KIND);
    }

    public static boolean canOpenLink(Context context) {
        AdInfo ad = getAd(context);
        return ad != null && !AppUtils.isEmpty(ad.link);
    }

    public static void resetAd(Context context) {
        AdInfo.hide(context, KIND);
    }
}
