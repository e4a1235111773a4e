/*
 * Adds query parameters to URLs. appendAgent tags only https URLs on the one portal host it checks
 * with the app version, the OS release and the decrypted token when present. appendLocation adds
 * the last known GPS or network position when location is enabled in LocationSetting, then always
 * appends the tracer text.
 */
package app.util;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import com.lib.valneria.App;

import app.common.AppUtils;
import app.account.CloudAccount;

import java.util.Locale;

/** 網址輔助類，對原本網址加上相關參數 */
public class UrlHelper {

    /**
     * 網址加上 Agent 與 Access Token
     *
     * @param context App Context
     * @param url     網址
     * @return 原網址加上 Agent 與 Access Token
     */
    public static String appendAgent(Context context, String url) {
        // Any other scheme or host, or a null URL, is returned unchanged.
        if (url != null && url.startsWith("https://") && "www.portal.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
            if (url.indexOf("go/fb") > 0) {
                return url;
            }
            // A URL that already carries the agent parameter is not tagged again, so repeated
            // calls do not duplicate it.
            if (url.indexOf("agent=LedgerApp") < 0) {
                String token = CloudAccount.getToken(context);

                // A ".../page" URL becomes
                // ".../page?agent=LedgerApp/<version>&os=Android/<release>", with
                // "&access_token=<token>" added only when a token is stored.
                String param = String.format("agent=LedgerApp/%s&os=Android/%s%s",
                        AppUtils.getVersionName(context),
                        Build.VERSION.RELEASE,
                        AppUtils.isEmpty(token) ? "" : String.format("&access_token=%s", token));
                // A URL ending in "&" gets the parameters directly, a URL with "?" gets "&" first,
                // and one without "?" gets "?" first.
                if (url.indexOf("?") > 0) {
                    if (url.endsWith("&")) {
                        url = String.format("%s%s", url, param);
                    } else {
                        url = String.format("%s&%s", url, param);
                    }
                } else {
                    url = String.format("%s?%s", url, param);
                }
            }
        }
        return url;
    }

    /**
     * 網址加上地點
     *
     * @param url    網址
     * @param tracer 方案代號
     * @return 網址加上地點
     */
    public static String appendLocation(String url, String tracer) {

        if (!LocationSetting.isEnabled()) {
            // Even when location is off, a non-empty tracer is still appended as is.
            return TextUtils.isEmpty(tracer) ? url : url + tracer;
        }

        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);

        Location location = null;
        try {
            // GPS is tried first and the network provider only when GPS is disabled; any
            // exception, such as a missing permission, leaves location null.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (location != null) {
            // Locale.US keeps "." as the decimal mark; longitude comes first, so longitude 121.5
            // and latitude 25 give "gps=121.500000,25.000000".
            String param = String.format(Locale.US, "gps=%f,%f", location.getLongitude(), location.getLatitude());
            if (url.indexOf("?") > 0) {
                if (url.endsWith("&")) {
                    url = url + param;
                } else {
                    url = url + String.format("&%s", param);
                }
            } else {
                url = url + String.format("?%s", param);
            }
        }
        // The tracer is added after any gps parameter, with no separator added.
        return TextUtils.isEmpty(tracer) ? url : url + tracer;
    }
}
