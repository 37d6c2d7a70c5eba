/*
 * Takes the PIN the driver enters and sends it to the booking-code verification endpoint, with a
 * VerifyCodeCallback that holds this listener. The point id and remark are what VerifyCodeCallback
 * uses to complete the job. The payment type, amount, no-payment and booking-code flags and
 * currency are what VerifyRetryListener hands back to onCollect to start collection again.
 */
package app.ui.fragments;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.VerifyBookingCodeInput;

class BookingCodeListener implements PinEntryDialogFragment.PinListener {
    final StopPointCallback pointCallback;
    final int jobRequestId;
    final int pointId;
    final String remark;
    final String paymentType;
    final double amount;
    final boolean isNoPayment;
    final boolean isBookingCodeEnabled;
    final String currency;

    BookingCodeListener(StopPointCallback pointCallback, int jobRequestId, int pointId, String remark, String paymentType,
                        double amount, boolean isNoPayment, boolean isBookingCodeEnabled, String currency) {
        this.pointCallback = pointCallback;
        this.jobRequestId = jobRequestId;
        this.pointId = pointId;
        this.remark = remark;
        this.paymentType = paymentType;
        this.amount = amount;
        this.isNoPayment = isNoPayment;
        this.isBookingCodeEnabled = isBookingCodeEnabled;
        this.currency = currency;
    }

    @Override
    public void onPinEntered(String pinCode) {
        // Only the job request id and the PIN are sent. The other values stay for completion or a
        // retry.
        VerifyBookingCodeInput input = new VerifyBookingCodeInput(jobRequestId, pinCode);

        WebServiceUtils.getTssApi(pointCallback.callback.owner.activity)
                .verifyBookingCode(input, new VerifyCodeCallback(this));
    }

    /**
     * Cancelling the PIN entry sends no request and leaves the job as it is.
     */
    @Override
    public void onPinCancelled() {

    }
}
