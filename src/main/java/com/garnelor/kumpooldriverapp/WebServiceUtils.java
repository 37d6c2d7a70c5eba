/*
 * Builds and caches the Retrofit clients the app uses to reach its back-end services and a
 * directions service, and sends driver GPS fixes through the fleet client. Each getter fills a
 * static field on its first call and returns the same instance afterwards, so builder settings
 * take effect only once per process. Keyed clients read their key from the native library on every
 * request through an interceptor. Every endpoint passes through endpoint(), which can redirect all
 * of them to one base set by a system property.
 */
package com.garnelor.kumpooldriverapp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelor.kumpooldriverapp.model.BroadcastGPSDataResponse;
import com.garnelor.kumpooldriverapp.model.GpsData;
import com.garnelor.kumpooldriverapp.webservice.MapboxWebService;
import com.garnelor.kumpooldriverapp.webservice.VersionCheckWebService;

import java.util.Date;

import app.driver.api.FleetApi;
import app.driver.api.JobRequestApi;
import app.driver.api.KdbsApi;
import app.driver.api.PhoneAuthApi;
import app.driver.ui.SessionManager;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class WebServiceUtils {

    static {
        // Runs when the class is first used, before any native key method can be called; the
        // interceptors below depend on it, and a missing library makes that first use throw.
        System.loadLibrary("native-lib");
    }

    /**
     * Lazily built clients, one per service; each is null until its getter runs and is never reset
     * afterwards.
     */
    private static FleetApi fleetApi;

    private static KdbsApi kdbsApi;

    private static JobRequestApi tssApi;

    private static VersionCheckWebService versionCheckApi;

    private static MapboxWebService mapboxApi;

    private static PhoneAuthApi phoneAuthApi;

    /**
     * Sends one GPS fix asynchronously and returns at once; the outcome is only logged, apart from
     * the offline-frequency update below. timeMillis becomes the fix's Date, and the device id
     * comes from getDeviceId.
     */
    public static void insertGpsData(int driverId, final String vehicleId, String vehicleType, double latitude, double longitude, long timeMillis, String driverStatus, int jobRequestId, String phoneNo, long speed, boolean isWithinZone, String zoneId, Context context, final SessionManager sessionManager, Float bearing) {
        Date dateTime = new Date(timeMillis);
        GpsData gpsData = new GpsData(driverId, vehicleId, vehicleType, latitude, longitude, dateTime, driverStatus, jobRequestId, phoneNo, speed, isWithinZone, 26, WebServiceUtils.getDeviceId(context), zoneId, bearing);
        getFleetApi(context).broadcastGpsData(gpsData, new Callback<BroadcastGPSDataResponse>() {
            @Override
            public void success(BroadcastGPSDataResponse broadcastGPSDataResponse, Response response) {
                if (broadcastGPSDataResponse.getReturnCode() == 200) {
                    // The server's offline GPS interval is adopted only when it is positive and
                    // differs from the stored one: stored 30 and reply 60 sets 60 and turns
                    // auto-assign on, while a reply of 0 or 30 changes nothing. A null session or
                    // missing company info skips this step.
                    if (sessionManager != null && sessionManager.getCompanyInfo() != null && broadcastGPSDataResponse.getOfflineGpsFrequencyInSeconds() > 0) {
                        if (sessionManager.getCompanyInfo().OfflineGpsFrequencyInSeconds != broadcastGPSDataResponse.getOfflineGpsFrequencyInSeconds()) {
                            sessionManager.setOfflineGpsFrequency(broadcastGPSDataResponse.getOfflineGpsFrequencyInSeconds());
                            sessionManager.setAutoAssign(true);
                        }
                    }
                    Log.d("WebServiceUtils", "Insert GPS data successful");
                } else {
                    Log.e("WebServiceUtils", "Error inserting GPS data: " + broadcastGPSDataResponse.getReturnDesc());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // RetrofitError may carry no message, so a fixed text is logged instead.
                Log.e("WebServiceUtils", retrofitError.getMessage() != null ? retrofitError.getMessage() : "Error inserting GPS data");
            }
        });
    }

    public static KdbsApi getKdbsApi(Context context) {
        // Built on the first call and reused after that; the interceptor attaches the key as the
        // Authorization header on every request.
        if (kdbsApi != null)
            return kdbsApi;

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint("https://breakdown.example/api"))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(new RequestInterceptor() {
                    public void intercept(RequestFacade request) {
                        String apiKey = breakdownserviceApikeyFromJNI();
                        request.addHeader("Authorization", apiKey);
                    }
                })
                .build();
        kdbsApi = restAdapter.create(KdbsApi.class);
        return kdbsApi;
    }

    /**
     * Prefers ANDROID_ID and falls back to the build-derived string only when it is null or empty.
     */
    public static String getDeviceId(Context context) {
        String deviceIdFromAndroid = getAndroidId(context);

        if (deviceIdFromAndroid == null || deviceIdFromAndroid.isEmpty())
            return getDeviceSerialId();

        return deviceIdFromAndroid;
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Fallback identifier built from build properties when ANDROID_ID is unavailable
    private static String getDeviceSerialId() {
        // SERIAL followed by seven digits, each the length of one build field modulo 10; a PRODUCT
        // of 12 characters contributes 2 and a BOARD of 5 contributes 5, giving the serial, then
        // "::25", then five more digits.
        return Build.SERIAL + "::"
                + Build.PRODUCT.length() % 10
                + Build.BOARD.length() % 10
                + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10
                + Build.DEVICE.length() % 10
                + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10;
    }

    public static FleetApi getFleetApi(Context context)
    {
        if(fleetApi != null)
            return fleetApi;

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint("https://fleet.example/api"))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(new RequestInterceptor() {
                    public void intercept(RequestFacade request) {
                        String apiKey = fleetApikeyFromJNI();
                        request.addHeader("Authorization", apiKey);
                    }
                })
                .build();

        fleetApi = restAdapter.create(FleetApi.class);
        return fleetApi;
    }

    public static JobRequestApi getTssApi(Context context)
    {
        if(tssApi != null)
            return tssApi;

        // Dates are written and parsed as yyyy-MM-dd'T'HH:mm:ss with no zone offset, so this
        // client and the service must agree on the zone; the other clients use Retrofit's default
        // Gson settings.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint("https://transport.example/api"))
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(new RequestInterceptor() {
                    public void intercept(RequestFacade request) {
                        String apiKey = tssApikeyFromJNI();
                        request.addHeader("Authorization", apiKey);
                    }
                })
                .build();

        tssApi = restAdapter.create(JobRequestApi.class);
        return tssApi;
    }

    /**
     * No interceptor and no log level, so no header is added here and Retrofit logs nothing for
     * this client.
     */
    public static MapboxWebService getMapboxApi() {
        if (mapboxApi != null)
            return mapboxApi;

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint("https://api.mapbox.com/directions/v5/"))
                .build();

        mapboxApi = restAdapter.create(MapboxWebService.class);
        return mapboxApi;
    }

    public static PhoneAuthApi getPhoneAuthApi(Context context) {
        if (phoneAuthApi != null)
            return phoneAuthApi;

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint("https://phoneauth.example/api"))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String phoneAuthApiKey = phoneAuthApikeyFromJNI();
                        // Unlike the other keyed clients, this key goes in an ApiKey header, not
                        // Authorization.
                        request.addHeader("ApiKey", phoneAuthApiKey);
                    }
                })
                .build();

        phoneAuthApi = restAdapter.create(PhoneAuthApi.class);
        return phoneAuthApi;
    }

    public static VersionCheckWebService getVersionCheckApi() {
        if (versionCheckApi != null)
            return versionCheckApi;

        // Like the directions client, built without an interceptor or log level.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint("https://breakdown.example/"))
                .build();
        versionCheckApi = restAdapter.create(VersionCheckWebService.class);
        return versionCheckApi;
    }

    // The system property api.base (e.g. http://127.0.0.1:8080) replaces the scheme and host of
    // each endpoint, keeping its path; unset, the given URL stands.
    private static String endpoint(String url) {
        // With api.base set to B, the fleet endpoint becomes B followed by "/api" and the
        // directions endpoint B followed by "/directions/v5/"; only the leading scheme and host
        // are stripped, and B is prepended as it is, so a trailing slash on it doubles the slash.
        String base = System.getProperty("api.base");
        return base == null ? url : base + url.replaceFirst("^https?://[^/]+", "");
    }

    /**
     * Each returns the key string for one service from the native library; the interceptors call
     * these on every request, so no key is cached in this class.
     */
    public static native String breakdownserviceApikeyFromJNI();

    public static native String fleetApikeyFromJNI();

    public static native String tssApikeyFromJNI();

    public static native String phoneAuthApikeyFromJNI();

    public static native String phoneAuthApiSecretFromJNI();
}
