/*
 * Callback for the logout reply. It keeps the OfflineCallback it came from but leaves both success
 * and failure empty, so the reply is not acted on.
 */
package com.garnelor.kumpooldriverapp.activity;

import com.garnelor.kumpooldriverapp.model.BaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class LogoutResponseCallback implements Callback<BaseResponse> {

    final OfflineCallback offline;

    LogoutResponseCallback(OfflineCallback offline) {
        this.offline = offline;
    }

    @Override
    public void success(BaseResponse baseResponse, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
