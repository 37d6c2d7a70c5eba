// Stand-in for Google Maps' Marker (play-services-maps), whose maps need the Play services app:
// a point placed on a GoogleMap, which keeps it for tests to read back. Icon and rotation only style the
// drawing, and the stand-in draws nothing.
package com.google.android.gms.maps.model;

/**
 * No remove() here: a marker stays on its map until clear(), unlike the real Marker.
 */
public class Marker {
    private LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setRotation(float rotation) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
