package app.util.ad;

import android.content.Context;

/**
 * The 浮球廣告 (image ad): the ad stored under ad_banner.
 */
public class ImageAdHelper {
    public static final String KIND = "banner";

    /** The image ad, or null when there is none or the user clicked it away. */
    public static AdInfo getAd(Context context) {
        return AdInfo.shown(context, KIND);
    }

    public static boolean needsLogin(Context context) {
        return AdInfo.needsLogin(context, KIND);
    }

    public static boolean shouldKeepShowing(Context context) {
        return AdInfo.shouldKeepShowing(context, KIND);
    }

    public static void markClicked(Context context) {
        AdInfo.markClicked(context, KIND);
    }
}
