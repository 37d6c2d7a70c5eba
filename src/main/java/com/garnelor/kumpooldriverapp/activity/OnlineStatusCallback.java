/*
 * Finishes going online once the server answers the status update, using the fix captured by
 * OnlineLocationListener. On return code 200 it stores the status in the session, starts status
 * tracking and updates the switch, status text, colour and notification. It then broadcasts the
 * captured fix with insertGpsData and rebinds a visible JobFragment. A null or non-200 reply, or a
 * network failure, hides the progress and sets the offline state with the listener's previous
 * label.
 */
package com.garnelor.kumpooldriverapp.activity;

import androidx.fragment.app.Fragment;

import app.driver.ui.StringRes;
import app.driver.ui.ThemeResources;
import app.ui.fragments.JobFragment;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.Vehicle;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class OnlineStatusCallback implements Callback<BaseResponse> {

    final OnlineLocationListener listener;
    final Vehicle vehicle;
    final double latitude;
    final double longitude;
    final long time;
    final String phone;
    final int speedKmh;
    final boolean inZone;
    final Float bearing;

    OnlineStatusCallback(OnlineLocationListener listener, Vehicle vehicle, double latitude,
                         double longitude, long time, String phone, int speedKmh,
                         boolean inZone, Float bearing) {
        this.listener = listener;
        this.vehicle = vehicle;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.phone = phone;
        this.speedKmh = speedKmh;
        this.inZone = inZone;
        this.bearing = bearing;
    }

    @Override
    public void success(BaseResponse response, Response raw) {
        if (response != null && response.getReturnCode() == 200) {
            // The session holds the new status even if the activity is destroyed before the
            // fragment step below.
            listener.session.setDriverStatus(listener.status);
            // Tracking starts only when company info exists, with OfflineGpsFrequencyInSeconds as
            // its interval value.
            if (listener.session.getCompanyInfo() != null) {
                listener.activity.startStatusTracking(
                        listener.status,
                        listener.session.getCompanyInfo().OfflineGpsFrequencyInSeconds
                );
            }
            listener.activity.onlineSwitch.setChecked(true);
            listener.activity.statusText.setText(StringRes.statusOnline);
            listener.activity.statusText.setTextColor(
                    listener.activity.getResources().getColor(ThemeResources.onlineStatus)
            );
            listener.activity.showStatusNotification(listener.status);
            listener.activity.showStatusProgress(false);
            // Sent with the fix values from when the request was made, not a newer location,
            // together with the session's current selected index and zone.
            WebServiceUtils.insertGpsData(
                    listener.session.getDriverId(),
                    vehicle.getVehicleID(),
                    vehicle.getType(),
                    latitude,
                    longitude,
                    time,
                    listener.status,
                    listener.session.getSelectedIndex(),
                    phone,
                    speedKmh,
                    inZone,
                    listener.session.getZoneId(),
                    listener.activity,
                    listener.session,
                    bearing
            );
            // Only the fragment step is skipped for a destroyed activity; the updates above have
            // already run.
            if (listener.activity.isDestroyed()) {
                return;
            }
            Fragment current = listener.activity.getCurrentFragment();
            if (current instanceof JobFragment) {
                ((JobFragment) current).bindDriverStatus(listener.status);
            }
        } else {
            listener.activity.showStatusProgress(false);
            if (listener.activity.isDestroyed()) {
                return;
            }
            // No session status is written on this path.
            listener.activity.setStatusOffline(listener.statusLabel);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        listener.activity.showStatusProgress(false);
        if (listener.activity.isDestroyed()) {
            return;
        }
        listener.activity.setStatusOffline(listener.statusLabel);
    }
}
