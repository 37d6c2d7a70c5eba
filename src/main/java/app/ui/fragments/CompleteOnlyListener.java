/*
 * Acknowledges the warning that the stop's deadline has not passed yet. Confirming sets the board
 * button enabled and cancels no pickup; dismissing with cancel does nothing.
 */
package app.ui.fragments;

class CompleteOnlyListener implements ActionDialogFragment.DialogActionListener {
    final DepartLocationListener locationListener;

    CompleteOnlyListener(DepartLocationListener locationListener) {
        this.locationListener = locationListener;

    }
    @Override
    public void onConfirm() {
        NextStopFragment nextStopFragment = locationListener.stopListener.callback.owner;


        nextStopFragment.boardButton.setEnabled(true);
    }

    @Override
    public void onCancel() {

    }
}
