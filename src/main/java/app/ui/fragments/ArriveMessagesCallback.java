/*
 * Handles the reply to the arrival-messages request sent by ArriveMessagesLocationListener. A
 * non-empty list shows the job label and opens a MessageListDialog. The message picked there goes
 * through ArriveMessageSelectListener back to this object's location listener. An empty list or a
 * failed request shows a short toast instead. Both paths return early when the fragment does not
 * report itself ready.
 */
package app.ui.fragments;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ArriveMessagesCallback implements Callback<DriverArriveMessagesResponse> {
    /**
     * ArriveMessageSelectListener reads the fragment, user id and recipients from here when a
     * message is picked.
     */
    final ArriveMessagesLocationListener locationListener;

    ArriveMessagesCallback(ArriveMessagesLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    @Override
    public void success(DriverArriveMessagesResponse messagesResponse, Response response) {
        NextStopFragment nextStopFragment = locationListener.fragment;

        // Nothing on the screen is touched unless the fragment reports ready.
        if (!nextStopFragment.isFragmentReady()) {
            return;
        }

        if (messagesResponse.List.size() > 0) {
            nextStopFragment.jobLabel.setVisibility(View.VISIBLE);

            MessageListDialog.newInstance(locationListener.userId, messagesResponse.List, new ArriveMessageSelectListener(this))
                    .show(nextStopFragment.activity.getSupportFragmentManager(), "messages");

            // Looks up whatever dialog is registered under the same "messages" tag. Only when that
            // dialog is showing and holds no messages yet is it given this list.
            Fragment messagesFragment = nextStopFragment.activity.getSupportFragmentManager().findFragmentByTag("messages");
            if (messagesFragment instanceof MessageListDialog) {
                MessageListDialog dialog = (MessageListDialog)messagesFragment;
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    if (!dialog.hasMessages() && messagesResponse.List.size() > 0) {
                        dialog.setMessages(messagesResponse.List);
                    }
                }
            }

        } else {
            Toast.makeText(nextStopFragment.getActivity(), "No arrive message is available to send.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // As in success: the fragment may be gone by now, and with it the toast's activity.
        if (!locationListener.fragment.isFragmentReady()) {
            return;
        }

        Toast.makeText(locationListener.fragment.getActivity(), "No arrive message is available to send.", Toast.LENGTH_SHORT).show();
    }
}
