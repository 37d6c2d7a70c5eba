package app.ui.fragments;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.VerifyBookingCodeInput;

/**
 * Holds everything needed to verify the entered PIN, and on rejection to retry collection with the
 * same values.
 */
class BookingCodeListener implements PinEntryDialogFragment.PinListener {
    final StopPointCallback pointCallback;
    final int pointId;
    final int bookingId;
    final String remark;
    final String note;
    final double amount;
    final boolean cash;
    final boolean partial;
    final String reference;

    BookingCodeListener(StopPointCallback pointCallback, int pointId, int bookingId, String remark, String note,
                        double amount, boolean cash, boolean partial, String reference) {
        this.pointCallback = pointCallback;
        this.pointId = pointId;
        this.bookingId = bookingId;
        this.remark = remark;
        this.note = note;
        this.amount = amount;
        this.cash = cash;
        this.partial = partial;
        this.reference = reference;
    }

    @Override
    public void onPinEntered(String pinCode) {
        // Only the point id and the PIN are sent. The other values stay here for completion or a
        // retry.
        VerifyBookingCodeInput input = new VerifyBookingCodeInput(pointId, pinCode);

        WebServiceUtils.getTssApi(pointCallback.callback.fragment.activity)
                .verifyBookingCode(input, new VerifyCodeCallback(this));
    }

    @Override
    public void onPinCancelled() {

    }
}
