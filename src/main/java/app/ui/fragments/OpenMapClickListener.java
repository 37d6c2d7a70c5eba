/*
 * On click, opens the stop on a map, giving the activity the coordinates as text, made by string
 * concatenation, and the address; this mirrors the directions listener but calls openMap.
 */
package app.ui.fragments;

import android.view.View;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;

class OpenMapClickListener implements View.OnClickListener {
    final NextStopSummary summary;
    private final NextStopCallback callback;

    OpenMapClickListener(NextStopCallback callback, NextStopSummary summary) {
        this.callback = callback;
        this.summary = summary;
    }

    @Override
    public void onClick(View v) {
        NextStopFragment fragment = callback.owner;

        fragment.activity.openMap("" + summary.Latitude, "" + summary.Longitude, summary.Address);
    }
}
