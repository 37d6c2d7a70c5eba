/*
 * Handles the booking-code verification reply. A body with return code 200 completes the job at
 * the point using the stored remark. Any other body shows a try-again dialog, whose
 * VerifyRetryListener restarts collection. A failed request shows an error message dialog instead.
 */
package app.ui.fragments;

import com.garnelor.kumpooldriverapp.model.BaseResponse;

import app.util.AppHelpers;
import app.util.ErrorLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class VerifyCodeCallback implements Callback<BaseResponse> {
    final BookingCodeListener bookingListener;

    VerifyCodeCallback(BookingCodeListener bookingListener) {
        this.bookingListener = bookingListener;
    }

    @Override
    public void success(BaseResponse baseResponse, Response response) {
        if (baseResponse == null || baseResponse.getReturnCode() != 200) {

            String message = "Error verifying code, please try again later. ";

            // Codes 400, 401 and 404 mean the code itself was rejected. A null body or any other
            // code, such as 500, keeps the generic message.
            if (baseResponse != null && (baseResponse.getReturnCode() == 404 || baseResponse.getReturnCode() == 401 || baseResponse.getReturnCode() == 400)) {
                message = "Invalid verification code";
            }

            ActionDialogFragment.newCancelableDialog(message, "", "Try Again", true, new VerifyRetryListener(this))
                    .show(bookingListener.pointCallback.callback.owner.activity.getSupportFragmentManager(), "boardedConfirmation");

            return;
        }

        NextStopFragment nextStopFragment = bookingListener.pointCallback.callback.owner;

        // The user id comes from the stop callback rather than from the listener; no payment
        // reason is passed.
        nextStopFragment.completeJobAtLocation(bookingListener.jobRequestId, bookingListener.pointCallback.callback.userId,
                                               bookingListener.pointId, bookingListener.remark, null);
    }

    @Override
    public void failure(RetrofitError error) {
        // The failure is logged under the VerifyRideBookingCode name before the message is shown,
        // and no retry dialog appears on this path.
        String message = AppHelpers.errorMessage(error, "Error verifying code, please try again later.");

        ErrorLogger.log("VerifyRideBookingCode", error, message);
        bookingListener.pointCallback.callback.owner.showMessageDialog("", message, "VerifyDialog");
    }
}
