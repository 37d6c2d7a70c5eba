/*
 * Handles a tap in a stop point's dialog: the dialog closes, then the fragment is asked for the
 * last location, with a callback that reads this listener's point, fragment and type once the
 * location arrives.
 */
package app.ui.fragments;

import android.view.View;

import com.garnelor.kumpooldriverapp.model.Point;

class StopPointClickListener implements View.OnClickListener {
    final androidx.appcompat.app.AlertDialog dialog;
    final Point point;
    final StopPointsFragment fragment;
    final int pointType;

    StopPointClickListener(StopPointsFragment f, androidx.appcompat.app.AlertDialog d, Point p, int type) {
        fragment = f;
        dialog = d;
        point = p;
        pointType = type;
    }
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.requestLastLocation(new LocationStatusListener(this));
    }
}
