/*
 * Copies a Location through its copy constructor, so later changes to the copy leave the original
 * fix as it was.
 */
package app.util;

import android.location.Location;

public class LocationConverter {
    /** A copy of the fix for an Intent extra (Location is Parcelable). */
    public static Location convert(Location location) {
        return new Location(location);
    }
}
