package app.util.ad;

import android.content.Context;

/**
 * The Toast廣告 (text toast ad): the ad stored under ad_toast.
 */
public class TextToastAdHelper {
    public static final String KIND = "toast";

    /** The text toast ad, or null when there is none or the user clicked it away. */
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
