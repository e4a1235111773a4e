/*
 * Ties the notice kind to AdInfo's stored-ad calls. Unlike the other helpers, getBroadcast returns
 * the stored notice even after the user hid it; shouldShow decides whether it is visible and is
 * false when none is stored.
 */
package app.util.ad;

import android.content.Context;

/**
 * The 最新公告 bar: the ad stored under ad_notice.
 */
public class GroupBroadcastAdHelper {
    public static final String KIND = "notice";

    public static AdInfo getBroadcast(Context context) {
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
