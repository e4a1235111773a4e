package app.util.ad;

import android.content.Context;

import com.google.gson.Gson;

import app.common.AppUtils;

/**
 * One ad or notice from the server. ApiClient stores each kind ("banner", "notice", "native",
 * "toast") as JSON under ad_&lt;kind&gt;; an ad the user closed or clicked away stays hidden
 * (ad_hidden_&lt;kind&gt; holds its id) until the server sends another one.
 */
public class AdInfo {
    public String id;
    public String title;
    public String link;
    public String loginHint;
    public String pageTitle;
    public String image;
    public int duration;
    public boolean needLogin;
    public boolean keepShowing;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getLoginHint() {
        return loginHint;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getImage() {
        return image;
    }

    /** Seconds the notice bar stays; 0 keeps it. */
    public int getDuration() {
        return duration;
    }

    /** The stored ad of this kind, or null when there is none. */
    public static AdInfo load(Context context, String kind) {
        String json = AppUtils.getString(context, "ad_" + kind, "");
        return AppUtils.isEmpty(json) ? null : new Gson().fromJson(json, AdInfo.class);
    }

    /** The stored ad of this kind unless the user hid it. */
    public static AdInfo shown(Context context, String kind) {
        return isHidden(context, kind) ? null : load(context, kind);
    }

    public static boolean isHidden(Context context, String kind) {
        AdInfo ad = load(context, kind);
        return ad == null || String.valueOf(ad.id).equals(AppUtils.getString(context, "ad_hidden_" + kind, ""));
    }

    public static void hide(Context context, String kind) {
        AdInfo ad = load(context, kind);
        if (ad != null) {
            AppUtils.putString(context, "ad_hidden_" + kind, String.valueOf(ad.id));
        }
    }

    public static boolean needsLogin(Context context, String kind) {
        AdInfo ad = load(context, kind);
        return ad != null && ad.needLogin;
    }

    public static boolean shouldKeepShowing(Context context, String kind) {
        AdInfo ad = load(context, kind);
        return ad != null && ad.keepShowing;
    }

    /** A click hides the ad from now on unless it keeps showing. */
    public static void markClicked(Context context, String kind) {
        if (!shouldKeepShowing(context, kind)) {
            hide(context, kind);
        }
    }
}
