/*
 * Once the distance check passes, decides whether arrival can be reported at once or needs
 * confirmation first. It compares the stop's scheduled time with now. When the driver is early, it
 * shows an info dialog; that dialog's confirm path, through BoardedConfirmListener, sends the same
 * reached statuses this code would otherwise send directly.
 */
package app.ui.fragments;

import android.location.Location;

import app.driver.ui.StringRes;
import app.util.DateFormats;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;

import java.util.Date;

class BoardingCheckListener implements NextStopFragment.DistanceCallback {
    final ArrivedAtStopListener arrivedListener;

    BoardingCheckListener(ArrivedAtStopListener arrivedListener) {
        this.arrivedListener = arrivedListener;
    }

    @Override
    public void onDistanceChecked(boolean withinBoundary, Float distance, Location location) {
        if (!withinBoundary)
            return;

        NextStopSummary summary = arrivedListener.summary;
        boolean dialogShown = false;

        if (summary.ScheduledTimestamp != null) {
            // Seconds until the scheduled time, positive when early. Advanced bookings need
            // confirmation for any time left. Other bookings need it only from ten whole minutes
            // on, because nowDiff / 60 truncates: 599 s gives 9 and no dialog, while 600 s gives
            // 10 and a dialog.
            long nowDiff = (summary.ScheduledTimestamp.getTime() - (new Date()).getTime()) / 1000;

            // arriving ahead of the scheduled time needs confirmation
            if ((summary.IsAdvancedBooking ? nowDiff > 0 : (nowDiff / 60) >= 10)) {
                NextStopFragment nextStopFragment = arrivedListener.callback.owner;

                ActionDialogFragment.newInfoDialog(summary.IsAdvancedBooking ? String.format(nextStopFragment.getString(StringRes.advancedBoardingTooEarlyMessage), DateFormats.timeFormat.format(summary.ScheduledTimestamp)) : nextStopFragment.getString(StringRes.boardingTooEarlyMessage), "",
                        new BoardedConfirmListener(this, distance))
                        .show(nextStopFragment.activity.getSupportFragmentManager(), "boardedConfirmation");

                dialogShown = true;
            }
        }

        // Reached when no scheduled time is set, or when the driver is not early enough to need
        // the dialog.
        if (!dialogShown) {
            NextStopCallback callback = arrivedListener.callback;

            callback.owner.sendReachedStatuses(summary, callback.userId, distance);
        }
    }
}
