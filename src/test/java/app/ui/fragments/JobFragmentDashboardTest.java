/*
 * Exercises the home dashboard, which is JobFragment with no job open, for ride-only and job-mode
 * drivers against the test backend. Each test seeds a driver with a vehicle and an online status
 * and opens the main screen. It waits for one loaded value before asserting tiles, earnings,
 * counts and the status flipper. Later steps change backend data, simulated GPS fixes or the
 * clock, then refresh or navigate away and back, checking the new figures and the screens each
 * card leads to.
 */
package app.ui.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;

import support.MainScreen;

/** The home dashboard: JobFragment without a job. */
public class JobFragmentDashboardTest extends MainScreen {

    private static final String LIM = "lim@driver.example", AMIR = "amir@driver.example";

    /**
     * Every tile uses the same subtitle child id, so the lookup is scoped to the tile's own view.
     */
    private String tile(int id) {
        return text(view(id).findViewById(ViewIds.subtitle));
    }

    private String earnings(int id) {
        return text(view(id).findViewById(ViewIds.earnings));
    }

    /** A view of the job-mode dashboard (the ride-only one comes first in the layout). */
    private View job(int id) {
        // Without this scope, findViewById would return the first match, the ride-only copy.
        return view(ViewIds.jobDashboardRoot).findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    @Test
    public void rideOnlyFiguresOfTodayAreShownRefreshedAndLeadToPayouts() {
        // The range is set to Today with no explicit bounds; the dashboard must then store today's
        // date as both start and end.
        driver(LIM, "PJD 2233", "Online").setDateRange("Today", null, null);
        open();
        // The last-updated label is used as the signal that the figures have arrived.
        waitUntil(() -> !text(view(ViewIds.lastUpdated)).isEmpty());
        String today = LocalDate.now().toString();
        assertEquals(today, SessionManager.getInstance(app).getStartDate());
        assertEquals(today, SessionManager.getInstance(app).getEndDate());
        // Lim's day so far: an hour online and one cash ride rated 5, reached on time at its pick-up and late at its drop-off.
        assertEquals("1", tile(ViewIds.jobsDashboard));
        assertEquals("5.0", tile(ViewIds.ratingDashboard));
        assertEquals("5.0", text(view(ViewIds.ratingValue)));
        assertEquals("1.0 Hrs", tile(ViewIds.hourlyOnlineDashboard));
        assertEquals("0.0 KM", tile(ViewIds.kmDashboard));
        assertEquals("50% (1)", tile(ViewIds.goodStopsDashboard));
        assertEquals("0", tile(ViewIds.missedJobsDashboard));
        assertEquals("0% (0)", tile(ViewIds.cancelledJobsDashboard));
        assertEquals("+ 8.00", earnings(ViewIds.hourlyOnlineDashboard));
        assertEquals("+ 12.00", earnings(ViewIds.ratingDashboard));
        assertEquals("MYR 21.00", text(view(ViewIds.totalEarnings)));
        assertEquals("MYR 4.00", text(view(ViewIds.emoneyToday)));
        assertEquals("PUTRAJAYA WEST", text(view(ViewIds.zoneName)));
        assertEquals("Lim Wei Ming", text(view(ViewIds.driverName)));
        assertEquals("PJD 2233", text(view(ViewIds.vehicleNumber)));

        // Another cash ride today, and the van tracked 0.1 degree north: the refresh icon fetches the figures again.
        backend.putJob(6001, 6003, "{\"Charge\": 6.0}");
        // Fixes are simulated only after a GPS request is registered, otherwise no listener would
        // receive them.
        waitUntil(() -> !shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(locationManager()).simulateLocation(fix(2.93, 101.67));
        // Advancing the looper by 30 seconds spaces the two fixes apart, and the wait below checks
        // that both were stored.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // A 0.1 degree move in latitude is about 11.1 km (0.1 × 111.2 km per degree), the distance
        // the KM tile must show after the refresh.
        shadowOf(locationManager()).simulateLocation(fix(3.03, 101.67));
        waitUntil(() -> backend.stored("gps").size() == 2);
        tap(ViewIds.refreshIcon);
        // E-money goes from MYR 4.00 to MYR 10.00, which is the 6.0 charge of the new cash ride
        // added.
        waitUntil(() -> text(view(ViewIds.emoneyToday)).equals("MYR 10.00"));
        assertEquals("2", tile(ViewIds.jobsDashboard));
        assertEquals("11.1 KM", tile(ViewIds.kmDashboard));
        assertEquals("+ 3.34", earnings(ViewIds.kmDashboard));
        assertEquals("50% (2)", tile(ViewIds.goodStopsDashboard));

        tap(ViewIds.earningsLayout);
        screen(PayoutHistoryFragment.class);
    }

    @Test
    public void theNextJobCardAcceptsTheNewJobsThenGoesToTheNextStop() {
        driver(LIM, "PJD 2233", "Online");
        at(2.9306, 101.6696);
        open();
        // Waiting on the detail text ensures the next-job card has loaded before its action label
        // and flipper child are checked.
        waitUntil(() -> text(view(ViewIds.nextJobDetail)).equals("New job received"));
        assertEquals("ACCEPT JOB", text(view(ViewIds.nextJobAction)));
        assertEquals(1, ((ViewFlipper) view(ViewIds.statusFlipper)).getDisplayedChild());
        // The tap both accepts job 7004 on the backend and opens the next stop screen.
        tap(ViewIds.nextJobCard);
        screen(NextStopFragment.class);
        assertEquals("ACCEPTED", backend.jobStatus(7004));

        // Back returns to the dashboard, where the accepted job now turns the card into a
        // go-to-next-stop action.
        main.onBackPressed();
        screen(JobFragment.class);
        waitUntil(() -> text(view(ViewIds.goTo)).equals("GO TO"));
        assertEquals("Putrajaya Sentral", text(view(ViewIds.nextJobDetail)));
        assertEquals("GO TO NEXT STOP", text(view(ViewIds.nextJobAction)));
        tap(ViewIds.nextJobCard);
        screen(NextStopFragment.class);
    }

    @Test
    public void jobModeShowsCountsTheLastBroadcastFiguresAndBalance() {
        driver(AMIR, "WXY 1234", "Online");
        open();
        // The balance and the broadcast count load separately, so the wait covers both; the jobs
        // count has its own wait further down.
        waitUntil(() -> text(view(ViewIds.emoneyBalance)).equals("RM 152.40") && text(view(ViewIds.broadcastCount)).equals("2"));
        assertEquals("3", text(view(ViewIds.assignedCount)));
        assertEquals("Assigned jobs", text(view(ViewIds.assignedLabel)));
        assertEquals("Broadcasted jobs", text(view(ViewIds.broadcastJobs)));
        assertEquals(0, ((ViewFlipper) job(ViewIds.statusFlipper)).getDisplayedChild());
        assertEquals("Jalan Damansara, 50490 Kuala Lumpur", text(view(ViewIds.address)).replace("\n", " "));
        assertEquals("RM 22.00", text(view(ViewIds.charge)));
        waitUntil(() -> text(view(ViewIds.jobsCount)).equals("2"));
        assertEquals("jobs", text(view(ViewIds.jobsLabel)));
        assertEquals("Commission today: 16.00", text(view(ViewIds.commissionToday)));

        // Each card is tapped in turn, with back pressed after each, to check the screen it opens
        // and that the dashboard returns.
        job(ViewIds.nextStopCard).performClick();
        screen(JobListFragment.class);
        main.onBackPressed();
        screen(JobFragment.class);
        tap(ViewIds.jobsView);
        screen(JobTabsFragment.class);
        main.onBackPressed();
        screen(JobFragment.class);
        tap(ViewIds.viewAllJobs);
        screen(JobHistoryFragment.class);
        main.onBackPressed();

        screen(JobFragment.class);
        tap(ViewIds.profileCameraIcon);
        assertEquals(234, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void expiringDocumentsAreToldOncePerShift() throws InterruptedException {
        driver(AMIR, "WXY 1234", "Offline");
        open();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("checkDocumentExpiry") != null);
        // The expected date is 20 days from today in ISO form.
        String psv = LocalDate.now().plusDays(20).toString();
        assertEquals("Please renew your PSV licence (" + psv + ").", dialogText(android.R.id.message));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("checkDocumentExpiry")).dismiss();
        // Offline, the job card says so.
        assertEquals(2, ((ViewFlipper) job(ViewIds.statusFlipper)).getDisplayedChild());

        drawer(ViewIds.itemTen).performClick();
        screen(DriverProfileFragment.class);
        main.onBackPressed();
        screen(JobFragment.class);
        // After coming back from the profile, the short sleep and idle give any second expiry
        // check time to show its dialog before asserting that none exists.
        waitUntil(() -> !text(view(ViewIds.assignedCount)).isEmpty());
        Thread.sleep(200);
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("checkDocumentExpiry"));
        assertTrue(SessionManager.getInstance(app).isShiftStarted());
    }

    @Test
    public void aRideWithoutRatingLeavesTheRestOfTheDashboardShowing() {
        // A rating of 0 is shown as a dash in both the tile and the drawer status, while the other
        // tiles still load.
        backend.putJob(6001, 6001, "{\"Rating\": 0}");
        driver(LIM, "PJD 2233", "Offline");
        open();
        waitUntil(() -> !text(view(ViewIds.lastUpdated)).isEmpty());
        assertEquals("-", tile(ViewIds.ratingDashboard));
        assertEquals("-", text(drawer(ViewIds.statusText)));
        assertEquals("1", tile(ViewIds.jobsDashboard));
        assertEquals(View.VISIBLE, view(ViewIds.earningsLayout).getVisibility());
    }
}
