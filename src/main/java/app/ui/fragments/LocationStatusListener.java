/*
 * Turns one location result into a pair of status updates for a stop point, REACHED followed by
 * COMPLETED, both carrying the same job request, point and coordinates, and hands them to the
 * owning fragment together with the point type.
 */
package app.ui.fragments;

import android.location.Location;

import com.garnelor.kumpooldriverapp.model.JobStatusRequest;

import java.util.ArrayList;
import java.util.List;

class LocationStatusListener implements NextStopFragment.LocationCallback {
    final StopPointClickListener clickListener;

    LocationStatusListener(StopPointClickListener l) {
        clickListener = l;
    }
    @Override
    public void onLocation(Location currentLocation) {
        double lat, lng;
        double DEF_LATITUDE = 0.00;
        double DEF_LONGITUDE = 0.00;
        // A missing location still sends both updates, with 0.0 used for latitude and longitude.
        if (currentLocation != null) {
            lat = currentLocation.getLatitude();
            lng = currentLocation.getLongitude();
        } else {
            lat = DEF_LATITUDE;
            lng = DEF_LONGITUDE;
        }

        List<JobStatusRequest> statuses = new ArrayList<>();
        statuses.add(clickListener.fragment.buildStatusRequest(clickListener.point.JobRequestID,
                "REACHED",
                clickListener.point.PointID,
                lat,
                lng));
        statuses.add(clickListener.fragment.buildStatusRequest(clickListener.point.JobRequestID,
                "COMPLETED",
                clickListener.point.PointID,
                lat,
                lng));

        // Both statuses go to the fragment in one list, REACHED first.
        clickListener.fragment.updatePointStatuses(statuses, clickListener.pointType);
    }
}
