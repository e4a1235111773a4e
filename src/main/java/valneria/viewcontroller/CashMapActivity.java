/*
 * Lets the user pick the place of a record. onCreate fills the latitude, longitude and address
 * fields from the extras when EXTRA_LAT is present. Otherwise locate reads the GPS provider's last
 * known position, asking for fine location permission first; a grant comes back through
 * onRequestPermissionsResult, which calls locate again. showPlace writes both coordinates and the
 * address that GeoUtils looks up for them. The OK button's returnPlace checks that both fields
 * hold numbers before handing them back with the address text.
 */
package valneria.viewcontroller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.base.BaseCompatActivity;
import app.common.AppUtils;
import app.common.geo.GeoUtils;

/**
 * Picks the place of a record: the coordinates given in the extras, or the device's last known
 * position, with the address there. OK returns them as RESULT_OK.
 */
public class CashMapActivity extends BaseCompatActivity {

    public static final String EXTRA_LAT = "Bundle_GPS_Lat";
    public static final String EXTRA_LON = "Bundle_GPS_Lon";
    public static final String EXTRA_ADDRESS = "Bundle_GPS_Address";

    public EditText mEdLat;
    public EditText mEdLon;
    public EditText mEdAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_map);
        mEdLat = findViewById(R.id.mapLat);
        mEdLon = findViewById(R.id.mapLon);
        mEdAddress = findViewById(R.id.mapAddress);
        findViewById(R.id.btnMapOk).setOnClickListener(v -> returnPlace());
        if (getIntent().hasExtra(EXTRA_LAT)) {
            // Only EXTRA_LAT is checked for presence, so a missing EXTRA_LON reads as 0.
            showPlace(getIntent().getDoubleExtra(EXTRA_LAT, 0), getIntent().getDoubleExtra(EXTRA_LON, 0));
        } else {
            locate();
        }
    }

    public void locate() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1. The answer arrives in onRequestPermissionsResult, which calls this
            // method again once permission is granted, so the lookup below runs only with
            // permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // With no cached GPS fix, the fields are left as they are.
        if (location != null) {
            showPlace(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked. An empty result, as after a cancelled request, or a
        // denial leaves the fields unfilled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    public void showPlace(double lat, double lon) {
        mEdLat.setText(String.valueOf(lat));
        mEdLon.setText(String.valueOf(lon));
        mEdAddress.setText(GeoUtils.getAddress(this, lat, lon));
    }

    public void returnPlace() {
        String lat = mEdLat.getText().toString();
        String lon = mEdLon.getText().toString();
        // Both fields are editable, so the typed text is checked. On failure a toast shows, and
        // the activity stays open with no result set.
        if (!main.isNumber(lat) || !main.isNumber(lon)) {
            AppUtils.showToast(this, getString(R.string.ex_gps_error));
            return;
        }
        // The coordinates go back as doubles under the same keys that onCreate reads, so a result
        // can be passed in again as the extras of a later open.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_LAT, Double.parseDouble(lat)).putExtra(EXTRA_LON, Double.parseDouble(lon))
                .putExtra(EXTRA_ADDRESS, mEdAddress.getText().toString()));
        finish();
    }
}
