/*
 * Starts the departure flow when the board swipe button activates: the fragment checks the
 * distance to the stop against the board button, and a DepartLocationListener decides what to
 * complete, cancel or warn about.
 */
package app.ui.fragments;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;

class DepartStopListener implements com.example.swipebutton_library.OnActiveListener {

    final NextStopCallback callback;
    final NextStopSummary summary;

    DepartStopListener(NextStopCallback callback, NextStopSummary summary) {
        this.callback = callback;
        this.summary = summary;
    }

    @Override
    public void onActive() {

        // stage 1 - ensure that user is within boundary

        NextStopFragment fragment = callback.owner;

        fragment.checkBoardingDistance(summary, callback.owner.boardButton, new DepartLocationListener(this));
    }
}
