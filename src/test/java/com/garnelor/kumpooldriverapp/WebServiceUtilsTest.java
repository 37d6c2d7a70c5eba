/*
 * Sends one assigned-jobs-count request through the Retrofit API from WebServiceUtils, then checks
 * the reply code and the Authorization header that the fake backend recorded.
 */
package com.garnelor.kumpooldriverapp;

import static org.junit.Assert.assertEquals;

import com.garnelor.kumpooldriverapp.model.JobScheduleCountResponse;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import support.AppTest;

public class WebServiceUtilsTest extends AppTest {

    @Test
    public void callsGoToTheApiBaseHostWithTheKeyFromTheNativeLibrary() {
        // Zero means no reply yet. Success stores the reply's code and failure stores -1, so the
        // wait below ends either way and the assertion tells the two apart.
        AtomicInteger code = new AtomicInteger();
        WebServiceUtils.getTssApi(app).getAssignedJobsCount(1001, new Callback<JobScheduleCountResponse>() {
            @Override
            public void success(JobScheduleCountResponse reply, Response response) {
                code.set(reply.getReturnCode());
            }

            @Override
            public void failure(RetrofitError error) {
                code.set(-1);
            }
        });
        waitUntil(() -> code.get() != 0);
        assertEquals(200, code.get());
        assertEquals("tss-test-key", backend.lastHeader("Authorization"));
    }
}
