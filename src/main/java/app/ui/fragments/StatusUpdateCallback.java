/*
 * Handles the reply to a status update for one job at one point. Whether the call succeeds or
 * fails, once the fragment is ready the code hides the progress indicator. It then enables the
 * payment-issue action only on success and shows the boarded confirmation with that success flag.
 * The fields hold the job request id, point id and remark that this confirmation needs.
 */
package app.ui.fragments;

import com.garnelor.kumpooldriverapp.model.BaseResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class StatusUpdateCallback implements Callback<BaseResponse> {
    private final StopPointCallback pointCallback;
    final int jobRequestId;
    final int pointId;
    final String remark;

    StatusUpdateCallback(StopPointCallback pointCallback, int jobRequestId, int pointId, String remark) {
        this.pointCallback = pointCallback;
        this.jobRequestId = jobRequestId;
        this.pointId = pointId;
        this.remark = remark;
    }

    @Override
    public void success(BaseResponse baseResponse, Response response) {
        NextStopFragment nextStopFragment = pointCallback.callback.owner;

        if (!nextStopFragment.isFragmentReady()) {
            return;
        }

        nextStopFragment.activity.setProgressVisible(false);

        // Success means a non-null body with return code 200. Any other code, such as 500, counts
        // as failed even though Retrofit reported success.
        boolean isSuccessful = baseResponse != null && baseResponse.getReturnCode() == 200;

        nextStopFragment.activity.setPaymentIssueEnabled(isSuccessful);

        nextStopFragment.showBoardedConfirmation(jobRequestId, pointCallback.callback.userId, pointId, remark,isSuccessful);
    }

    @Override
    public void failure(RetrofitError error) {

        NextStopFragment nextStopFragment = pointCallback.callback.owner;

        if (!nextStopFragment.isFragmentReady()) {
            return;
        }

        nextStopFragment.activity.setProgressVisible(false);

        // A transport failure is treated exactly like an unsuccessful body: the payment-issue
        // action is disabled, but the confirmation still appears.
        boolean isSuccessful = false;

        nextStopFragment.activity.setPaymentIssueEnabled(isSuccessful);

        nextStopFragment.showBoardedConfirmation(jobRequestId, pointCallback.callback.userId, pointId, remark,isSuccessful);

    }
}
