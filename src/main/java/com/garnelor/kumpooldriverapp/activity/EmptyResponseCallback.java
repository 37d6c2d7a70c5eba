/*
 * Retrofit callback for a BaseResponse. Its success and failure handlers both have empty bodies,
 * so neither outcome changes any state. It only holds the OfflineConfirmAction given at
 * construction.
 */
package com.garnelor.kumpooldriverapp.activity;

import com.garnelor.kumpooldriverapp.model.BaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class EmptyResponseCallback implements Callback<BaseResponse> {

    final OfflineConfirmAction confirmAction;

    EmptyResponseCallback(OfflineConfirmAction confirmAction) {
        this.confirmAction = confirmAction;
    }

    @Override
    public void success(BaseResponse baseResponse, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
