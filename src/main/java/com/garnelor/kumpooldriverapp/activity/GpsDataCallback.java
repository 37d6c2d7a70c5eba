/*
 * Handles the server reply to a GPS broadcast by writing to the Android log under the
 * "MainActivity" tag. It writes a debug line for return code 200, an error line with the reply's
 * description for any other code, and an error line on network failure.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.util.Log;

import com.garnelor.kumpooldriverapp.model.BroadcastGPSDataResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class GpsDataCallback implements Callback<BroadcastGPSDataResponse> {

    final GpsLocationListener gpsListener;

    GpsDataCallback(GpsLocationListener gpsListener) {
        this.gpsListener = gpsListener;
    }

    @Override
    public void success(BroadcastGPSDataResponse baseResponse, Response response) {
        if (gpsListener.offline.activity.isDestroyed()) {
            return;
        }
        if (baseResponse.getReturnCode() == 200) {
            Log.d("MainActivity", "Insert GPS data successful");
        } else {
            Log.e("MainActivity", "Error inserting GPS data: " + baseResponse.getReturnDesc());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Falls back to fixed text when the error carries no message.
        Log.e("MainActivity", error.getMessage() != null ? error.getMessage() : "Error inserting GPS data");
    }
}
