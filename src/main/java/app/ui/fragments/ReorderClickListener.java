/*
 * On click, passes the user id, the stop's coordinates and a copy of its pickup points to the
 * fragment's sendLocationStatus. PickUpPoints must be non-null, since copying a null list into an
 * ArrayList throws.
 */
package app.ui.fragments;

import android.view.View;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;

import java.util.ArrayList;

class ReorderClickListener implements View.OnClickListener {
    final NextStopSummary summary;
    private final NextStopCallback callback;

    ReorderClickListener(NextStopCallback callback, NextStopSummary summary) {
        this.callback = callback;
        this.summary = summary;
    }

    @Override
    public void onClick(View v) {
        NextStopFragment fragment = callback.owner;

        fragment.sendLocationStatus(callback.userId, summary.Latitude, summary.Longitude, new ArrayList<>(summary.PickUpPoints));
    }
}
