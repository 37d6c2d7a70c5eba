/*
 * Shows a list of message strings in a dialog and reports the one the driver taps to the select
 * listener. The list type, list and listener are handed in through newInstance and kept in fields;
 * onCreateDialog builds the adapter from them, and setMessages later swaps the adapter's contents
 * while the dialog is up.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ArriveMessageAdapter;
import app.driver.ui.DimenResources;
import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;
import app.util.ViewUtils;

import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class MessageListDialog extends DialogFragment {
  private int listType;
  /**
   * newInstance replaces this with the caller's list reference, not a copy.
   */
  private List<String> messages = new ArrayList<String>();
  private MessageSelectListener selectListener;
  private ArriveMessageAdapter adapter;

  public interface MessageSelectListener {
    public void onMessageSelected(String message);
  }

  public static MessageListDialog newInstance(int listType, List<String> messages, MessageSelectListener selectListener) {
    MessageListDialog dialog = new MessageListDialog();

    dialog.listType = listType;
    dialog.messages = messages;
    dialog.selectListener = selectListener;

    return dialog;
  }

  /**
   * The system recreates this dialog (after a rotation or a process restore) without newInstance,
   * so without its listener, which no bundle can hold: it then closes, and the driver opens the
   * messages again.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (selectListener == null) {
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Inflated with a null parent, since the AlertDialog becomes its container.
    View dialogView = getActivity().getLayoutInflater().inflate(LayoutIds.dialogMessageList, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(dialogView);

    ImageView closeButton = dialogView.findViewById(ViewIds.closeButton);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
    // The close icon's touch area is widened by the card elevation dimension, read in pixels from
    // resources.
    ViewUtils.expandTouchArea(closeButton, dialogView, getResources().getDimension(DimenResources.cardElevation));

    adapter = new ArriveMessageAdapter(listType, messages, new ArriveMessageAdapter.MessageClickListener() {
      @Override public void onMessageClick(String message) {
        // A tap only reports the message; the dialog stays open unless the listener dismisses it.
        selectListener.onMessageSelected(message);
      }
    });

    RecyclerView recyclerView = dialogView.findViewById(ViewIds.messageRecycler);
    LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(),
    LinearLayoutManager.VERTICAL, false);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    return builder.create();
  }

  public boolean hasMessages() {
    // False before onCreateDialog has built the adapter, as well as when the list is empty.
    return adapter != null && adapter.getItemCount() > 0;
  }

  public void setMessages(List<String> messages) {
    Log.d("getArriveMessages", "getMessage setMessagesList: " + messages.size());
    // Needs the adapter, so this may only be called once the dialog has been created; before that
    // the adapter is null.
    adapter.setMessages(messages);
    adapter.notifyDataSetChanged();
  }

}
