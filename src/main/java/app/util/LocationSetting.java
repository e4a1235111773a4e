package app.util;

import com.lib.valneria.App;

import app.common.AppUtils;

/** Whether the user lets the app add the location to web links (pref keyLocation). */
public class LocationSetting {

    public static boolean isEnabled() {
        return AppUtils.getBoolean(App.getInstance(), "keyLocation", false);
    }
}
