// Stand-in for Google Play services' location LocationListener: receives the fixes asked for with
// LocationServices.FusedLocationApi.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
