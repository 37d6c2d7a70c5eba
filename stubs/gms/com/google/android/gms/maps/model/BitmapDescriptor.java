// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), whose maps need the Play services
// app: a marker's image. The stand-in draws nothing, so it keeps nothing of it.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
