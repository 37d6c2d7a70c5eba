/*
 * Tests that GPS fixes reach the backend and the screens, and that the tracking interval follows
 * the company's frequency setting. online() saves a frequency, opens the dashboard and waits until
 * the shadow location manager holds a GPS request at that interval in milliseconds. moveTo()
 * injects a fix and returns the single gps record it produced. The last test drives the service's
 * unbind and rebind calls to check when it runs in the foreground.
 */
package com.garnelor.kumpooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;
import app.util.DateFormats;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import support.MainScreen;

public class LocationUpdatesServiceTest extends MainScreen {

    private long tracking() {
        List<android.location.LocationRequest> requests = shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER);
        // Returns 0 when no GPS request is registered, so waits stay false until tracking starts.
        return requests.isEmpty() ? 0 : requests.get(0).getIntervalMillis();
    }

    /** An Online amir on his dashboard, tracked by the service. */
    private SessionManager online(int seconds) {
        SessionManager session = driver("amir@driver.example", "WXY 1234", "Online");
        // The frequency is saved before open() so tracking starts with it; 60 s becomes a 60_000
        // ms request.
        session.getCompanyInfo().OfflineGpsFrequencyInSeconds = seconds;
        SessionManager.save(app);
        at(3.1296, 101.679);
        open();
        waitUntil(() -> tracking() == seconds * 1000L);
        return session;
    }

    private JsonObject moveTo(Location fix) {
        // Counting records before the fix lets the wait spot exactly one new record and fetch it
        // by index, whatever was stored earlier.
        int sent = backend.stored("gps").size();
        shadowOf(locationManager()).simulateLocation(fix);
        waitUntil(() -> backend.stored("gps").size() == sent + 1);
        // Idling after the record arrives lets the screens update before the caller reads them.
        idle();
        return backend.stored("gps").get(sent);
    }

    @Test
    public void eachFixGoesToTheFleetAndItsTimeToTheScreens() {
        online(60);
        Location fix = fix(3.14, 101.69);
        fix.setSpeed(10f);
        JsonObject sent = moveTo(fix);
        assertEquals(3.14, sent.get("Latitude").getAsDouble(), 1e-9);
        // A speed of 10 m/s is sent as 36 km/h (10 × 3.6).
        assertEquals(36, sent.get("SpeedInKM").getAsInt());
        assertEquals("Online", sent.get("DriverStatus").getAsString());
        assertEquals("WXY 1234", sent.get("VehicleID").getAsString());
        Date time = new Date(fix.getTime());
        // The fix's time becomes the session's last date and is shown in two formats, on the
        // dashboard and in the drawer.
        assertEquals(time, SessionManager.getInstance(app).getLastDate());
        assertEquals("GPS: " + DateFormats.gpsTimeFormat.format(time), text(view(ViewIds.jobDashboardRoot).findViewById(ViewIds.gpsTime)));
        assertEquals("GPS: " + DateFormats.timeFormat.format(time), text(drawer(ViewIds.gpsTimestampText)));
    }

    @Test
    public void aFrequencyTheFleetChangedIsAppliedFromTheNextFix() {
        SessionManager session = online(30);
        moveTo(fix(3.14, 101.69));
        // After the first fix the company info carries 60 s, yet the request stays at 30 s.
        waitUntil(() -> session.getCompanyInfo().OfflineGpsFrequencyInSeconds == 60);
        assertEquals(30_000, tracking());
        // Advancing the main looper by one 30 s interval before the next fix lets the new
        // frequency be applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        moveTo(fix(3.15, 101.70));
        assertEquals(60_000, tracking());
    }

    @Test
    public void whenTheAppIsLeftTheServiceGoesForegroundWhileTracking() {
        driver("amir@driver.example", "WXY 1234", "Offline");
        at(3.1296, 101.679);
        open();
        // Unbinding while Offline puts no notification in the foreground.
        gps.onUnbind(new Intent());
        assertNull(shadowOf(gps).getLastForegroundNotification());

        gps.onRebind(new Intent());
        toggleStatus();
        controller.pause().stop();
        gps.onUnbind(new Intent());
        // After switching to Online and stopping the activity, unbinding brings the service to the
        // foreground with an "Online" notification. Rebinding stops the foreground state.
        assertEquals(123456789, shadowOf(gps).getLastForegroundNotificationId());
        assertEquals("Online", shadowOf(shadowOf(gps).getLastForegroundNotification()).getContentText());
        gps.onRebind(new Intent());
        assertTrue(shadowOf(gps).isForegroundStopped());
    }
}
