// Stand-in for Google Maps' UiSettings (play-services-maps), whose maps need the Play services app:
// which map controls would show. The stand-in draws none, so it keeps nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
