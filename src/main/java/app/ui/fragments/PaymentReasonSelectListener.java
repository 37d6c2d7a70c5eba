/*
 * Completes the job with the reason picked in the reasons dialog. The job, user and point ids come
 * from the PaymentIssueListener behind the callback, and no remark is passed.
 */
package app.ui.fragments;

class PaymentReasonSelectListener implements ReasonDialogFragment.ReasonListener {

    private final PaymentReasonsCallback callback;

    PaymentReasonSelectListener(PaymentReasonsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReasonSelected(String reason) {
        PaymentIssueListener outer = callback.issueListener;

        outer.fragment.completeJobAtLocation(outer.jobRequestId, outer.userId, outer.pointId, null, reason);
    }
}
