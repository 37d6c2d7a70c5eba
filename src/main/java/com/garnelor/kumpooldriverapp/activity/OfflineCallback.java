/*
 * Handles the server reply to an offline request. On return code 200, with a vehicle in the
 * session, it fires three requests without waiting between them. These are a last-location read
 * that broadcasts a GPS record, a driver-vehicle update to "Offline" whose reply decides the final
 * outcome, and a logout whose reply is ignored. Any other reply and any network failure call the
 * status callback's onFailure and are logged. The later callbacks reach the activity, session,
 * label and status callback through the fields kept here.
 */
package com.garnelor.kumpooldriverapp.activity;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverVehicle;
import com.garnelor.kumpooldriverapp.model.LogoutRequest;
import com.garnelor.kumpooldriverapp.model.OfflineResponse;
import com.garnelor.kumpooldriverapp.model.Vehicle;

import app.driver.ui.SessionManager;
import app.util.AppHelpers;
import app.util.ErrorLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class OfflineCallback implements Callback<OfflineResponse> {

    final MainActivity activity;
    final SessionManager session;
    final String label;
    final MainActivity.StatusChangeCallback statusCallback;

    OfflineCallback(MainActivity activity, SessionManager session, String label,
                    MainActivity.StatusChangeCallback statusCallback) {
        this.activity = activity;
        this.session = session;
        this.label = label;
        this.statusCallback = statusCallback;
    }

    @Override
    public void success(OfflineResponse offlineResponse, Response response) {
        if (offlineResponse != null && offlineResponse.getReturnCode() == 200) {
            Vehicle vehicle = session.getVehicle();
            // With no session vehicle, nothing further is sent.
            if (vehicle == null) {
                return;
            }
            int driverId = session.getDriverId();
            int selectedIndex = session.getSelectedIndex();
            // The location read is skipped when fine location permission or the location client is
            // missing, but the other two requests still go out.
            if (activity.hasFineLocationPermission() && activity.fusedLocationClient != null) {
                activity.fusedLocationClient.getLastLocation().addOnCompleteListener(
                        activity,
                        new GpsLocationListener(this, driverId, vehicle, selectedIndex)
                );
            }
            DriverVehicle body = new DriverVehicle(
                    driverId,
                    vehicle.getVehicleID(),
                    "Offline",
                    26,
                    ""
            );
            // UpdateVehicleCallback turns this reply into onSuccess or onFailure.
            WebServiceUtils.getFleetApi(activity).updateDriverVehicle(body, new UpdateVehicleCallback(this));
            WebServiceUtils.getKdbsApi(activity).logout(
                    new LogoutRequest(session.getMemberInfo().getUserID()),
                    new LogoutResponseCallback(this)
            );
        } else {
            // Any other reply restores the prior state through onFailure and is logged, with
            // "null" when there is no body.
            statusCallback.onFailure();
            ErrorLogger.log("UpdateDriverToOffline",
                    offlineResponse != null ? offlineResponse.toString() : "null", "");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        statusCallback.onFailure();
        ErrorLogger.log("UpdateDriverToOffline", error, AppHelpers.errorMessage(error, ""));
    }
}
