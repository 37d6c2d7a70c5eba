/*
 * Takes a fresh location for a driver going online and either rejects the change or sends the
 * online status. A null location, or a ride-only session out of stop range, hides the progress and
 * reapplies the previous status label with a warning. Otherwise it records the fix time in the
 * session, works out speed and zone membership, and posts a driver status update.
 * OnlineStatusCallback receives the captured fix so it can finish the change and broadcast GPS
 * data once the server agrees.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import app.driver.ui.SessionManager;
import app.util.AppHelpers;

import com.google.android.gms.maps.model.LatLng;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverStatus;
import com.garnelor.kumpooldriverapp.model.Stop;
import com.garnelor.kumpooldriverapp.model.Vehicle;

import java.util.Date;
import java.util.Locale;

class OnlineLocationListener implements MainActivity.LocationCallback {

    final MainActivity activity;
    final SessionManager session;
    final String status;
    final String statusLabel;

    OnlineLocationListener(MainActivity activity, SessionManager session, String status,
                           String statusLabel) {
        this.activity = activity;
        this.session = session;
        this.status = status;
        this.statusLabel = statusLabel;
    }

    @Override
    public void onLocation(Location location) {
        if (location != null) {
            Vehicle vehicle = session.getVehicle();
            if (vehicle == null) {
                return;
            }
            long time = location.getTime();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Float bearing = location.hasBearing() ? location.getBearing() : null;

            // When stop range applies, going online needs a stop within range; otherwise the nearest stop is reported
            boolean inStopRange = true;
            int nearestDistance = 0;
            String nearestName = null;
            // The stop check runs only for ride-only sessions that require being within the zone
            // and have a positive range and at least one stop. In every other case inStopRange
            // stays true.
            if (session.isRideOnly() && session.isOnlineWithinZone()
                    && session.getNearestStopDistance() > 0
                    && session.getStops() != null && session.getStops().size() > 0) {
                inStopRange = false;
                for (Stop stop : session.getStops()) {
                    float distanceValue = AppHelpers.distanceInMeters(
                            location.getLatitude(), location.getLongitude(),
                            stop.getLat(), stop.getLng()
                    );
                    int distance = Math.round(distanceValue);
                    // Distances are rounded to whole metres and compared strictly. With a range of
                    // 200, a stop 199.6 m away rounds to 200 and does not count. The first stop in
                    // range ends the loop.
                    if (distance < session.getNearestStopDistance()) {
                        inStopRange = true;
                        break;
                    }
                    // Zero marks that no stop has been seen yet. A stop at 0 m is always in range
                    // and breaks out above, so it never reaches this line. Example with range 200
                    // and stops A at 350 m then B at 260 m: A sets 350, B replaces it with 260,
                    // and the warning names B at 260m.
                    if (nearestDistance == 0 || distance < nearestDistance) {
                        nearestName = stop.getName();
                        nearestDistance = distance;
                    }
                }
            }

            // Progress is hidden before the destroyed check, so it is cleared even when no status
            // is applied.
            if (!inStopRange) {
                activity.showStatusProgress(false);
                if (activity.isDestroyed()) {
                    return;
                }
                String warning = String.format(
                        Locale.ENGLISH,
                        "Please go near to a stop to go online. Nearest stop: %s %dm away",
                        nearestName, nearestDistance
                );
                activity.applyDriverStatus(statusLabel, true, warning);
                return;
            }
            // m/s to km/h
            int speed = (int) (location.getSpeed() * 3600f / 1000f);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String phone = preferences.getString("phoneNumber", "");
            // The fix time is stored before the request is sent, whatever the outcome.
            session.setLastDate(new Date(time));
            boolean inZone = false;
            if (session.isRideOnly()) {
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                inZone = AppHelpers.isInsideAnyPolygon(point, session.getZonePolygons());
            }
            activity.showStatusProgress(true);

            DriverStatus body = new DriverStatus(
                    session.getMemberInfo().getUserID(),
                    26,
                    WebServiceUtils.getDeviceId(activity)
            );
            WebServiceUtils.getFleetApi(activity).updateDriverStatus(
                    body,
                    new OnlineStatusCallback(this, vehicle, latitude, longitude, time, phone,
                            speed, inZone, bearing)
            );
        } else {
            activity.showStatusProgress(false);
            if (activity.isDestroyed()) {
                return;
            }
            activity.applyDriverStatus(statusLabel, true,
                    "No gps. Unable to change status to online. Please try again later.");
        }
    }
}
