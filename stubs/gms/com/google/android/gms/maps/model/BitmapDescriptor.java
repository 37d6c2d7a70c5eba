// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), whose maps need the Play services
// app: a marker's image, kept as given (a bitmap or a drawable id) since the stand-in draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** For tests: the bitmap given to BitmapDescriptorFactory.fromBitmap, else null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** For tests: the drawable id given to BitmapDescriptorFactory.fromResource, else 0. */
    public int getResourceId() {
        return resourceId;
    }
}
