/*
 * Decides what a departure swipe does once the distance check passes. If the stop's deadline is
 * still ahead and a waiting rule applies, a dialog tells the driver to stay. Otherwise it builds
 * COMPLETED requests for each unfinished drop-off and fixed task. Only when there are none does it
 * gather unfinished pickups to cancel. With nothing to do at all, it clears the active stop and
 * reloads jobs. The fragment's hasBoarded flag is read and reset here and set by
 * DepartAcknowledgeListener.
 */
package app.ui.fragments;

import android.location.Location;

import app.driver.ui.StringRes;
import app.util.DateFormats;

import com.garnelor.kumpooldriverapp.model.CancelJobInput;
import com.garnelor.kumpooldriverapp.model.JobStatusRequest;
import com.garnelor.kumpooldriverapp.model.Point;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DepartLocationListener implements NextStopFragment.DistanceCallback {

    final DepartStopListener stopListener;

    DepartLocationListener(DepartStopListener stopListener) {
        this.stopListener = stopListener;
    }

    @Override
    public void onDistanceChecked(boolean withinBoundary, Float distance, Location location) {
        if (!withinBoundary)
            return;

        NextStopFragment nextStopFragment = stopListener.callback.owner;

        // deadline before which the stop may not be left
        Date stopTime = nextStopFragment.computeNextDeadline(stopListener.summary);
        // Taken once, so the deadline test here and the one further down use the same moment.
        Date now = new Date();

        boolean dialogShown = false;

        // A null deadline skips the waiting checks entirely.
        if (stopTime != null && stopTime.after(now)) {
            boolean mustWait = stopListener.summary.IsAdvancedBooking || stopListener.summary.IsMandatoryWaitingTime;
            // Plain waiting time blocks departure only until the fragment records the driver as
            // boarded. Advanced bookings and mandatory waits block until the deadline whether
            // boarded or not.
            boolean timeMissing = (!nextStopFragment.hasBoarded && stopListener.summary.WaitingTime != null && stopListener.summary.WaitingTime > 0);
            if (mustWait || timeMissing) {

                // not yet able to depart, deadline is still ahead

                int messageRes = 0;

                // Advanced booking wins over a mandatory wait, which wins over plain waiting time.
                // The chosen resource is passed on so DepartAcknowledgeListener can tell which
                // case was acknowledged.
                if (stopListener.summary.IsAdvancedBooking) {
                    messageRes = StringRes.departBeforeTimeMessage;
                } else if (stopListener.summary.IsMandatoryWaitingTime) {
                    messageRes = StringRes.mandatoryWaitMessage;
                } else {
                    messageRes = StringRes.waitingTimeMessage;
                }

                // String.format runs with Locale.ENGLISH; the time text itself comes from
                // DateFormats.timeFormat.
                ActionDialogFragment.newActionDialog(String.format(Locale.ENGLISH, nextStopFragment.getString(messageRes), DateFormats.timeFormat.format(stopTime)), "", "OK", new DepartAcknowledgeListener(this, messageRes))
                        .show(nextStopFragment.activity.getSupportFragmentManager(), "boardedConfirmation");

                dialogShown = true;
            }
        }
        if (!dialogShown) {

            // send complete on all dropoffs
            double latitude = 0;
            double longitude = 0;
            // Without a fix, every status request carries latitude and longitude 0.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            List statusRequests = new ArrayList<JobStatusRequest>();

            // select dropoffs and fixed tasks for completion
            List<Point> points = new ArrayList<>();
            // DropOffPoints and FixedTaskPoints must both be non-null, as addAll throws a
            // NullPointerException on null.
            points.addAll(stopListener.summary.DropOffPoints);
            points.addAll(stopListener.summary.FixedTaskPoints);

            for (Point point : points) {
                // Status must be non-null and is compared ignoring case, so "completed" is skipped
                // too.
                if (point.Status.equalsIgnoreCase("COMPLETED")) {
                    continue;
                }

                JobStatusRequest statusRequest = new JobStatusRequest();
                statusRequest.JobRequestID = point.JobRequestID;
                statusRequest.Status = "COMPLETED";
                statusRequest.CreatedBy = stopListener.callback.userId;
                statusRequest.PointID = point.PointID;
                statusRequest.Latitude = latitude;
                statusRequest.Longitude = longitude;
                statusRequests.add(statusRequest);
            }

            // Stays empty whenever a drop-off or fixed task is still open, so pickups are never
            // cancelled in the same pass as completions.
            List cancelInputs = new ArrayList<>();

            // only cancel pickups if no dropoffs are left
            if (statusRequests.size() == 0) {
                for (Point point : stopListener.summary.PickUpPoints) {
                    if (point.Status.equalsIgnoreCase("COMPLETED")) {
                        continue;
                    }

                    CancelJobInput cancelInput = new CancelJobInput();
                    cancelInput.JobRequestID = point.JobRequestID;
                    cancelInput.CreatedBy = stopListener.callback.userId;
                    cancelInputs.add(cancelInput);
                }
            }

            boolean goHome = false;

            if (statusRequests.size() > 0) {
                nextStopFragment.updatePointsBulk(cancelInputs, statusRequests, false);
            } else if (cancelInputs.size() > 0) {

                // A future deadline reaches this point only when no waiting rule applied above.
                // Example: with a deadline of 10:05, a departure at 10:00 gives the warning, while
                // 10:06 or no deadline at all gives the cancel confirmation.
                if (stopTime != null && !now.after(stopTime)) {

                    // stop deadline not yet breached, just show a warning
                    ActionDialogFragment.newActionDialog(String.format(Locale.ENGLISH, nextStopFragment.getString(StringRes.departBeforeTimeMessage), DateFormats.timeFormat.format(stopTime)), "", "OK", new CompleteOnlyListener(this))
                            .show(nextStopFragment.activity.getSupportFragmentManager(), "boardedConfirmation");
                } else {

                    // stop deadline breached or no stop time set, show confirmation for cancel pickups
                    ActionDialogFragment.newCheckboxDialog(nextStopFragment.getString(StringRes.cancelPickupsMessage), nextStopFragment.getString(StringRes.cancelPickupsTitle), "Cancel", "Confirm", true, true,
                            new CancelJobsListener(this, cancelInputs, statusRequests))
                            .show(nextStopFragment.activity.getSupportFragmentManager(), "boardedConfirmation");
                }
            } else {
                // Nothing to complete or cancel means the stop is done. The point ids, boarded
                // date and boarded flag are reset together, so the next stop starts with no
                // boarding state.
                goHome = true;
                // clear last active stop
                nextStopFragment.activity.setPointIds(null);
                nextStopFragment.boardedDate = null;
                nextStopFragment.hasBoarded = false;
            }

            // The bulk update and the two dialog branches leave the waiting indicators untouched;
            // only this branch turns them off.
            if (goHome) {
                // reload jobs and hide the stop controls
                nextStopFragment.reloadJobsForced();
                nextStopFragment.activity.updateWaitingAtStop(false, null);
                nextStopFragment.activity.updateWaitingForCustomer(false);
            }
        }
    }
}
