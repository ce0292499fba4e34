// Stand-in for Google Play services' location API (play-services-location), which Maven Central does not serve:
// hands out the fused location client stand-in.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
