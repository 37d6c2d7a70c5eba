// Stand-in for Google Maps' CameraUpdate (play-services-maps), whose maps need the Play services app:
// a camera move, to a point (keeping or setting the zoom) or to fit bounds in a size less a padding.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this move on a map of the given size in pixels. Bounds are fitted at the
     * largest zoom (at most 21) that shows them whole, in a world of 256 dp at zoom 0; with no
     * size known, only the target moves.
     */
    CameraPosition apply(CameraPosition from, int mapWidth, int mapHeight) {
        if (bounds == null) return new CameraPosition(target, Float.isNaN(zoom) ? from.zoom : zoom);
        int w = (width > 0 ? width : mapWidth) - 2 * padding;
        int h = (width > 0 ? height : mapHeight) - 2 * padding;
        float fitted = from.zoom;
        // With no positive size, the zoom is kept and only the centre moves; the real map throws
        // IllegalStateException if this bounds update is used before layout.
        if (w > 0 && h > 0) {
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double spanY = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
            double world = Math.min(w / spanX, h / spanY) / (256 * Resources.getSystem().getDisplayMetrics().density);
            fitted = (float) Math.max(0, Math.min(21, Math.log(world) / Math.log(2)));
        }
        return new CameraPosition(bounds.getCenter(), fitted);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
