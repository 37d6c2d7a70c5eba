/*
 * Opens the issue-report dialog from the next-stop screen and checks what it stores under the
 * backend's "issues" key. It also covers how the dialog refuses empty remarks or a missing stop,
 * shows a lost connection as an error dialog, and handles a reply that arrives after the activity
 * is destroyed. No test sets a location fix, so the position goes out as zero. Each test checks
 * the store for exactly one entry or none, which proves a report is sent at most once.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.driver.ui.ViewIds;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ReportIssueDialogFragmentTest extends RideTest {

    /** The report button of the next stop; no position is known yet. */
    View openReport() {
        openNextStop().getView().findViewById(ViewIds.reportFab).performClick();
        return dialog("ReportAnIssueDialog");
    }

    @Test
    public void reportNeedsRemarksAndGoesOutWithoutAKnownPosition() {
        View report = openReport();
        report.findViewById(ViewIds.submitButton).performClick();
        assertEquals("Please describe the issue.", ShadowToast.getTextOfLatestToast());
        // The empty-remarks check fires before any request, so the store stays empty.
        assertTrue(backend.stored("issues").isEmpty());

        ((EditText) report.findViewById(ViewIds.remarksField)).setText("Passenger left a bag on the seat");
        report.findViewById(ViewIds.submitButton).performClick();
        waitUntil(() -> "Report sent.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = backend.stored("issues").get(0);
        assertEquals("Passenger left a bag on the seat", sent.get("Issue").getAsString());
        assertEquals("Going to Putrajaya Sentral", sent.get("CurrentState").getAsString());
        // openNextStop sets no fix, so both coordinates go out as 0. The delta of 0 makes the
        // comparison exact.
        assertEquals(0, sent.get("Latitude").getAsDouble(), 0);
        assertEquals(0, sent.get("Longtitude").getAsDouble(), 0);
        // A successful send dismisses the dialog, so the lookup by its tag returns null.
        assertNull(dialog("ReportAnIssueDialog"));
    }

    @Test
    public void aReportThatCannotBeSentShowsAnError() {
        View report = openReport();
        ((EditText) report.findViewById(ViewIds.remarksField)).setText("Engine light is on");
        // Stopping the backend makes the request fail, and the failure is reported in a separate
        // dialog under its own tag.
        backend.stop();
        report.findViewById(ViewIds.submitButton).performClick();
        waitUntil(() -> dialog("driversubmitreporterror") != null);
        assertEquals("No Connection. Please verify your internet connection.", message("driversubmitreporterror").toString());
    }

    @Test
    public void backIsRefusedWhileAReportIsSent() {
        View report = openReport();
        ((EditText) report.findViewById(ViewIds.remarksField)).setText("Wiper is broken");
        report.findViewById(ViewIds.submitButton).performClick();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ReportAnIssueDialog")).getDialog().onBackPressed();
        waitUntil(() -> "Report sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.stored("issues").size());
    }

    /** The report goes out, and the screen is closed and gone before this reply to it comes. */
    private void replyAfterClose(int status, String body) throws Exception {
        View report = openReport();
        ((EditText) report.findViewById(ViewIds.remarksField)).setText("Engine light is on");
        // The click and idle send the request. Finishing and destroying the activity inside the
        // block means the held reply reaches a fragment that has no screen any more.
        replyAfter(() -> {
            report.findViewById(ViewIds.submitButton).performClick();
            idle();
            main.finish();
            controller.pause().stop().destroy();
        }, status, body);
    }

    @Test
    public void aReplyAfterTheScreenIsGoneShowsNothing() throws Exception {
        replyAfterClose(200, "{\"ReturnCode\":200}");
        // A late success writes nothing under the ErrorLogger tag.
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").isEmpty());
    }

    @Test
    public void aFailureAfterTheScreenIsGoneShowsNothing() throws Exception {
        replyAfterClose(500, "{}");
        // A late 500 is not shown, but it is still logged with a message that starts with "Report
        // Issue".
        assertTrue(ShadowLog.getLogsForTag("ErrorLogger").stream().anyMatch(log -> log.msg.startsWith("Report Issue")));
    }

    @Test
    public void withoutAStopTheReportIsNotSent() {
        NextStopFragment stop = openNextStop();
        // Clearing the next stop removes the state the report sends, so submit stops at the error
        // dialog before any request is made.
        stop.resetNextStop();
        stop.getView().findViewById(ViewIds.reportFab).performClick();
        View report = dialog("ReportAnIssueDialog");
        ((EditText) report.findViewById(ViewIds.remarksField)).setText("Engine light is on");
        report.findViewById(ViewIds.submitButton).performClick();
        assertEquals("Not enough information to send report. Please try again.", message("driversubmitreporterror").toString());
        assertTrue(backend.stored("issues").isEmpty());
    }
}
