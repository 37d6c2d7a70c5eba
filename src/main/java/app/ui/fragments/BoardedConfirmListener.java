/*
 * Answers the too-early boarding dialog. Confirming sends the reached statuses with the distance
 * measured before the dialog opened. Cancelling only sets the arrived button enabled, so the
 * driver can swipe again.
 */
package app.ui.fragments;

class BoardedConfirmListener implements ActionDialogFragment.DialogActionListener {
    private final BoardingCheckListener checkListener;
    private final Float distance;

    BoardedConfirmListener(BoardingCheckListener checkListener, Float distance) {
        this.checkListener = checkListener;
        this.distance = distance;
    }

    @Override
    public void onConfirm() {

        ArrivedAtStopListener arrivedListener = checkListener.arrivedListener;
        NextStopCallback callback = arrivedListener.callback;

        callback.owner.sendReachedStatuses(arrivedListener.summary, callback.userId, distance);
    }

    @Override
    public void onCancel() {
        ArrivedAtStopListener arrivedListener = checkListener.arrivedListener;
        NextStopCallback callback = arrivedListener.callback;

        callback.owner.arrivedButton.setEnabled(true);
    }
}
