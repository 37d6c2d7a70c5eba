package app.ui.fragments;

/**
 * Sends the picked arrival message to the recipients this location listener chain was built for.
 */
class ArriveMessageSelectListener implements MessageListDialog.MessageSelectListener {
    private final ArriveMessagesCallback callback;

    ArriveMessageSelectListener(ArriveMessagesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMessageSelected(String message) {
        ArriveMessagesLocationListener outer = callback.locationListener;

        outer.fragment.sendArrivalMessage(outer.userId, message, outer.recipients);
    }
}
