/*
 * Robolectric tests open the main screen through MainScreen's helpers and check the navigation
 * drawer against a fake backend. driver sets up a signed-in driver with a vehicle plate and
 * status, open starts the screen, drawer finds a view in the drawer, and screen checks which
 * fragment is showing. The tests cover the header's driver details and each item's destination,
 * the smaller menu of a ride-only driver, changing the profile photo, logging out, including
 * refusing to log out while the backend is down, and unlinking the mobile number.
 */
package com.garnelor.kumpooldriverapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;
import app.ui.fragments.DriverProfileFragment;
import app.ui.fragments.JobFragment;
import app.ui.fragments.JobHistoryFragment;
import app.ui.fragments.JobTabsFragment;
import app.ui.fragments.PayoutHistoryFragment;
import app.ui.fragments.PayslipListFragment;
import app.ui.fragments.ScheduleListFragment;
import app.ui.fragments.VehicleListFragment;

import backend.Backend;

import com.garnelor.kumpooldriverapp.activity.LaunchActivity;
import com.garnelor.kumpooldriverapp.activity.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import support.MainScreen;

public class NavigationDrawerFragmentTest extends MainScreen {

    private static final String AMIR = "amir@driver.example";

    /**
     * Idling after the click lets the drawer's response finish before the caller checks fragments
     * or started activities.
     */
    private void tap(int id) {
        drawer(id).performClick();
        idle();
    }

    /**
     * Only for items that open a web page: fails unless the next started activity is the web-view
     * screen, and returns its URL extra.
     */
    private String page(int item) {
        tap(item);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("URL");
    }

    @Test
    public void headerShowsTheDriverAndEachItemOpensItsScreen() throws Exception {
        ((JsonObject) backend.seeded(AMIR, "Login")).getAsJsonObject("Info").addProperty("EVPImage", backend.baseUrl() + "/files/evp.jpg");
        // The EVP image address is added to the seeded login response, so the EVP button has an
        // image to show.
        driver(AMIR, "WXY 1234", "Offline");
        open();
        assertEquals("Amir Hassan", text(drawer(ViewIds.driverNameText)));
        assertEquals("+60 123456789", text(drawer(ViewIds.phoneNumberText)));
        assertEquals("WXY 1234", text(drawer(ViewIds.vehicleIdText)));
        assertEquals("Proton, Saga", text(drawer(ViewIds.vehicleModelText)));
        // The job count and the rating arrive asynchronously, so both are waited for instead of
        // read at once.
        waitUntil(() -> text(drawer(ViewIds.pendingCountView)).equals("Jobs (3)"));
        waitUntil(() -> text(drawer(ViewIds.statusText)).equals("4.5"));
        assertEquals("S-01", text(drawer(ViewIds.evpSubNoText)));
        tap(ViewIds.evpImageButton);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("DisplayImageDialog"));

        tap(ViewIds.pendingCountView);
        screen(JobTabsFragment.class);
        tap(ViewIds.itemTwo);
        screen(JobHistoryFragment.class);
        tap(ViewIds.itemEight);
        screen(ScheduleListFragment.class);
        tap(ViewIds.itemNine);
        screen(PayslipListFragment.class);
        tap(ViewIds.itemTen);
        screen(DriverProfileFragment.class);
        tap(ViewIds.vehicleItem);
        screen(VehicleListFragment.class);
        // Home loses its selected state once another item has been chosen.
        assertFalse(drawer(ViewIds.homeItem).isSelected());
        tap(ViewIds.homeItem);
        screen(JobFragment.class);

        // Emoney, training kit and privacy policy open as web pages; feedback starts a mailto
        // intent with a fixed subject.
        assertEquals("https://emoney.example/transactions", page(ViewIds.itemSeven));
        assertEquals("https://guide.example/doc/driver_training_kit.html", page(ViewIds.itemEleven));
        assertEquals("https://www.driverapp.example/privacy-policy/", page(ViewIds.itemTwelve));
        tap(ViewIds.itemThirteen);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:support@garnelor.example", mail.getDataString());
        assertEquals("Driver App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aRideOnlyDriverHasPayoutsAndNoJobCountEmoneyOrEvp() {
        driver("lim@driver.example", "PJD 2233", "Offline");
        open();
        // This driver's drawer hides the job count, the emoney item and the EVP section, and item
        // two opens payout history instead of job history.
        assertEquals(View.GONE, drawer(ViewIds.pendingCountView).getVisibility());
        assertEquals(View.GONE, drawer(ViewIds.itemSeven).getVisibility());
        assertEquals(View.GONE, drawer(ViewIds.evpContainer).getVisibility());
        tap(ViewIds.itemTwo);
        screen(PayoutHistoryFragment.class);
    }

    @Test
    public void theProfilePictureIsChangedWithAPhoto() {
        driver(AMIR, "WXY 1234", "Offline");
        open();
        tap(ViewIds.profileImage);
        // Tapping the profile picture opens a chooser for a result; the test answers it with an 8
        // by 8 bitmap in the "data" extra.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        // After upload, the session's picture must equal the value the backend saved, and both the
        // drawer and the job dashboard must show an image.
        waitUntil(() -> SessionManager.getInstance(app).getMemberInfo().getProfilePicture() != null);
        assertEquals(backend.driver(AMIR).getAsJsonObject("Info").get("ProfilePicture").getAsString(),
                SessionManager.getInstance(app).getMemberInfo().getProfilePicture());
        waitUntil(() -> ((ImageView) drawer(ViewIds.profileImage)).getDrawable() != null
                && ((ImageView) view(ViewIds.jobDashboardRoot).findViewById(ViewIds.profileImage)).getDrawable() != null);
        // No loading indicator may be left on once the upload finishes.
        assertFalse(busy());
    }

    @Test
    public void logoutGoesOfflineFirstAndIsRefusedWhileThatFails() throws Exception {
        driver(AMIR, "WXY 1234", "Online");
        at(3.1296, 101.679);
        open();
        // With the backend stopped, logout shows the error dialog tagged logoutError and the
        // driver stays signed in.
        backend.stop();
        tap(ViewIds.logoutItem);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("logoutError") != null);
        assertEquals("Unable to log out. Please try again later.", dialogText(android.R.id.message));
        assertTrue(SessionManager.getInstance(app).isLoggedIn());

        // The restarted backend is put back in the field so that the later checks read the new
        // one.
        backend = Backend.start();
        tap(ViewIds.logoutItem);
        Intent launch = nextStarted(main);
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so logging out clears the back stack instead of
        // leaving the main screen under the launch screen.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        // Exactly one GPS record reaches the backend, and its status is Offline.
        waitUntil(() -> backend.stored("gps").size() == 1);
        assertEquals("Offline", backend.stored("gps").get(0).get("DriverStatus").getAsString());
    }

    @Test
    public void unlinkingTheMobileForgetsTheVerifiedNumberAndLogsOut() {
        // No vehicle here; setup leaves the number marked verified, which the check after
        // cancelling relies on.
        driver(AMIR, null, "Offline");
        open();
        settle();
        tap(ViewIds.unlinkView);
        assertEquals("ARE YOU SURE YOU WANT TO UNLINK MOBILE?", text(dialogWith(ViewIds.dialogMessageText).findViewById(ViewIds.dialogMessageText)));
        dialogWith(ViewIds.dialogCancelButton).findViewById(ViewIds.dialogCancelButton).performClick();
        // Cancel changes nothing.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("phoneVerified", false));

        tap(ViewIds.unlinkView);
        dialogWith(ViewIds.dialogConfirmButton).findViewById(ViewIds.dialogConfirmButton).performClick();
        // Reading with a default of true proves phoneVerified is stored as false rather than
        // removed, while phoneNumber is removed entirely.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("phoneVerified", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("phoneNumber"));
        assertEquals(LaunchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
    }
}
