/*
 * On Try Again, calls onCollect on the stop point callback with the point id, job request id and
 * payment details kept in the BookingCodeListener, so collection starts over for the same job.
 */
package app.ui.fragments;

class VerifyRetryListener implements ActionDialogFragment.DialogActionListener {
    private final VerifyCodeCallback callback;

    VerifyRetryListener(VerifyCodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        BookingCodeListener pinListener = callback.bookingListener;
        pinListener.pointCallback.onCollect(pinListener.pointId, pinListener.jobRequestId, pinListener.paymentType, pinListener.amount, pinListener.isNoPayment, pinListener.isBookingCodeEnabled, pinListener.currency);
    }

    @Override
    public void onCancel() {

    }
}
