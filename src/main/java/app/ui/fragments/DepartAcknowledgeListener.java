/*
 * Acknowledges the dialog telling the driver the stop cannot be left yet; confirming sets the
 * board button enabled.
 */
package app.ui.fragments;

import app.driver.ui.StringRes;

class DepartAcknowledgeListener implements ActionDialogFragment.DialogActionListener {
    final DepartLocationListener locationListener;
    final int messageRes;

    DepartAcknowledgeListener(DepartLocationListener locationListener, int messageRes) {
        this.locationListener = locationListener;
        this.messageRes = messageRes;
    }

    @Override
    public void onConfirm() {
        NextStopFragment nextStopFragment = locationListener.stopListener.callback.owner;

        nextStopFragment.boardButton.setEnabled(true);

        // Only the plain waiting-time message marks the fragment as boarded. As a result, the next
        // departure check in DepartLocationListener no longer treats the waiting time as
        // outstanding.
        if (messageRes == StringRes.waitingTimeMessage) {
            nextStopFragment.hasBoarded = true;
        }
    }

    @Override
    public void onCancel() {

    }
}
