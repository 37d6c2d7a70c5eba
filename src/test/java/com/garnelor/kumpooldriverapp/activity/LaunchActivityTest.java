/*
 * Checks where the launcher routes on start. It goes to phone verification while the
 * "phoneVerified" preference is unset, to login once that preference is true, and to main for a
 * logged-in driver, forwarding the intent's extras. The helper asserts that the launcher finishes
 * itself and returns the activity it started.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import app.driver.ui.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class LaunchActivityTest extends AppTest {

    private Intent launch(Intent intent) {
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        assertTrue(launcher.isFinishing());
        return nextStarted(launcher);
    }

    @Test
    public void newDeviceVerifiesThePhoneFirstThenLogsIn() {
        assertEquals(VerifyPhoneNumberActivity.class.getName(), launch(new Intent()).getComponent().getClassName());

        // Setting the flag directly in default shared preferences is enough to switch the route
        // from verification to login.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("phoneVerified", true).apply();
        assertEquals(LoginActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
    }

    @Test
    public void loggedInDriverGoesToMainWithItsExtrasAndChoosesAmongSeveralVehicles() {
        loggedIn("amir@driver.example");
        Intent main = launch(new Intent().putExtra("jobId", "7001"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("CHOOSE_VEHICLE", false));
        assertEquals("7001", main.getStringExtra("jobId"));

        // The session is cleared before the second login so only that account's state is present.
        // Its launch must carry no CHOOSE_VEHICLE extra at all.
        SessionManager.clear(app);
        loggedIn("lim@driver.example");
        assertFalse(launch(new Intent()).hasExtra("CHOOSE_VEHICLE"));
    }
}
