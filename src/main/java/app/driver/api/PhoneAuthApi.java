/*
 * Declares two asynchronous Retrofit POST calls for phone verification; each serializes its
 * request model as the body and delivers a VerifyPhoneNumberResponse to the callback.
 */
package app.driver.api;

import com.garnelor.kumpooldriverapp.model.VerifyCodeRequest;
import com.garnelor.kumpooldriverapp.model.VerifyPhoneNumberRequest;
import com.garnelor.kumpooldriverapp.model.VerifyPhoneNumberResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface PhoneAuthApi {

    @POST("/phoneAuth/VerifyCode")
    void verifyCode(@Body VerifyCodeRequest model, Callback<VerifyPhoneNumberResponse> cb);

    @POST("/phoneAuth/verifyPhoneNumber")
    void verifyPhoneNumber(@Body VerifyPhoneNumberRequest model, Callback<VerifyPhoneNumberResponse> cb);
}
