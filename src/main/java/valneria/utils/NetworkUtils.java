/*
 * Reports whether the network is available by asking AppUtils about the running App instance.
 */
package valneria.utils;

import com.lib.valneria.App;

import app.common.AppUtils;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return AppUtils.isNetworkAvailable(App.getInstance());
    }
}
