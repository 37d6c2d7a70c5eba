/*
 * Starts the arrival flow when the arrived swipe button activates: the fragment checks the
 * distance to the stop, and a BoardingCheckListener receives the result along with this listener's
 * callback and summary.
 */
package app.ui.fragments;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;

class ArrivedAtStopListener implements com.example.swipebutton_library.OnActiveListener {
    final NextStopCallback callback;
    final NextStopSummary summary;

    ArrivedAtStopListener(NextStopCallback callback, NextStopSummary summary) {
        this.callback = callback;
        this.summary = summary;
    }

    @Override
    public void onActive() {

        // stage 1 - ensure that user is within boundary

        NextStopFragment nextStopFragment = callback.owner;

        nextStopFragment.checkBoardingDistance(summary, nextStopFragment.arrivedButton, new BoardingCheckListener(this));
    }
}
