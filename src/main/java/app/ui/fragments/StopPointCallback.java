/*
 * Handles the actions offered on each pick-up row at the stop: calling or messaging a number,
 * showing a photo or remark, collecting payment and opening a location view. It reaches the
 * fragment, its activity and the driver's userId through the NextStopCallback it was built with.
 * onCollect builds a collection message, then either asks for a boarding code, first queries the
 * payment-issue setting, or goes straight to the boarding confirmation.
 */
package app.ui.fragments;

import android.graphics.Bitmap;

import app.driver.ui.PointAdapter;
import app.driver.ui.StringRes;
import app.util.FileUtils;
import app.util.ImageLoader;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.Point;

import java.util.Locale;

class StopPointCallback implements PointAdapter.OnPointActionListener {
    final NextStopCallback callback;

    StopPointCallback(NextStopCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onCall(String number) {
        callback.owner.activity.dialPhone(number);
    }

    @Override
    public void onMessage(String number) {
        callback.owner.activity.sendMessage(number);
    }

    @Override
    public void onPhoneClick(String photoUrl) {
        // The image dialog is shown only when the URL yields a bitmap, and the bitmap is handed to
        // the activity before the dialog is shown.
        final Bitmap bmp = ImageLoader.toBitmap(photoUrl);

        if (bmp != null) {
            callback.owner.activity.showImage(bmp);
            ImageDialogFragment imageDialogFragment = ImageDialogFragment.newInstance();
            imageDialogFragment.show(callback.owner.activity.getSupportFragmentManager(), "DisplayImageDialog");
        }
    }

    @Override
    public void onRemarkClick(String remark) {
        ActionDialogFragment dialog = ActionDialogFragment.newOkDialog(remark, "", "OK");
        dialog.show(callback.owner.activity.getSupportFragmentManager(), "remarkDialog");
    }

    @Override
    public void onCollect(int pointId, int jobRequestId, String payment, double outstandingPay, boolean isFreeDelivery, boolean isRequestBoardingCode, String currencyCode) {
        String msg = null;
        String currency = currencyCode;

        // A null payment or a free delivery both give the no-collection text, with the payment
        // name in title case.
        if (payment == null || isFreeDelivery) {
            msg = String.format(Locale.ENGLISH, "%s (%s)",
                    callback.owner.getString(StringRes.noCollectionFormat), FileUtils.toTitleCase(payment));
        } else {
            // Payment names are matched ignoring case. For example, CASH with an empty currency
            // code and outstandingPay 12.5 formats the cash text with RM and 12.5; any other
            // method shows its name through the payment format.
            if (payment.equalsIgnoreCase("CASH")) {
                if (currency == null || currency.isEmpty()) {
                    currency = "RM";
                }

                msg = String.format(callback.owner.getString(StringRes.collectCashFormat), currency, outstandingPay);
            } else {
                msg = String.format(callback.owner.getString(StringRes.paymentMethodFormat), payment);
            }
        }

        // Because of this order, a requested boarding code takes precedence over both
        // payment-issue checks; the code dialog's listener carries the message and the resolved
        // currency.
        if (isRequestBoardingCode) {
            PinEntryDialogFragment codeDialog = PinEntryDialogFragment.newInstance(new BookingCodeListener(this, jobRequestId, pointId, msg, payment, outstandingPay, isFreeDelivery, isRequestBoardingCode, currency));
            codeDialog.show(callback.owner.activity.getSupportFragmentManager(), "boardedConfirmation");
        } else if (callback.owner.activity.isPaymentIssueUnknown()) {
            // The request asks with the driver's userId. The row's own ids only travel to the
            // result callback.
            WebServiceUtils.getTssApi(callback.owner.getContext()).isOnboardPaymentIssueReasonEnabled(callback.userId, new StatusUpdateCallback(this, jobRequestId, pointId, msg));
        } else {
            callback.owner.showBoardedConfirmation(jobRequestId, callback.userId, pointId, msg, callback.owner.activity.isPaymentIssueEnabled());
        }
    }

    @Override
    public void onStatusClick(Point stop) {
    }

    @Override
    public void onViewLocation(Point pickUpPoint) {
        PassengerTrackingFragment fragment = PassengerTrackingFragment.newInstance(pickUpPoint);
        callback.owner.showFragment(fragment, true);
    }
}
