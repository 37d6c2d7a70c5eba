/*
 * Turns the reply to the "Offline" driver-vehicle update into the final outcome of the status
 * change. It reports to the status callback held by the OfflineCallback that sent the update.
 */
package com.garnelor.kumpooldriverapp.activity;

import com.garnelor.kumpooldriverapp.model.DriverVehicleResponse;

import app.util.AppHelpers;
import app.util.ErrorLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class UpdateVehicleCallback implements Callback<DriverVehicleResponse> {

    final OfflineCallback offline;

    UpdateVehicleCallback(OfflineCallback offline) {
        this.offline = offline;
    }

    @Override
    public void success(DriverVehicleResponse vehicleResponse, Response response2) {
        // Success calls onSuccess. A null or non-200 reply, or a network failure, calls onFailure
        // and is logged.
        if (vehicleResponse != null && vehicleResponse.getReturnCode() == 200) {
            // On the offline path, this is the only place where onSuccess is called.
            offline.statusCallback.onSuccess();
        } else {
            offline.statusCallback.onFailure();
            ErrorLogger.log("UpdateDriverVehicle",
                    vehicleResponse != null ? vehicleResponse.toString() : "null", "");
        }
    }

    @Override
    public void failure(RetrofitError error) {
        offline.statusCallback.onFailure();
        // Logged after onFailure, with an empty fallback text passed to errorMessage.
        ErrorLogger.log("UpdateDriverVehicle", error, AppHelpers.errorMessage(error, ""));
    }
}
