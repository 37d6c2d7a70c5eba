/*
 * Resends the stored points with the proceed flag set once the user confirms the swipe dialog
 * shown for a 409 reply.
 */
package app.ui.fragments;

class ProceedFirstStopAction implements SwipeConfirmDialog.ConfirmListener {
    final UpdateSequenceCallback callback;

    ProceedFirstStopAction(UpdateSequenceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirmed() {
        callback.fragment.updateStopSequence(callback.title, callback.points, true);
    }
}
