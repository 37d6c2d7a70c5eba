/*
 * Handles the reply to a stop-sequence update for RemainingStopsFragment, closing its processing
 * dialog first. A 200 reply shows a success dialog and reloads the stops. A 409 reply with a
 * non-empty Model asks for confirmation and, through ProceedFirstStopAction, resends the same
 * points with the proceed flag. Anything else shows an error. The title and points given with the
 * request are kept so that the resend matches it.
 */
package app.ui.fragments;

import com.garnelor.kumpooldriverapp.model.DriverIdleLogResponse;

import java.util.List;

import app.driver.ui.StringRes;
import app.util.AppHelpers;
import app.util.ErrorLogger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class UpdateSequenceCallback implements Callback<DriverIdleLogResponse> {
    final RemainingStopsFragment fragment;
    final String title;
    final List points;

    UpdateSequenceCallback(RemainingStopsFragment fragment, String title, List points) {
        this.fragment = fragment;
        this.title = title;
        this.points = points;
    }

    @Override
    public void success(DriverIdleLogResponse result, Response response) {
        // When the fragment is not ready, nothing is done, including dismissing the processing
        // dialog.
        if (!fragment.isFragmentReady()) return;
        if (fragment.processingDialog != null)
            fragment.processingDialog.dismiss();
        if (result.getReturnCode() == 200) {
            // hasData is cleared so that both the reload below and any later onResume fetch fresh data.
            fragment.hasData = false;
            fragment.showStatusDialog(true, fragment.getString(StringRes.stopSequenceUpdated));
            fragment.loadRemainingStops();
        } else if (result.getReturnCode() == 409 && result.Model != null && !result.Model.isEmpty()) {
            SwipeConfirmDialog.newInstance(title, result.Model, fragment.getString(StringRes.proceed),
                    new ProceedFirstStopAction(this)).show(fragment.getActivity().getSupportFragmentManager(), "ModalBottomSheet");
        } else {
            // For example, code 500 with no Model and return description X shows "Error updating
            // sequence, please try again later. X". A non-empty Model is shown as it is.
            fragment.showStatusDialog(false, (result.Model != null && !result.Model.isEmpty()) ?
                    result.Model : "Error updating sequence, please try again later. " +
                    result.getReturnDesc());
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (!fragment.isFragmentReady()) return;
        if (fragment.processingDialog != null)
            fragment.processingDialog.dismiss();
        String errMsg = AppHelpers.errorMessage(error, "Error updating sequence, please try again later.");
        // Transport errors use the fragment's message dialog rather than the status dialog, with
        // text taken from the error or the default message.
        fragment.showMessageDialog("", errMsg, "AcceptJobDialog");
        ErrorLogger.log("updateFirstStopSequence", error, errMsg);
    }
}
