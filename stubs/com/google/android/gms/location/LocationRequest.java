// Stand-in for Google Play services' LocationRequest: the app only sets its priority; the stand-in's
// FusedLocationApi always asks the GPS provider for every fix.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = PRIORITY_HIGH_ACCURACY;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
