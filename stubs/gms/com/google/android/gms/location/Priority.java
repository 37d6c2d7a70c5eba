// Stand-in for Google Play services' location priorities (play-services-location), which need the
// Play services app.
package com.google.android.gms.location;

/**
 * Only the high-accuracy value; the real interface also has balanced, low-power and passive
 * priorities.
 */
public interface Priority {
    int PRIORITY_HIGH_ACCURACY = 100;
}
