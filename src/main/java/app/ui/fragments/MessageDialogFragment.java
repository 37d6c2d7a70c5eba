/*
 * Shows a one-button alert whose title and message travel in the fragment arguments, with an
 * optional listener told when OK is pressed and when the dialog goes away. Neither factory makes
 * it cancelable, so back presses and outside taps do not close it.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {

  public interface MessageDialogListener {
    public void onConfirm();
    public void onDismissed();
  }

  /**
   * Held only in this field, not in the arguments, so an instance the system recreates has none;
   * each use is null-checked.
   */
  private MessageDialogListener listener;

  public static MessageDialogFragment newMessage(String title, String message) {
    MessageDialogFragment dialog = new MessageDialogFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    dialog.setArguments(args);
    return dialog;
  }

  public static MessageDialogFragment newMessageWithCallback(String title, String message,
  MessageDialogListener listener) {
    MessageDialogFragment dialog = new MessageDialogFragment();

    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    args.putBoolean("cancelable", false);
    dialog.setArguments(args);

    dialog.listener = listener;
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String title = getArguments().getString("title");
    String message = getArguments().getString("message");
    // Stays false when the key is absent, which is the case for dialogs made by newMessage.
    boolean cancelable = false;

    if(getArguments().containsKey("cancelable")) {
      cancelable = getArguments().getBoolean("cancelable");
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if(title != null) builder.setTitle(title);
    if(message != null) builder.setMessage(message);

    setCancelable(cancelable);

    // Pressing OK also closes the alert, so onConfirm is followed by onDismissed.
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int id) {
        if(listener != null) {
          listener.onConfirm();
        }
      }
    });

    // Create the AlertDialog object and return it
    return builder.create();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    if(listener != null) {
      listener.onDismissed();
    }
  }

}
