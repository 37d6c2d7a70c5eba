// Stand-in for Google Maps' GoogleMapOptions (play-services-maps), whose maps need the Play services
// app: the first camera and controls of a SupportMapFragment's map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    /** The stand-in draws no controls. */
    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
