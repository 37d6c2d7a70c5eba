/*
 * When the message dialog is confirmed, pops the fragment's back stack; a dismissal does nothing.
 */
package app.ui.fragments;

class RideBoardListener implements MessageDialogFragment.MessageDialogListener {

    private final NextStopCallback callback;

    RideBoardListener(NextStopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        callback.owner.popBackStack();
    }

    @Override
    public void onDismissed() {

    }
}
