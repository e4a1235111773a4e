package app.common.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

/**
 * 位置工具
 */
public class GeoUtils {

    /** The first address line at these coordinates, or null when none is known. */
    public static String getAddress(Context context, double lat, double lon) {
        try {
            List<Address> list = new Geocoder(context).getFromLocation(lat, lon, 1);
            return list == null || list.isEmpty() ? null : list.get(0).getAddressLine(0);
        } catch (Exception e) {
            return null;
        }
    }
}
