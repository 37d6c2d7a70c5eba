/*
 * Drives the remaining-stops screen the way a driver reaches it, from the next-stop screen's
 * bottom bar. It checks the screen's totals and row order, moving a stop to the front through a
 * route button, and that the screen closes once every job is cancelled. openStops returns only
 * after the fragment reports data, so row assertions never run against an empty list. A move is
 * confirmed by swiping on a bottom-sheet dialog, and its outcome appears in whichever dialog was
 * shown last.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RemainingStopsFragmentTest extends RideTest {

    /** From the next stop's remaining-stops bar. */
    RemainingStopsFragment openStops(NextStopFragment f) {
        // The tap only schedules the fragment change, so the first wait polls for the stops screen
        // and the second for its loaded data.
        f.bottomBar.performClick();
        waitUntil(() -> main.getCurrentFragment() instanceof RemainingStopsFragment);
        RemainingStopsFragment stops = (RemainingStopsFragment) main.getCurrentFragment();
        waitUntil(() -> stops.hasData);
        return stops;
    }

    @Test
    public void showsTotalsAndTheStopsInOrder() {
        RemainingStopsFragment stops = openStops(openNextStop());
        View v = stops.getView();
        assertEquals("6", text(v, ViewIds.remainingStopsText).toString());
        assertEquals("5", text(v, ViewIds.pickUpText).toString());
        assertEquals("5", text(v, ViewIds.dropOffText).toString());
        RecyclerView list = v.findViewById(ViewIds.stopList);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Putrajaya Sentral", text(row(list, 0), ViewIds.address).toString());
        assertEquals(": 3", text(row(list, 0), ViewIds.stopPickUp).toString());
        // The first row is already the first stop, so its route button is hidden; later rows show
        // it.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(ViewIds.stopRouteButton).getVisibility());
        assertEquals("Masjid Putra", text(row(list, 1), ViewIds.address).toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(ViewIds.stopRouteButton).getVisibility());
    }

    @Test
    public void firstStopChangeIsRefusedOrConfirmedAgainAfterArriving() {
        RemainingStopsFragment stops = openStops(arrive(0));
        RecyclerView list = stops.getView().findViewById(ViewIds.stopList);
        // Masjid Putra drops off a passenger who is not on board yet.
        row(list, 1).findViewById(ViewIds.stopRouteButton).performClick();
        // Tapping the route button alone changes nothing, and the swipe on the bottom sheet is
        // what asks for the move.
        swipe();
        waitUntil(() -> "Pick up Rajesh Kumar before this drop-off.".contentEquals(text(latest(), ViewIds.messageText)));
        // Closes the refusal; the list keeps its order, which the later row assertions rely on.
        latest().findViewById(ViewIds.okButton).performClick();

        // The second Alamanda visit only picks up; the driver has already arrived at the first stop.
        row(list, 4).findViewById(ViewIds.stopRouteButton).performClick();
        swipe();
        waitUntil(() -> "You have arrived at Putrajaya Sentral. Make Alamanda the first stop anyway?".contentEquals(text(dialog("ModalBottomSheet"), ViewIds.messageText)));
        // Arriving adds a warning step, so a second swipe on the same sheet confirms it. The item
        // count stays at 6 because stops are reordered, not removed.
        swipe();
        waitUntil(() -> "Stop sequence updated.".contentEquals(text(latest(), ViewIds.messageText)));
        waitUntil(() -> "Alamanda".contentEquals(text(row(list, 0), ViewIds.address)) && list.getAdapter().getItemCount() == 6);
        assertEquals(": 1", text(row(list, 0), ViewIds.stopPickUp).toString());
    }

    @Test
    public void noRemainingStopsClosesTheScreen() throws Exception {
        RemainingStopsFragment stops = openStops(openNextStop());
        // Cancelling all five job ids leaves no stop, and the pull-to-refresh makes the screen
        // load again and find the list empty.
        cancelledElsewhere(7001, 7002, 7003, 7004, 7005);
        pullToRefresh(stops.getView().findViewById(ViewIds.swipeRefresh));
        // Back on the next stop, which has no stop either: home.
        waitUntil(() -> main.getCurrentFragment() instanceof JobFragment);
    }

    private View latest() {
        // Returns null while no dialog has been shown. text() turns that into an empty string, so
        // a waitUntil keeps polling instead of throwing.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void swipe() {
        dialog("ModalBottomSheet").findViewById(ViewIds.swipeButton).performClick();
    }
}
