/*
 * Opens the contacts list for the stop's pickup points. ContactsSelectListener handles the call,
 * message, photo, remark and clear actions picked in it.
 */
package app.ui.fragments;

import android.view.View;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;
import com.garnelor.kumpooldriverapp.model.Point;

import java.util.ArrayList;

class ContactsClickListener implements View.OnClickListener {
    final NextStopSummary summary;
    final NextStopCallback callback;

    ContactsClickListener(NextStopCallback callback, NextStopSummary summary) {
        this.callback = callback;
        this.summary = summary;
    }

    @Override
    public void onClick(View v) {
        // With a null or empty pickup list, the click does nothing. The points are copied into a
        // new ArrayList for the dialog.
        if (summary.PickUpPoints != null && summary.PickUpPoints.size() > 0) {
            ArrayList<Point> points = new ArrayList<>(summary.PickUpPoints);
            PointListDialog.newInstance(points, new ContactsSelectListener(this), true)
                    .show(callback.owner.activity.getSupportFragmentManager(), "contacts");
        }
    }
}
