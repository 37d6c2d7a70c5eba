// Stand-in for Google Maps' Circle (play-services-maps), whose maps need the Play services app:
// a circle placed on a GoogleMap, which keeps it for tests to read back until it is removed.
// Radius and colours only style the drawing, and the stand-in draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> placedOn;
    private LatLng center;

    public Circle(CircleOptions options, List<Circle> placedOn) {
        this.placedOn = placedOn;
        center = options.center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
    }

    public void setFillColor(int color) {
    }

    public void setStrokeColor(int color) {
    }

    public void remove() {
        placedOn.remove(this);
    }
}
