// Stand-in for Google Play services' fused location (play-services-location), which needs the Play
// services app: hands out a client backed by android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
