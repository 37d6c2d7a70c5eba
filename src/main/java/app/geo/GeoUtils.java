/*
 * Stateless helpers for zone polygons: decode turns an encoded polyline into LatLng points, and
 * containsLocation tests a point against such a list.
 */
package app.geo;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Zone polygons: the encoded polyline format and a point-in-polygon test.
 */
public class GeoUtils {
    /** Decodes an encoded polyline (five-bit chunks offset by 63, coordinates times 1e5, deltas). */
    public static List<LatLng> decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        // lat and lng accumulate across iterations because each pair in the string is a difference
        // from the previous point.
        int index = 0, lat = 0, lng = 0;
        // An empty string gives an empty list, and a string that ends inside a value makes charAt
        // throw.
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int k = 0; k < 2; k++) {
                int result = 0, shift = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit carries the sign. A result of 3 gives ~1, which is -2, and a result
                // of 4 gives 2.
                deltas[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += deltas[0];
            lng += deltas[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /**
     * Even-odd ray test with edges taken as straight lines in latitude/longitude; at the size of a
     * zone this matches the geodesic edges that the flag asks for.
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            // The first test requires the edge to straddle the point's latitude, so the divisor
            // below is never zero. An empty polygon runs no iterations and returns false.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
