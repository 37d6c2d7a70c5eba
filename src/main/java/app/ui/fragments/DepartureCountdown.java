/*
 * Counts down to a departure deadline for NextStopFragment. Each tick copies the remaining
 * milliseconds into the owner's lastUpdateMillis and renders them into the owner's timer text.
 * When time runs out it resets that value to 0, shows NOW and, if the fragment is still ready, a
 * departure reminder dialog.
 */
package app.ui.fragments;

import android.os.CountDownTimer;
import android.view.View;

import app.driver.ui.StringRes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

class DepartureCountdown extends CountDownTimer {
    final NextStopCallback callback;

    DepartureCountdown(NextStopCallback callback, long totalTimeCountInMilliseconds, long interval) {
        super(totalTimeCountInMilliseconds, interval);
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        // Zero marks that no countdown is running; NextStopCallback cancels the old timer before
        // starting a new one only when this value is above zero.
        callback.owner.lastUpdateMillis = 0;
        callback.owner.timerText.setVisibility(View.GONE);
        callback.owner.etaText.setText("NOW");

        if (callback.owner.isFragmentReady()) {
            ActionDialogFragment reminderDialog = ActionDialogFragment.newOkDialog(callback.owner.getString(StringRes.departReminder), "", "OK");
            reminderDialog.show(callback.owner.activity.getSupportFragmentManager(), "departConfirmation");
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        callback.owner.lastUpdateMillis = millisUntilFinished;
        // Shows whole minutes and seconds within the minute. For example, 754000 ms shows
        // "12:34", and 3725000 ms shows "62:05".
        String timeString = String.format(Locale.ENGLISH, "%01d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(callback.owner.lastUpdateMillis),
                TimeUnit.MILLISECONDS.toSeconds(callback.owner.lastUpdateMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(callback.owner.lastUpdateMillis)));

        // pageTitle serves as the format pattern, with timeString as its only argument.
        callback.owner.timerText.setText(String.format(Locale.ENGLISH, callback.owner.pageTitle, timeString));

        // Play the alert during the last ten seconds
        if (millisUntilFinished <= 10000) {
            // The player is started on every tick at or under 10000 ms, and any exception from it
            // is caught so the tick still finishes.
            try {
                callback.owner.alertPlayer.start();
            } catch (Exception ex) {
            }
        }
    }
}
