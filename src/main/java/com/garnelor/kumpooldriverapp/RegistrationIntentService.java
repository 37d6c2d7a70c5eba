/*
 * Runs as queued background work that fetches the current FCM registration token. For a logged-in
 * user it sends that token to the server with the user id and a device identifier, then marks the
 * session active or inactive by the result. After any non-empty token it also subscribes to the
 * global topic, even when no user is logged in.
 */
package com.garnelor.kumpooldriverapp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessaging;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.GcmRegistrationRequest;

import app.driver.api.KdbsApi;

import app.driver.ui.SessionManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationIntentService extends JobIntentService {

    /**
     * All callers share job id 1, so their work goes to the same service and runs one item at a
     * time.
     */
    public static void enqueueRegistration(Context context, Intent work) {
        enqueueWork(context, RegistrationIntentService.class, 1, work);
    }

    private static String getDeviceIdentifier(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Fallback when ANDROID_ID is unavailable. The String on the left makes each length % 10
        // append one digit instead of adding it, so a MODEL of 12 characters contributes "2"; the
        // result is Build.SERIAL, "::" and seven digits.
        if(android_id == null || android_id.isEmpty()) {
            return Build.SERIAL + "::" + Build.PRODUCT.length() % 10 + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
                    + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10;
        }
        return android_id;
    }

    private void registerTokenWithServer(String token) {
        SessionManager session = SessionManager.getInstance(this);
        if (!session.isLoggedIn())
        {
            return;
        }

        // Member info is read only after the login check above.
        int userId = Integer.parseInt(SessionManager.getInstance(this).getMemberInfo().getUserID());

        KdbsApi kdbsApi = WebServiceUtils.getKdbsApi(this);
        GcmRegistrationRequest request = new GcmRegistrationRequest();
        request.manjalinkId = userId;
        request.regToken = token;
        request.deviceId = getDeviceIdentifier(this);
        kdbsApi.registerDevice(request, new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse baseResponse, Response response) {
                // Any HTTP success counts, since the response body is not inspected.
                SessionManager.getInstance(RegistrationIntentService.this).setActive(true);
                Log.d("RegIntentService", "Successfully registered GCM token to server");
            }

            @Override
            public void failure(RetrofitError error) {
                SessionManager.getInstance(RegistrationIntentService.this).setActive(false);
                Log.e("RegIntentService", "Error registering GCM token to server");
            }
        });
    }

    private static final String[] defaultTopics = {
            "global"
    };

    private void subscribeGlobalTopic() {
        for (String topic : defaultTopics) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // The listener runs after the task completes, on the main thread because no executor
            // is given, and possibly after onHandleWork has returned. The catch sees only
            // exceptions thrown while starting the request; task failures are handled inside the
            // listener instead.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("RegIntentService", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            String token = task.getResult();

                            Log.i("RegIntentService", "FCM registration token received");

                            // An empty token skips both server registration and the topic
                            // subscription.
                            if (!token.isEmpty()) {
                                registerTokenWithServer(token);
                                subscribeGlobalTopic();
                            }
                        }
                    });
        }
        catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            SessionManager.getInstance(this).setActive(false);
        }

    }
}
