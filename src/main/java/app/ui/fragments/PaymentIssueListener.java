package app.ui.fragments;

import com.garnelor.kumpooldriverapp.WebServiceUtils;

/**
 * Confirm fetches the payment reasons before completing. Cancel completes the job at once with no
 * reason.
 */
class PaymentIssueListener implements ConfirmDialogFragment.ConfirmListener {

    final NextStopFragment fragment;
    final int jobRequestId;
    final int feedbackId;
    final int pointId;

    PaymentIssueListener(NextStopFragment fragment, int jobRequestId, int feedbackId, int pointId) {
        this.fragment = fragment;
        this.jobRequestId = jobRequestId;
        this.feedbackId = feedbackId;
        this.pointId = pointId;
    }

    @Override
    public void onConfirm() {
        WebServiceUtils.getTssApi(fragment.getContext())
                .getOnboardPaymentIssueReason(feedbackId, new PaymentReasonsCallback(this));
    }

    @Override
    public void onCancel() {
        fragment.completeJobAtLocation(jobRequestId, feedbackId, pointId, null, null);
    }

    @Override
    public void onOk() {

    }
}
