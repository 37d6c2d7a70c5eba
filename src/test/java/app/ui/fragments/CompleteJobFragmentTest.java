/*
 * Drives the completion screen against the test backend. A shared setup walks job 5001 through
 * acceptance, its pick-up stop, arrival at the drop-off and a photo upload. It then opens the job
 * and presses Complete. One test swipes with remarks and checks the stored status and detail text.
 * The other makes the backend reject the completion and checks that the screen stays open for
 * another swipe.
 */
package app.ui.fragments;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import app.driver.ui.ViewIds;

import com.example.swipebutton_library.SwipeButton;

import org.junit.Test;

public class CompleteJobFragmentTest extends JobScreenTest {

    /** Job 5001, cash from the recipient, at its drop-off with a photo taken: Complete opens this screen. */
    private void atTheDropOff() throws Exception {
        // The job is re-seeded to collect its fee from the recipient, which is why the completion
        // screen opens with the payment reminder checked at the end.
        backend.putJob(5001, 5001, "{\"DeliveryFeeCollection\": \"Collect From Recipient\"}");
        post("UpdateJobRequestStatus", "{\"JobRequestID\":5001,\"CreatedBy\":1001,\"Status\":\"ACCEPTED\"}");
        // Each entry is a point id and a status split on the colon. The pick-up point is reached
        // and completed before the drop-off is reached, in that order.
        for (String point : new String[]{"50011:REACHED", "50011:COMPLETED", "50012:REACHED"}) {
            post("UpdatePointStatus", "{\"JobRequestID\":5001,\"CreatedBy\":1001,\"PointID\":" + point.split(":")[0]
                    + ",\"Status\":\"" + point.split(":")[1] + "\"}");
        }
        post("UploadJobRequestImages", "{\"JobRequestID\":5001,\"PointID\":50012,\"ImageType\":345,\"ImageList\":[\"/9j/\"]}");
        home(false);
        row(jobsTab(3), "#5001").performClick();
        screen(JobFragment.class);
        // The wait keeps the click from landing before loading has ended and the Complete button
        // is shown.
        waitUntil(() -> !busy() && view(ViewIds.completeButton).getVisibility() == View.VISIBLE);
        view(ViewIds.completeButton).performClick();
        screen(CompleteJobFragment.class);
        assertEquals("Please collect the payment before completing the job.", dialogText(android.R.id.message));
    }

    @Test
    public void theJobIsCompletedWithRemarksAndTheListShowsAgain() throws Exception {
        atTheDropOff();
        ((EditText) view(ViewIds.reasonEditText)).setText("Left with the guard");
        ((SwipeButton) view(ViewIds.swipeButton)).performClick();
        screen(JobTabsFragment.class);
        assertEquals("COMPLETED", backend.jobStatus(5001));
        assertTrue(post("SelectJobRequestDetail?user_id=1001&job_request_id=5001", null).contains("Left with the guard"));
    }

    @Test
    public void aFailedCompletionCanBeSwipedAgain() throws Exception {
        atTheDropOff();
        // Re-seeding the job with a rejected status after the screen is already open makes the
        // backend refuse the swipe.
        backend.putJob(5001, 5001, "{\"Status\": \"REJECT_CUSTOMER\"}");
        SwipeButton swipe = view(ViewIds.swipeButton);
        swipe.performClick();
        waitUntil(() -> "Error completing job, please try again later.".equals(dialogText(android.R.id.message)));
        assertEquals(View.VISIBLE, swipe.getVisibility());
        assertEquals(View.INVISIBLE, view(ViewIds.loadingView).getVisibility());
        assertTrue(main.getCurrentFragment() instanceof CompleteJobFragment);
    }
}
