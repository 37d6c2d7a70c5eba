/*
 * Declares the account calls as asynchronous Retrofit 1 methods. POSTs carry a request model as
 * the JSON body, GETs pass a string id or nothing as query parameters, and every reply reaches the
 * Callback given last. Four calls are answered with the LoginResponse type: login, profile by
 * phone number, user profile and data refresh. One reply type therefore serves both signing in and
 * reloading the driver's data, and no state is held here.
 */
package app.driver.api;

import com.garnelor.kumpooldriverapp.model.BankListResponse;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.CountryListResponse;
import com.garnelor.kumpooldriverapp.model.DriverAppRefreshDataRequest;
import com.garnelor.kumpooldriverapp.model.DriverReportIssueRequest;
import com.garnelor.kumpooldriverapp.model.EmoneyInfoResponse;
import com.garnelor.kumpooldriverapp.model.ForgotPasswordRequest;
import com.garnelor.kumpooldriverapp.model.GcmRegistrationRequest;
import com.garnelor.kumpooldriverapp.model.LoginRequest;
import com.garnelor.kumpooldriverapp.model.LoginResponse;
import com.garnelor.kumpooldriverapp.model.LogoutRequest;
import com.garnelor.kumpooldriverapp.model.RegionListResponse;
import com.garnelor.kumpooldriverapp.model.ResetPasswordRequest;
import com.garnelor.kumpooldriverapp.model.SgBankListResponse;
import com.garnelor.kumpooldriverapp.model.SgLicenseClassListResponse;
import com.garnelor.kumpooldriverapp.model.VlTypeListResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Account endpoints under /kdbs: login, logout, password, profile, device token, issue reports,
 * e-money and the sign-up pick lists.
 */
public interface KdbsApi {

    /**
     * ReturnCode 409 means the driver is logged in on another device; LogoutOtherDevices forces it.
     */
    @POST("/kdbs/Login")
    void login(@Body LoginRequest request, Callback<LoginResponse> cb);

    @POST("/kdbs/Logout")
    void logout(@Body LogoutRequest request, Callback<BaseResponse> cb);

    /**
     * Posts a ForgotPasswordRequest but is answered with the same LoginResponse type as login.
     */
    @POST("/kdbs/SelectDriverProfileByPhoneNumber")
    void selectDriverProfileByPhoneNumber(@Body ForgotPasswordRequest request, Callback<LoginResponse> cb);

    @POST("/kdbs/ResetPassword")
    void resetPassword(@Body ResetPasswordRequest request, Callback<BaseResponse> cb);

    /**
     * Gets the plain BaseResponse back, as logout, resetPassword and reportIssue do.
     */
    @POST("/kdbs/RegisterDevice")
    void registerDevice(@Body GcmRegistrationRequest request, Callback<BaseResponse> cb);

    @GET("/kdbs/SelectUserProfile")
    void getUserProfile(@Query("UserID") String userId, Callback<LoginResponse> cb);

    @POST("/kdbs/RefreshDriverData")
    void refreshDriverData(@Body DriverAppRefreshDataRequest request, Callback<LoginResponse> cb);

    @POST("/kdbs/ReportIssue")
    void reportIssue(@Body DriverReportIssueRequest request, Callback<BaseResponse> cb);

    @GET("/kdbs/SelectEmoneyInfo")
    void getEmoneyInfo(@Query("AccountID") String accountId, Callback<EmoneyInfoResponse> cb);

    /**
     * Two bank lists exist with separate reply types, and the caller decides which one to ask for.
     */
    @GET("/kdbs/SelectBankList")
    void getBankList(Callback<BankListResponse> cb);

    @GET("/kdbs/SelectSgBankList")
    void getSgBankList(Callback<SgBankListResponse> cb);

    @GET("/kdbs/SelectCountryList")
    void getCountryList(Callback<CountryListResponse> cb);

    @GET("/kdbs/SelectSgLicenseClassList")
    void getLicenseClassList(Callback<SgLicenseClassListResponse> cb);

    @GET("/kdbs/SelectRegionList")
    void getRegionList(Callback<RegionListResponse> cb);

    @GET("/kdbs/SelectVocationalTypeList")
    void getVocationalTypeList(Callback<VlTypeListResponse> cb);
}
