/*
 * Drives the stop-points screen of a ride through the real activity and checks its counts, headers
 * and pick-up list. openPoints walks from the next-stop screen to the remaining-stops list and
 * opens one row. Each test then changes the fake backend under the open screen, by cancelling jobs
 * elsewhere or confirming pick-ups, and waits for the screen to catch up. Any assertion after such
 * a change must therefore sit behind waitUntil rather than read the view at once. The helpers
 * openNextStop, row, text, waitUntil, idle and backend are inherited from RideTest.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StopPointsFragmentTest extends RideTest {

    /** Next stop, its remaining-stops bar, then the stop in this row. */
    StopPointsFragment openPoints(int position) {
        // Tapping the next-stop screen's bottom bar is the way to reach the remaining-stops list.
        openNextStop().bottomBar.performClick();
        // The list is filled asynchronously, so the wait also checks hasData. Without it, row()
        // below could read an empty RecyclerView.
        waitUntil(() -> main.getCurrentFragment() instanceof RemainingStopsFragment && ((RemainingStopsFragment) main.getCurrentFragment()).hasData);
        // position is an adapter row of the remaining-stops list, so openPoints(2) opens the third
        // stop.
        row(main.findViewById(ViewIds.stopList), position).performClick();
        waitUntil(() -> main.getCurrentFragment() instanceof StopPointsFragment);
        return (StopPointsFragment) main.getCurrentFragment();
    }

    @Test
    public void listsTheStopsPointsAndRefreshesWhilePickUpsRemain() throws Exception {
        View v = openPoints(0).getView();
        // The pick-up count reads 3 while the header says 2 bookings, so the two figures count
        // different things.
        assertEquals("Putrajaya Sentral", text(v, ViewIds.stop_address_text).toString());
        assertEquals("3", text(v, ViewIds.pick_up_count_text).toString());
        assertEquals("0", text(v, ViewIds.drop_off_count_text).toString());
        assertEquals("Pick-up (2 Booking)", text(v, ViewIds.pick_up_header).toString());
        // With no drop-offs at this stop, the drop-off header is GONE rather than shown empty.
        assertEquals(View.GONE, v.findViewById(ViewIds.drop_off_header).getVisibility());
        RecyclerView pickUps = v.findViewById(ViewIds.pick_up_list);
        assertEquals("Nur Aina • 1 pcs", text(row(pickUps, 0), ViewIds.name_text).toString());

        // The cancellation happens only in the backend and nothing here asks for a reload. The
        // count reaching 2 therefore shows that the screen refreshes on its own while pick-ups
        // remain.
        cancelledElsewhere(7001);
        idle(20);
        waitUntil(() -> "2".contentEquals(text(v, ViewIds.pick_up_count_text)));
        // Removing one booking takes the count from 3 to 2 and the list from 2 rows to 1.
        assertEquals(1, pickUps.getAdapter().getItemCount());
        assertEquals("Pick-up (1 Booking)", text(v, ViewIds.pick_up_header).toString());
    }

    @Test
    public void aRecreatedScreenShowsTheSameStop() {
        openPoints(0);
        // recreate() replaces the activity, so main is reassigned; the old reference would point
        // at the destroyed instance.
        main = controller.recreate().get();
        // openPoints is not repeated, so the same stop showing here means the fragment's state
        // survived recreation.
        View v = screen(StopPointsFragment.class).getView();
        assertEquals("Putrajaya Sentral", text(v, ViewIds.stop_address_text).toString());
        assertEquals("3", text(v, ViewIds.pick_up_count_text).toString());
        assertEquals(2, ((RecyclerView) v.findViewById(ViewIds.pick_up_list)).getAdapter().getItemCount());
    }

    @Test
    public void overwritingEveryPointGoesBackToTheReloadedStops() {
        View v = openPoints(0).getView();
        RecyclerView pickUps = v.findViewById(ViewIds.pick_up_list);
        // Three passengers: Nur Aina alone, then Rajesh Kumar with a wheelchair seat.
        for (String[] step : new String[][]{{"Pick up 1 piece from Nur Aina?", "2"}, {"Pick up 2 pieces from Rajesh Kumar?", "0"}}) {
            // A confirmed row leaves the list, so row 0 is always the next unconfirmed pick-up.
            row(pickUps, 0).findViewById(ViewIds.actions_view).performClick();
            View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("Confirm", text(confirm, ViewIds.positive_button).toString());
            assertEquals(step[0], text(confirm, ViewIds.dialog_message).toString());
            confirm.findViewById(ViewIds.positive_button).performClick();
            // The wait is on the count, not on the dialog closing, so the next pass reads row 0 of
            // the refreshed list.
            waitUntil(() -> step[1].contentEquals(text(v, ViewIds.pick_up_count_text)));
        }
        // Both jobs move on once every pick-up has been confirmed.
        assertEquals("DELIVERY_IN_PROGRESS", backend.jobStatus(7001));
        assertEquals("DELIVERY_IN_PROGRESS", backend.jobStatus(7002));
        View swipe = v.findViewById(ViewIds.swipe_button);
        // With every point handled, the swipe button is shown.
        assertTrue(swipe.isShown());
        swipe.performClick();
        // Swiping returns to the remaining-stops screen, which reloads. The wait on its pick-up
        // text lets the reload finish, and the first row is then the next stop, not the one just
        // completed.
        waitUntil(() -> main.getCurrentFragment() instanceof RemainingStopsFragment);
        RecyclerView stops = main.findViewById(ViewIds.stopList);
        waitUntil(() -> "2".contentEquals(text(main.getCurrentFragment().getView(), ViewIds.pickUpText)));
        assertEquals("Masjid Putra", text(row(stops, 0), ViewIds.address).toString());
    }

    @Test
    public void pickUpsThatComeToTheStopShow() throws Exception {
        StopPointsFragment f = openPoints(2);
        View v = f.getView();
        assertEquals("Alamanda", text(v, ViewIds.stop_address_text).toString());
        // The third stop starts with no pick-ups, so its pick-up header is GONE.
        assertEquals(View.GONE, v.findViewById(ViewIds.pick_up_header).getVisibility());
        // Without the hall between them, the two Alamanda visits become one stop.
        cancelledElsewhere(7003, 7004);
        // Here the refresh is pulled by hand. It must bring in a pick-up moved onto this stop and
        // flip the header and list from GONE to VISIBLE.
        pullToRefresh(v.findViewById(ViewIds.swipe_refresh_layout));
        waitUntil(() -> "1".contentEquals(text(v, ViewIds.pick_up_count_text)));
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.pick_up_header).getVisibility());
        assertEquals("Pick-up (1 Booking)", text(v, ViewIds.pick_up_header).toString());
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.pick_up_list).getVisibility());
        assertEquals(1, ((RecyclerView) v.findViewById(ViewIds.pick_up_list)).getAdapter().getItemCount());
    }
}
