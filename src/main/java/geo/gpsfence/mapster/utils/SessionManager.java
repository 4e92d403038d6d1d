/*
 * Reads the GPS provider's cached last fix through LocationManager, checking fine location
 * permission on every call, and returns one coordinate as text. Each getter does its own lookup,
 * so latitude and longitude may come from different fixes if the cache changes between the two
 * calls.
 */
package geo.gpsfence.mapster.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/** The device's last known GPS position, as text; "" while there is none or no permission. */
public class SessionManager {
    private final Activity activity;

    public SessionManager(Activity activity) {
        this.activity = activity;
    }

    private Location lastKnown() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Returning null here makes both getters yield "" instead of calling
            // getLastKnownLocation without permission, which would throw SecurityException.
            return null;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public String getLatitude() {
        Location location = lastKnown();
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public String getLongitude() {
        Location location = lastKnown();
        return location == null ? "" : String.valueOf(location.getLongitude());
    }
}
