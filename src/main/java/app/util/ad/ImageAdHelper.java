package app.util.ad;

import android.content.Context;

/**
 * The 浮球廣告 (image ad): the ad stored under ad_banner.
 */
public class ImageAdHelper {
    public static final String KIND = "banner";

    public static AdInfo getAd(Context context) {
        return AdInfo.load(context, KIND);
    }

    public static boolean shouldShow(Context context) {
        return !AdInfo.isHidden(context, KIND);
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
