/*
 * Handles the reply to a login refresh. When a vehicle id is known, it then re-registers that
 * vehicle as "Online" with the fleet API and passes itself and the id to VehicleRefreshCallback.
 * The vehicle is either the id given to the constructor, sent with the vehicle index, or the
 * session's current vehicle, sent with an empty index. Without a usable id it only refreshes the
 * drawer jobs.
 */
package com.garnelor.kumpooldriverapp.activity;

import app.driver.ui.SessionManager;
import app.util.AppHelpers;
import app.util.ErrorLogger;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverVehicle;
import com.garnelor.kumpooldriverapp.model.LoginResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class LoginRefreshCallback implements Callback<LoginResponse> {

    final MainActivity activity;
    final SessionManager session;
    final int vehicleIndex;
    final boolean useGivenVehicle;
    final String givenVehicleId;

    LoginRefreshCallback(MainActivity activity, SessionManager session, int vehicleIndex,
                         boolean useGivenVehicle, String givenVehicleId) {
        this.activity = activity;
        this.session = session;
        this.vehicleIndex = vehicleIndex;
        this.useGivenVehicle = useGivenVehicle;
        this.givenVehicleId = givenVehicleId;
    }

    @Override
    public void success(LoginResponse response, Response raw) {
        // Progress is hidden before the destroyed check, so the spinner is cleared even when the
        // rest is skipped.
        activity.setProgressVisible(false);
        if (activity.isDestroyed()) {
            return;
        }

        if (response.getReturnCode() != 200) {
            activity.showErrorDialog("Error", response.getReturnDesc(),
                    "Refresing data with vehicle error");
            return;
        }

        // The refreshed login is applied and saved before the vehicle is chosen, so the session
        // vehicle read below reflects this reply.
        session.applyLogin(response);
        SessionManager.save(activity);
        activity.refreshFragmentStatus();

        String index = Integer.toString(vehicleIndex);
        String vehicleId;
        if (useGivenVehicle) {
            vehicleId = givenVehicleId;
        } else {
            if (session.getVehicle() == null) {
                activity.refreshDrawerJobs();
                return;
            }
            vehicleId = session.getVehicle().getVehicleID();
            index = "";
        }

        // A null or empty given id stops here, just as a missing session vehicle does.
        if (vehicleId == null || vehicleId.isEmpty()) {
            activity.refreshDrawerJobs();
            return;
        }

        // Shown again for the second request; VehicleRefreshCallback hides it.
        activity.setProgressVisible(true);
        DriverVehicle body = new DriverVehicle(
                session.getDriverId(),
                vehicleId,
                "Online",
                26,
                index
        );
        WebServiceUtils.getFleetApi(activity).updateDriverVehicle(
                body,
                new VehicleRefreshCallback(this, vehicleId)
        );
    }

    @Override
    public void failure(RetrofitError error) {
        if (activity.isDestroyed()) {
            return;
        }
        activity.setProgressVisible(false);
        String message = AppHelpers.errorMessage(error, "Refresing data with vehicle failed.");
        ErrorLogger.log("Error", error, message);
        activity.showErrorDialog("", message, "refresingdatavehicleerror");
    }
}
