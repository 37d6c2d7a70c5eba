// Stand-in for Google Play services' LocationRequest (play-services-location), which needs the Play
// services app: how often FusedLocationProviderClient delivers updates. The device's providers
// deliver at the interval, whatever the priority.
package com.google.android.gms.location;

public final class LocationRequest {
    private final long intervalMillis;

    private LocationRequest(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public static final class Builder {
        private final long intervalMillis;

        /**
         * A negative interval is kept here; the real builder rejects it with
         * IllegalArgumentException.
         */
        public Builder(int priority, long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis);
        }
    }
}
