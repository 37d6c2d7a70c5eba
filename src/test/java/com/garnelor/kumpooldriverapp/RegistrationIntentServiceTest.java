/*
 * Checks that the push token is registered with the server after login, and after a new token only
 * while a driver is logged in. runRegistration expects exactly one pending job for
 * RegistrationIntentService, cancels it and runs onHandleWork directly. The @Before step clears
 * JobIntentService's static enqueuer map so that work lands on this test's scheduler.
 */
package com.garnelor.kumpooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;


import com.google.gson.JsonObject;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import support.MainScreen;

public class RegistrationIntentServiceTest extends MainScreen {

    /** JobIntentService keeps the job scheduler of the first app that enqueued work: this test's gets it. */
    @Before
    public void noEarlierScheduler() throws ReflectiveOperationException {
        // sClassWorkEnqueuer is a private static map, so it is reached by reflection and cleared
        // before each test.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The registration work MainActivity or a new token asked for, as the job scheduler runs it. */
    private void runRegistration() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Exactly one job is expected. Cancelling it before running keeps it from being counted by
        // the next call.
        assertEquals(1, jobs.size());
        assertEquals(RegistrationIntentService.class.getName(), jobs.get(0).getService().getClassName());
        scheduler.cancelAll();
        // A new service instance runs the work synchronously on the test thread.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleWork(new Intent());
    }

    private String token() {
        // Returns null when no token has been stored.
        return app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE).getString("token", null);
    }

    @Test
    public void afterLoginTheTokenIsRegisteredWithTheServer() {
        driver("amir@driver.example", "WXY 1234", "Offline");
        // The LOGIN extra is what makes the app schedule registration.
        open(new Intent().putExtra("LOGIN", true));
        runRegistration();
        waitUntil(() -> backend.stored("devices").size() == 1);
        JsonObject device = backend.stored("devices").get(0);
        // The device record carries the logged-in driver's id and the stored token. The global
        // topic is recorded as subscribed.
        assertEquals(1001, device.get("manjalinkId").getAsInt());
        assertEquals(token(), device.get("regToken").getAsString());
        assertTrue(app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE).getStringSet("topics", null).contains("global"));
    }

    @Test
    public void aNewTokenIsRegisteredOnlyWhileLoggedIn() throws Exception {
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("t1");
        runRegistration();
        // With no one logged in, the work runs but must send nothing. The sleep and idles give a
        // stray request time to arrive before the count is checked.
        idle();
        Thread.sleep(300);
        idle();
        assertEquals(0, backend.stored("devices").size());

        driver("lim@driver.example", "PJD 2233", "Offline");
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("t2");
        runRegistration();
        waitUntil(() -> backend.stored("devices").size() == 1);
        // Once a driver is logged in, the new token is registered under that driver's id, 1002.
        assertEquals(1002, backend.stored("devices").get(0).get("manjalinkId").getAsInt());
    }
}
