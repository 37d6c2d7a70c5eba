// Stand-in for Google Play services' LocationCallback (play-services-location), which needs the Play
// services app: told of each fix that FusedLocationProviderClient.requestLocationUpdates asks for.
package com.google.android.gms.location;

/**
 * Has no onLocationAvailability, which the real class also offers.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
