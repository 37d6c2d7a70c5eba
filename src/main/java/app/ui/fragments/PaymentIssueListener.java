package app.ui.fragments;

import com.garnelor.kumpooldriverapp.WebServiceUtils;

/**
 * Confirm fetches the payment reasons before completing. Cancel completes the job at once with no
 * reason.
 */
class PaymentIssueListener implements ConfirmDialogFragment.ConfirmListener {

    final NextStopFragment fragment;
    final int jobId;
    final int bookingId;
    final int pointId;

    PaymentIssueListener(NextStopFragment fragment, int jobId, int bookingId, int pointId) {
        this.fragment = fragment;
        this.jobId = jobId;
        this.bookingId = bookingId;
        this.pointId = pointId;
    }

    @Override
    public void onConfirm() {
        WebServiceUtils.getTssApi(fragment.getContext())
                .getOnboardPaymentIssueReason(bookingId, new PaymentReasonsCallback(this));
    }

    @Override
    public void onCancel() {
        fragment.completeJobAtLocation(jobId, bookingId, pointId, null, null);
    }

    @Override
    public void onOk() {

    }
}
