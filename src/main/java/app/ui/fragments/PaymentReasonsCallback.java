/*
 * Handles the reply to the payment-issue reasons request made by PaymentIssueListener. The reasons
 * arrive in the same response type used for arrival messages. A picked reason goes through
 * PaymentReasonSelectListener to complete the job.
 */
package app.ui.fragments;

import androidx.fragment.app.DialogFragment;

import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesResponse;

import java.util.List;

import app.util.AppHelpers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the payment reasons list. A failed request shows its error and completes nothing, so the
 * driver can collect again.
 */
class PaymentReasonsCallback implements Callback<DriverArriveMessagesResponse> {
    final PaymentIssueListener issueListener;

    PaymentReasonsCallback(PaymentIssueListener issueListener) {
        this.issueListener = issueListener;
    }

    @Override
    public void success(DriverArriveMessagesResponse response, Response response2) {
        NextStopFragment nextStopFragment = issueListener.fragment;

        // A reply that arrives once the fragment is no longer ready is dropped, and no job is
        // completed.
        if (!nextStopFragment.isFragmentReady()) {
            return;
        }

        List<String> reasons = response.List;
        // A null or empty list opens no dialog, so the job stays incomplete and no message is
        // shown.
        if (reasons != null && !reasons.isEmpty()) {
            DialogFragment dialog = ReasonDialogFragment.newInstance("Please select reason", response.List, new PaymentReasonSelectListener(this));
            // show throws IllegalStateException once the fragment manager has saved its state; in
            // that case the dialog is simply skipped.
            try {
                dialog.show(nextStopFragment.activity.getSupportFragmentManager(), "paymentIssueReason");
            } catch (IllegalStateException ex) {
                // ignore
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Shown only while the fragment is ready, as showMessageDialog checks.
        issueListener.fragment.showMessageDialog("", AppHelpers.errorMessage(error,
                "Error getting payment reasons, please try again later."), "paymentIssueReasonError");
    }
}
