/*
 * Handles the reply to the vehicle re-registration started by LoginRefreshCallback. On return code
 * 200 it stores and saves the vehicle id and refreshes all views. It also refreshes the drawer
 * jobs, but only on the session-vehicle path. Any other reply, and any failure, just refreshes the
 * drawer jobs.
 */
package com.garnelor.kumpooldriverapp.activity;

import app.driver.ui.SessionManager;

import com.garnelor.kumpooldriverapp.model.DriverVehicleResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class VehicleRefreshCallback implements Callback<DriverVehicleResponse> {

    final LoginRefreshCallback loginCallback;
    final String vehicleId;

    VehicleRefreshCallback(LoginRefreshCallback loginCallback, String vehicleId) {
        this.loginCallback = loginCallback;
        this.vehicleId = vehicleId;
    }

    @Override
    public void success(DriverVehicleResponse response, Response raw) {
        // Progress is hidden on every outcome, undoing the show made before the request.
        loginCallback.activity.setProgressVisible(false);
        if (response != null && response.getReturnCode() == 200) {
            // Uses the SessionManager singleton rather than the session passed to
            // LoginRefreshCallback.
            SessionManager.getInstance(loginCallback.activity).setVehicleId(vehicleId);
            SessionManager.save(loginCallback.activity);
            loginCallback.activity.refreshAllViews();
            if (!loginCallback.useGivenVehicle) {
                loginCallback.activity.refreshDrawerJobs();
            }
        } else {
            loginCallback.activity.refreshDrawerJobs();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        loginCallback.activity.setProgressVisible(false);
        loginCallback.activity.refreshDrawerJobs();
    }
}
