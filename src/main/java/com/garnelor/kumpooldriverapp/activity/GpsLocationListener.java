/*
 * Waits for the device's last known location and, while the activity is still live, builds one
 * GpsData record from it and posts it through the fleet API. GpsDataCallback then logs the reply.
 * Driver id, vehicle and selected index come from the constructor. The status label, session and
 * activity are read from the OfflineCallback that created this listener. Nothing is sent when the
 * task fails or yields no location.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import app.util.AppHelpers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.GpsData;
import com.garnelor.kumpooldriverapp.model.Vehicle;

import java.util.Date;

class GpsLocationListener implements OnCompleteListener<Location> {

    final OfflineCallback offline;
    final int driverId;
    final Vehicle vehicle;
    final int selectedIndex;

    GpsLocationListener(OfflineCallback offline, int driverId, Vehicle vehicle,
                        int selectedIndex) {
        this.offline = offline;
        this.driverId = driverId;
        this.vehicle = vehicle;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onComplete(Task<Location> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            // Checked only after a location exists. A finishing activity is skipped as well, since
            // the preference and API lookups below use it as their context.
            if (offline.activity.isDestroyed() || offline.activity.isFinishing()) {
                return;
            }
            Location location = task.getResult();
            // m/s to km/h
            int speed = (int) (location.getSpeed() * 3600f / 1000f);
            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(offline.activity);
            String phone = preferences.getString("phoneNumber", "");
            // Zone membership is only computed for ride-only sessions; in all other sessions it is
            // sent as false.
            boolean inZone = false;
            if (offline.session.isRideOnly()) {
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                inZone = AppHelpers.isInsideAnyPolygon(point, offline.session.getZonePolygons());
            }
            // Bearing is sent as null rather than 0 when the fix carries none.
            Float bearing = location.hasBearing() ? location.getBearing() : null;
            GpsData body = new GpsData(
                    driverId,
                    vehicle.getVehicleID(),
                    vehicle.getType(),
                    location.getLatitude(),
                    location.getLongitude(),
                    new Date(location.getTime()),
                    offline.label,
                    selectedIndex,
                    phone,
                    speed,
                    inZone,
                    26,
                    WebServiceUtils.getDeviceId(offline.activity),
                    offline.session.getZoneId(),
                    bearing
            );
            WebServiceUtils.getFleetApi(offline.activity).broadcastGpsData(body, new GpsDataCallback(this));
        } else {
            Log.e("MainActivity", "Error inserting GPS data");
        }
    }
}
