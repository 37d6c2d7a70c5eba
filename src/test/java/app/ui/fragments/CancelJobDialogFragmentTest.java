/*
 * UI tests of cancelling a job through its dialog, built on JobScreenTest helpers. The flow opens
 * the job from the list, waits for it to load, finds the dialog by fragment tag, types a reason
 * and presses the dialog's cancel button. The tests check that a blank reason is refused and that
 * the backend stores the status and remark. They also check the return to the job tabs after a
 * cancel or an earlier customer rejection, the error dialog for other refusals, and that a reply
 * arriving after the activity is destroyed is dropped.
 */
package app.ui.fragments;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CancelJobDialogFragmentTest extends JobScreenTest {

    /** Opens the job from the list and fills in the cancel dialog with this reason. */
    private View cancelDialog(RecyclerView list, int jobId, String reason) {
        row(list, "#" + jobId).performClick();
        screen(JobFragment.class);
        // Waiting for the load to end and for this job's header ensures the cancel acts on the
        // right job.
        waitUntil(() -> !busy() && text(view(ViewIds.jobId)).startsWith("Job #" + jobId));
        view(ViewIds.cancelButton).performClick();
        // The dialog is shown asynchronously; without idling, requireView below would find no
        // view.
        idle();
        View dialog = main.getSupportFragmentManager().findFragmentByTag("CaneclJobDialog").requireView();
        ((EditText) dialog.findViewById(ViewIds.reasonInput)).setText(reason);
        return dialog;
    }

    /** Opens the job from the list and asks to cancel it with this reason. */
    private void cancel(RecyclerView list, int jobId, String reason) {
        cancelDialog(list, jobId, reason).findViewById(ViewIds.cancelJobButton).performClick();
    }

    @Test
    public void aJobIsCancelledWithItsReasonAndTheListShowsAgain() throws Exception {
        home(false);
        RecyclerView list = jobsTab(3);
        // A reason of spaces only counts as empty, so the backend status stays unchanged.
        cancel(list, 5001, "  ");
        assertEquals("Please enter a reason.", ShadowToast.getTextOfLatestToast());
        assertEquals("ASSIGNED", backend.jobStatus(5001));

        // The refused dialog stays open, so the same one is filled again.
        View dialog = main.getSupportFragmentManager().findFragmentByTag("CaneclJobDialog").requireView();
        ((EditText) dialog.findViewById(ViewIds.reasonInput)).setText("Vehicle broke down");
        dialog.findViewById(ViewIds.cancelJobButton).performClick();
        screen(JobTabsFragment.class);
        // Two rows remain of the three, since the cancelled job leaves the list.
        rows(ViewIds.jobList, 2);
        assertEquals("REJECT_DRIVER", backend.jobStatus(5001));
        // Reading the job detail back from the backend confirms the reason was stored as its
        // remark.
        assertTrue(post("SelectJobRequestDetail?user_id=1001&job_request_id=5001", null).contains("\"CancelledRemark\":\"Vehicle broke down\""));
    }

    @Test
    public void aJobRejectedMeanwhileAlsoGoesBackButOtherRefusalsShowAnError() {
        home(false);
        RecyclerView list = jobsTab(3);
        // The backend marks the job customer-rejected before the driver's cancel reaches it.
        backend.putJob(5001, 5001, "{\"Status\": \"REJECT_CUSTOMER\"}");
        cancel(list, 5001, "Customer unreachable");
        screen(JobTabsFragment.class);
        assertEquals("REJECT_CUSTOMER", backend.jobStatus(5001));

        backend.putJob(5002, 5002, "{\"Status\": \"COMPLETED\"}");
        // A completed job's cancel is refused, so an error dialog shows and the job screen stays.
        cancel(rows(ViewIds.jobList, 2), 5002, "Customer unreachable");
        waitUntil(() -> "This job can no longer be cancelled.".equals(dialogText(android.R.id.message)));
        assertTrue(main.getCurrentFragment() instanceof JobFragment);
    }

    /** The screen is recreated (a turn of the device) while the cancel is on its way: the old one takes no reply. */
    @Test
    public void aReplyAfterTheScreenIsGoneIsDropped() throws Exception {
        home(false);
        View dialog = cancelDialog(jobsTab(3), 5001, "Vehicle broke down");
        // The cancel is sent and the activity destroyed in the same step, so the reply given here
        // comes back to a screen that is gone. With no assertion, the test passes as long as
        // handling that reply throws nothing.
        replyAfter(() -> {
            dialog.findViewById(ViewIds.cancelJobButton).performClick();
            controller.pause().stop().destroy();
        }, 200, "{\"ReturnCode\":200}");
    }
}
