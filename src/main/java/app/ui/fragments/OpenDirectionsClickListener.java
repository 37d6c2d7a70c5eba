/*
 * On click, opens directions to the stop, giving the activity its latitude and longitude as text,
 * made by string concatenation, together with its address.
 */
package app.ui.fragments;

import android.view.View;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;

class OpenDirectionsClickListener implements View.OnClickListener {
    final NextStopSummary summary;
    private final NextStopCallback callback;

    OpenDirectionsClickListener(NextStopCallback callback, NextStopSummary summary) {
        this.callback = callback;
        this.summary = summary;
    }

    @Override
    public void onClick(View v) {
        NextStopFragment fragment = callback.owner;

        fragment.activity.openDirections("" + summary.Latitude, "" + summary.Longitude, summary.Address);
    }
}
