// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), whose maps need the Play services
// app: handed the GoogleMap by MapView.getMapAsync / SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
