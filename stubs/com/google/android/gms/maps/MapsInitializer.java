// Stand-in for the Google Maps SDK's MapsInitializer: the stand-in map needs no set-up, so it answers
// success at once.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
