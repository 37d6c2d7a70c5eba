/*
 * Walks the job detail screen through the swipe button that moves a job from acceptance through
 * its stops. It covers the photo rule, broadcast and scheduled jobs, photo deletion, stop
 * expansion, outside apps for navigation and contact, shuttle jobs and the route ETA cache.
 * Helpers open a job from a list and wait until it has loaded, swipe and wait for the next label,
 * and answer the camera with a bitmap so a photo is uploaded to a stop. The backend status is
 * checked after the swipes.
 */
package app.ui.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import com.example.swipebutton_library.SwipeButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JobFragmentTest extends JobScreenTest {

    private void open(RecyclerView list, int jobId) {
        row(list, "#" + jobId).performClick();
        screen(JobFragment.class);
        // Matching this job's id in the header, not only the fragment class, ties the wait to this
        // job's data.
        waitUntil(() -> !busy() && text(view(ViewIds.jobId)).startsWith("Job #" + jobId));
    }

    private String swipeLabel() {
        return text(((SwipeButton) view(ViewIds.swipeButton)).getChildAt(0));
    }

    /** Swipes, and waits for the button to offer the next step. */
    private void swipe(String next) {
        ((SwipeButton) view(ViewIds.swipeButton)).performClick();
        // The wait needs loading finished, the button enabled again and the label changed, so a
        // swipe is not taken as done while its request is still in flight.
        waitUntil(() -> !busy() && view(ViewIds.swipeButton).isEnabled() && next.equals(swipeLabel()));
    }

    /** The camera hands back a shot for the stop of this row; it is uploaded and shown there. */
    private RecyclerView addPhoto(String stop) {
        row(view(ViewIds.pointsList), stop).findViewById(ViewIds.addPhotoContainer).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The chooser is answered with an 8 by 8 bitmap; after the upload, the stop's photo list
        // must hold exactly one item.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitUntil(() -> !busy());
        RecyclerView photos = row(view(ViewIds.pointsList), stop).findViewById(ViewIds.photoList);
        assertEquals(1, photos.getAdapter().getItemCount());
        return photos;
    }

    @Test
    public void anAssignedJobIsAcceptedAndItsStopsReachedAndCompletedOnceTheyHaveAPhoto() {
        home(false);
        open(jobsTab(3), 5001);
        assertEquals("Documents in a sealed envelope ", text(view(ViewIds.description)));
        assertEquals("ACCEPT JOB", swipeLabel());
        swipe("REACHED PICK-UP");
        assertEquals("ACCEPTED", backend.jobStatus(5001));
        swipe("PICKED UP");
        // Reaching the pick-up of this cash job shows the payment reminder.
        assertEquals("Please collect the payment.", dialogText(android.R.id.message));

        ((SwipeButton) view(ViewIds.swipeButton)).performClick();
        // Swiping PICKED UP with no photo only shows a toast, and the backend status stays at
        // REACHED_PICK_UP.
        assertEquals("Please take a photo first.", ShadowToast.getTextOfLatestToast());
        assertEquals("REACHED_PICK_UP", backend.jobStatus(5001));
        addPhoto("Farah Idris");
        swipe("REACHED DROP-OFF");
        assertEquals("DELIVERY_IN_PROGRESS", backend.jobStatus(5001));
    }

    @Test
    public void scheduledAndBroadcastJobsAreAcceptedToo() {
        home(true);
        open(jobsTab(3), 5003);
        swipe("REACHED PICK-UP");
        assertEquals("ACCEPTED", backend.jobStatus(5003));

        // Drawer item 0 returns to the dashboard, whose broadcast card leads to the list of
        // broadcast jobs.
        main.onNavigationDrawerItemSelected(0);
        screen(JobFragment.class);
        waitUntil(() -> text(view(ViewIds.broadcastCount)).equals("2"));
        view(ViewIds.jobDashboardRoot).findViewById(ViewIds.nextStopCard).performClick();
        RecyclerView broadcasts = rows(ViewIds.jobList, 2);
        // The scheduled date is read from the list row before opening the job, so the detail's
        // pick-up time can be compared with it.
        String scheduled = text(row(broadcasts, "#5101").findViewById(ViewIds.jobDate));
        open(broadcasts, 5101);
        // The pick-up at the job's time, the drop-off 15 km on at 30 km/h.
        assertEquals("Pick Up " + scheduled + " ", text(view(ViewIds.stopTimestamp)));
        // 15 km at 30 km/h takes 0.5 h, which is the 30 min shown.
        assertEquals("15 km \u2022 30 min", text(view(ViewIds.dropOffContainer).findViewById(ViewIds.distanceDuration)));
        assertEquals("ACCEPT JOB", swipeLabel());
        swipe("REACHED PICK-UP");
        assertEquals("ACCEPTED", backend.jobStatus(5101));
        RecyclerView stops = view(ViewIds.pointsList);
        // Laying out the activity makes the recycler bind its rows, so the child count reflects
        // both stops.
        layout(main);
        assertEquals(2, stops.getChildCount());
        main.onBackPressed();
        screen(JobListFragment.class);
    }

    @Test
    public void photosOfAStopAreDeleted() {
        home(false);
        open(jobsTab(3), 5002);
        RecyclerView photos = addPhoto("Suria Store");
        View stop = row(view(ViewIds.pointsList), "Suria Store");
        // Expanding the stop binds its photo rows; clicking the first one selects it, and the
        // upload button then deletes the selection.
        stop.findViewById(ViewIds.expandText).performClick();
        waitUntil(() -> photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        stop.findViewById(ViewIds.uploadPhotosButton).performClick();
        waitUntil(() -> !busy());
        assertEquals("Photos deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) row(view(ViewIds.pointsList), "Suria Store").findViewById(ViewIds.photoList)).getAdapter().getItemCount());
    }

    /** A stop opened by a tap stays open when back closes its photo selection and redraws it. */
    @Test
    public void anOpenedStopStaysOpenWhenItsPhotoSelectionIsClosed() {
        home(false);
        open(jobsTab(3), 5002);
        addPhoto("Ahmad Zaki");
        View stop = row(view(ViewIds.pointsList), "Ahmad Zaki");
        stop.performClick();
        stop.findViewById(ViewIds.expandText).performClick();
        main.onBackPressed();
        assertEquals(View.VISIBLE, row(view(ViewIds.pointsList), "Ahmad Zaki").findViewById(ViewIds.selectedContainer).getVisibility());
    }

    @Test
    public void navigationCallsAndMessagesOpenTheirApps() {
        home(false);
        RecyclerView list = jobsTab(3);
        open(list, 5001);
        View pickUp = view(ViewIds.pickUpContainer);
        pickUp.findViewById(ViewIds.wazeButton).performClick();
        // The pick-up of job 5001 is at 3.1296, 101.679, and both the Waze link and the geo URI
        // use it.
        assertEquals("https://waze.com/ul?ll=3.1296,101.679&navigate=yes", nextStarted(main).getDataString());
        pickUp.findViewById(ViewIds.mapsButton).performClick();
        assertTrue(nextStarted(main).getDataString().startsWith("geo:3.1296,101.679?q=3.1296,101.679"));

        main.onBackPressed();
        open(rows(ViewIds.jobList, 3), 5002);
        View stop = row(view(ViewIds.pointsList), "Suria Store");
        stop.findViewById(ViewIds.callButton).performClick();
        assertEquals("tel:+60321610000", nextStarted(main).getDataString());
        stop.findViewById(ViewIds.whatsappButton).performClick();
        // The WhatsApp link carries the same number as the call, without the plus sign.
        assertEquals("https://wa.me/60321610000", nextStarted(main).getDataString());
        stop.findViewById(ViewIds.navigateText).performClick();
        assertEquals("https://waze.com/ul?ll=3.1579,101.7123&navigate=yes", nextStarted(main).getDataString());
    }

    /** Shuttles are exempt from photos; help and cancellation are asked for by WhatsApp. */
    @Test
    public void aShuttleGoesBackToTheListOnceAStopIsCompleted() {
        // Marking job 5002 as a shuttle hides the cancel button and shows the shuttle info.
        backend.putJob(5002, 5002, "{\"BreakdownType\": \"shuttle\"}");
        home(false);
        open(jobsTab(3), 5002);
        assertEquals(View.GONE, view(ViewIds.cancelButton).getVisibility());
        assertEquals(View.VISIBLE, view(ViewIds.shuttleInfo).getVisibility());
        view(ViewIds.helpButton).performClick();
        // Help and cancel requests are WhatsApp links with URL-encoded text: %20 for each space
        // and %23 for the #.
        assertEquals("https://wa.me/60312345678?text=need%20help%20on%20Job%20%235002", nextStarted(main).getDataString());
        view(ViewIds.cancelJobButton).performClick();
        assertEquals("https://wa.me/60312345678?text=need%20to%20cancel%20Job%20%235002", nextStarted(main).getDataString());

        swipe("PICKED UP");
        ((SwipeButton) view(ViewIds.swipeButton)).performClick();
        screen(JobTabsFragment.class);
        assertEquals("DELIVERY_IN_PROGRESS", backend.jobStatus(5002));
    }

    private String reopenedEta() {
        // Pausing and resuming runs the screen's resume path again; the shown ETA is read once
        // loading has ended.
        controller.pause().resume();
        waitUntil(() -> !busy());
        idle();
        return text(view(ViewIds.pickUpContainer).findViewById(ViewIds.distanceDuration));
    }

    /** The directions call is made again only once the last one is more than three minutes old (a float fetch time was not). */
    @Test
    public void thePickUpEtaIsFetchedAgainOnlyAfterThreeMinutes() {
        // The driver is 0.09 degree north of the pick-up at 3.1296, about 10 km, which at 30 km/h
        // gives 20 min.
        at(3.2196, 101.679);
        home(false);
        open(jobsTab(3), 5001);
        TextView eta = view(ViewIds.pickUpContainer).findViewById(ViewIds.distanceDuration);
        waitUntil(() -> eta.getText().length() > 0);
        assertEquals("10 km \u2022 20 min", text(eta));

        at(3.1746, 101.679);
        // 175,000 ms is 2 min 55 s, under three minutes, so the old ETA is kept and the fetch time
        // must stay unchanged.
        long fetched = System.currentTimeMillis() - 175_000;
        main.setRouteFetchTime(fetched);
        assertEquals("10 km \u2022 20 min", reopenedEta());
        assertEquals(fetched, main.getRouteFetchTime());

        // 182,000 ms is 3 min 2 s, past the limit, so a new fetch from 0.045 degree away gives
        // about 5.0 km and 10 min.
        main.setRouteFetchTime(System.currentTimeMillis() - 182_000);
        reopenedEta();
        waitUntil(() -> text(view(ViewIds.pickUpContainer).findViewById(ViewIds.distanceDuration)).equals("5.0 km \u2022 10 min"));
    }
}
