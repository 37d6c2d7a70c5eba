/*
 * Checks the zone list opened from the dashboard: marking the session's zone, changing zone
 * through the backend, a refused change, and a branch with no zones. Each test builds a
 * MainActivity from a saved session. openZones then taps the dashboard's zone and keeps the list's
 * RecyclerView in zones, which row() reads. Rows exist only after layout, so row() lays the
 * activity out before every lookup.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.LoginResponse;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class ZoneListFragmentTest extends AppTest {
    private static final String LIM = "lim@driver.example";
    private MainActivity a;
    private RecyclerView zones;

    /** The session a login left while the driver's branch was this one. */
    private void loggedInWithBranch(String branch) {
        // Starts from the backend's login record for the driver and changes only its branch, so
        // the rest of the session matches a normal login.
        JsonObject login = backend.driver(LIM);
        login.getAsJsonObject("Company").addProperty("BranchId", branch);
        // The date pattern is given so the record's timestamp fields parse into LoginResponse.
        SessionManager.getInstance(app).applyLogin(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                .fromJson(login, LoginResponse.class));
        // Saving persists the session, so the MainActivity built next loads this branch.
        SessionManager.save(app);
    }

    /** The dashboard's zone, tapped. */
    private void openZones() {
        waitUntil(() -> a.getCurrentFragment() instanceof JobFragment);
        layout(a);
        a.findViewById(ViewIds.editZone).performClick();
        // Running pending transactions makes the zone screen's views exist before the RecyclerView
        // is looked up.
        a.getSupportFragmentManager().executePendingTransactions();
        layout(a);
        zones = a.findViewById(ViewIds.recyclerView);
    }

    private View row(int position, int id) {
        layout(a);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out,
        // hence the layout call first.
        return zones.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void zonesOpenFromTheDashboardAndTheChosenOneIsKeptInTheSession() throws Exception {
        loggedIn(LIM);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        openZones();
        waitUntil(() -> zones.getAdapter().getItemCount() == 2);
        assertEquals("PUTRAJAYA WEST", ((TextView) row(0, ViewIds.title_text)).getText().toString());
        // The session's zone, 201, is the first row and the only one marked.
        assertEquals(View.VISIBLE, row(0, ViewIds.selected_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(1, ViewIds.selected_icon).getVisibility());

        row(1, ViewIds.zone_row).performClick();
        // The wait is on the session's zone id. The progress view then being GONE shows the
        // request has ended.
        waitUntil(() -> "202".equals(SessionManager.getInstance(app).getZoneId()));
        assertEquals(View.GONE, a.findViewById(ViewIds.progressView).getVisibility());
        assertEquals("202", backend.driver(LIM).getAsJsonObject("Company").get("ZoneId").getAsString());
        // Reloading from storage and still reading 202 shows the change was saved, not only held
        // in memory.
        SessionManager.load(app);
        assertEquals("202", SessionManager.getInstance(app).getZoneId());
        // After the change, the reloaded session reports that changing the first stop is not
        // allowed.
        assertEquals(false, SessionManager.getInstance(app).isFirstStopChangeAllowed());
        assertEquals(View.INVISIBLE, row(0, ViewIds.selected_icon).getVisibility());
        assertEquals(View.VISIBLE, row(1, ViewIds.selected_icon).getVisibility());

        pullToRefresh(a.findViewById(ViewIds.zoneRefreshLayout));
        layout(a);
        // A pull empties the list at once, with no child views, before the two zones load again.
        assertEquals(0, zones.getChildCount());
        waitUntil(() -> zones.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aRefusedChangeShowsTheReasonAndABranchWithoutZonesTheFooter() {
        // In branch 11 the backend refuses zone 101.
        loggedInWithBranch("11");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        openZones();
        waitUntil(() -> zones.getAdapter().getItemCount() == 2);
        assertEquals("BANGSAR", ((TextView) row(0, ViewIds.title_text)).getText().toString());
        row(0, ViewIds.zone_row).performClick();
        // The refusal appears as a dialog fragment tagged driverzoneupdateerror. Its message joins
        // fixed text with the backend's reason, and the session keeps zone 201.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("driverzoneupdateerror") != null);
        assertEquals("Unable to update driver zone.\n\nReason: Zone 101 is not in your branch.", dialogText(android.R.id.message));
        assertEquals("201", SessionManager.getInstance(app).getZoneId());

        // Branch 13 has no zones. The adapter then holds one footer row reading "No zones" instead
        // of being empty.
        loggedInWithBranch("13");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        openZones();
        waitUntil(() -> zones.getAdapter().getItemCount() == 1);
        layout(a);
        assertEquals(1, zones.getChildCount());
        assertEquals("No zones", ((TextView) row(0, ViewIds.empty_text)).getText().toString());
    }
}
