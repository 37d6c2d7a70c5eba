/*
 * Drives the main screen's online switch against the fake backend and Robolectric's location and
 * notification shadows. Each test seeds a driver with a vehicle and a status, sets the device
 * location with at(), opens the screen and toggles the switch. Results are read from the switch,
 * the status text, the session, the backend's driver record, the stored GPS posts and the
 * registered GPS requests. Going online starts periodic GPS tracking, and going offline removes
 * it.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;

import support.MainScreen;

public class MainActivityTest extends MainScreen {

    /**
     * Returns the newest stored GPS post. Call it only after at least one post exists, since an
     * empty list makes get(-1) throw.
     */
    private JsonObject lastGps() {
        List<JsonObject> gps = backend.stored("gps");
        return gps.get(gps.size() - 1);
    }

    /**
     * Returns the warning text only while the view is visible and null otherwise, so tests can
     * assert that no warning is shown.
     */
    private String warning() {
        View warning = main.findViewById(ViewIds.statusWarning);
        return warning.getVisibility() == View.VISIBLE ? text(warning) : null;
    }

    /** The scheduled-jobs question asked when the switch is turned off. */
    private Dialog alert() {
        // For an Online driver with scheduled jobs, clicking the switch must raise this question
        // instead of going offline at once.
        main.onlineSwitch.performClick();
        Dialog alert = dialogWith(ViewIds.alertText);
        assertEquals(app.getString(StringRes.scheduledJobsAlert), text(alert.findViewById(ViewIds.alertText)));
        return alert;
    }

    @Test
    public void goingOnlineSendsTheStatusAndAFixStartsTrackingAndNotifies() {
        driver("amir@driver.example", "WXY 1234", "Offline");
        at(3.1296, 101.679);
        open();
        assertEquals("Offline", text(main.statusText));

        toggleStatus();
        assertTrue(main.onlineSwitch.isChecked());
        assertEquals("Online", text(main.statusText));
        assertEquals("Online", SessionManager.getInstance(app).getDriverStatus());
        assertEquals("Online", backend.driver("amir@driver.example").get("DriverStatus").getAsString());
        waitUntil(() -> !backend.stored("gps").isEmpty());
        assertEquals("Online", lastGps().get("DriverStatus").getAsString());
        assertEquals("WXY 1234", lastGps().get("VehicleID").getAsString());
        assertEquals(3.1296, lastGps().get("Latitude").getAsDouble(), 1e-9);
        // Tracked every OfflineGpsFrequencyInSeconds (60 s in amir's branch), and told in a notification.
        assertEquals(60_000, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current status also appears as the content text of notification id 1001.
        assertEquals("Online", shadowOf(shadowOf(notifications).getNotification(1001)).getContentText());
    }

    @Test
    public void goingOfflineWithScheduledJobsAsksFirstThenReleasesThem() {
        driver("amir@driver.example", "WXY 1234", "Online");
        at(3.1296, 101.679);
        open();
        // Opening the screen as Online starts tracking, so the test waits for the GPS request
        // before trying to go offline.
        waitUntil(() -> !shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Cancelling must leave everything as it was: the switch on and enabled, and job 5001
        // still ASSIGNED.
        alert().findViewById(ViewIds.cancelButton).performClick();
        assertTrue(main.onlineSwitch.isChecked());
        assertTrue(main.onlineSwitch.isEnabled());
        assertEquals("ASSIGNED", backend.jobStatus(5001));

        // Confirming must release jobs 5001 and 5003 to BROADCASTED, set Offline on screen, in the
        // session and on the backend, post a final Offline GPS update and stop tracking.
        alert().findViewById(ViewIds.okButton).performClick();
        waitUntil(() -> "BROADCASTED".equals(backend.jobStatus(5001)));
        assertFalse(main.onlineSwitch.isChecked());
        assertEquals("Offline", text(main.statusText));
        assertEquals("Offline", SessionManager.getInstance(app).getDriverStatus());
        assertEquals("Offline", backend.driver("amir@driver.example").get("DriverStatus").getAsString());
        assertEquals("BROADCASTED", backend.jobStatus(5003));
        waitUntil(() -> "Offline".equals(lastGps().get("DriverStatus").getAsString()));
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aRideOnlyDriverGoesOnlineOnlyNearAStop() {
        driver("lim@driver.example", "PJD 2233", "Offline");
        at(3.1296, 101.679);
        open();
        toggleStatus();
        assertFalse(main.onlineSwitch.isChecked());
        // Far from every stop the switch stays off and the warning names the nearest stop. The
        // warning is passed as the assertion message so a failure shows the actual text.
        assertTrue(warning(), warning().startsWith("Please go near to a stop to go online. Nearest stop: Precinct 9 Hall "));
        assertEquals("Offline", backend.driver("lim@driver.example").get("DriverStatus").getAsString());

        // These coordinates are close enough to a stop, so the same toggle now succeeds, and this
        // account is tracked every 30 seconds.
        at(2.9306, 101.6696);
        toggleStatus();
        assertTrue(main.onlineSwitch.isChecked());
        assertEquals(null, warning());
        assertEquals("Online", backend.driver("lim@driver.example").get("DriverStatus").getAsString());
        assertEquals(30_000, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void statusChangesThatFailLeaveTheSwitchAsItWas() {
        // No fix: nothing is sent.
        driver("lim@driver.example", null, "Offline");
        open();
        toggleStatus();
        assertFalse(main.onlineSwitch.isChecked());
        assertEquals("No gps. Unable to change status to online. Please try again later.", warning());

        // The fleet refuses a driver whose vehicle it does not know.
        at(2.9306, 101.6696);
        // This driver was seeded with no vehicle, so the backend refuses the change and both the
        // screen and the session stay Offline.
        toggleStatus();
        assertFalse(main.onlineSwitch.isChecked());
        assertEquals("Offline", text(main.statusText));
        assertEquals("Offline", SessionManager.getInstance(app).getDriverStatus());

        // Going offline with the server out of reach keeps the driver Online.
        SessionManager.getInstance(app).setDriverStatus("Online");
        // The session is forced to Online and the fragment refreshed, so the switch matches the
        // session before the backend is stopped.
        main.refreshFragmentStatus();
        backend.stop();
        // With the backend stopped the offline request fails, and the switch, the text and the
        // session must all remain Online.
        toggleStatus();
        assertTrue(main.onlineSwitch.isChecked());
        assertEquals("Online", text(main.statusText));
        assertEquals("Online", SessionManager.getInstance(app).getDriverStatus());
    }
}
