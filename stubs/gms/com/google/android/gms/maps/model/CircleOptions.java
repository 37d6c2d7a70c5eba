// Stand-in for Google Maps' CircleOptions (play-services-maps), whose maps need the Play services app.
// Radius, colours and stroke only style the drawing, and the stand-in draws nothing.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
