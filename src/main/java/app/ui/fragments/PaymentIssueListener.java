/*
 * Answers the question about a payment issue for one job at one point. Confirming fetches the
 * issue reasons from the web service and continues in PaymentReasonsCallback. Cancelling completes
 * the job at once, with no remark and no reason.
 */
package app.ui.fragments;

import com.garnelor.kumpooldriverapp.WebServiceUtils;

class PaymentIssueListener implements ConfirmDialogFragment.ConfirmListener {

    final NextStopFragment fragment;
    final int jobRequestId;
    final int userId;
    final int pointId;

    PaymentIssueListener(NextStopFragment fragment, int jobRequestId, int userId, int pointId) {
        this.fragment = fragment;
        this.jobRequestId = jobRequestId;
        this.userId = userId;
        this.pointId = pointId;
    }

    @Override
    public void onConfirm() {
        WebServiceUtils.getTssApi(fragment.getContext())
                .getOnboardPaymentIssueReason(userId, new PaymentReasonsCallback(this));
    }

    @Override
    public void onCancel() {
        fragment.completeJobAtLocation(jobRequestId, userId, pointId, null, null);
    }

    @Override
    public void onOk() {

    }
}
