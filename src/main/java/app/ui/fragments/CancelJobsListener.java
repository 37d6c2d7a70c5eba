/*
 * Handles the dialog asking whether to cancel the stop's remaining pickups. onConfirm only sets
 * the board button enabled. onCancel hands the prepared cancel inputs and status requests to the
 * fragment, which updates the points with those cancellations.
 */
package app.ui.fragments;

import java.util.List;

class CancelJobsListener implements ActionDialogFragment.DialogActionListener {

    final DepartLocationListener locationListener;
    private final List cancelInputs;
    private final List statusRequests;

    CancelJobsListener(DepartLocationListener locationListener, List cancelInputs, List statusRequests) {
        this.locationListener = locationListener;
        this.cancelInputs = cancelInputs;
        this.statusRequests = statusRequests;
    }

    @Override
    public void onConfirm() {
        NextStopFragment nextStopFragment = locationListener.stopListener.callback.owner;

        nextStopFragment.boardButton.setEnabled(true);
    }

    @Override
    public void onCancel() {
        NextStopFragment nextStopFragment = locationListener.stopListener.callback.owner;

        nextStopFragment.updatePointsWithCancel(cancelInputs, statusRequests);
    }
}
