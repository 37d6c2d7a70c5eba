/*
 * Asks for a confirmation in a bottom sheet that the user answers by swiping a button. Title,
 * message and button text ride in the arguments and are bound in onCreateView, while the listener
 * is a plain field set by newInstance. Once shown, the sheet is forced fully open and cannot be
 * dragged away, and a completed swipe calls the listener and then closes the sheet.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.swipebutton_library.SwipeButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;
import com.example.swipebutton_library.OnActiveListener;

public class SwipeConfirmDialog extends BottomSheetDialogFragment {
  /**
   * Not kept in the arguments, so a recreated sheet has no listener; onActive checks for null.
   */
  private ConfirmListener confirmListener;

  public interface ConfirmListener {
    public void onConfirmed();
  }

  public static SwipeConfirmDialog newInstance(String title, String message, String buttonText,
  ConfirmListener listener) {
    SwipeConfirmDialog dialog = new SwipeConfirmDialog();

    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    args.putString("button", buttonText);
    dialog.setArguments(args);

    dialog.confirmListener = listener;

    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The settings wait for the show event so the sheet container set up by the dialog can be
    // found.
    dialog.setOnShowListener(di -> applyBottomSheetSettings(di));
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutIds.dialogSwipeConfirm, container, false);

    String title = getArguments().getString("title");
    String message = getArguments().getString("message");
    String buttonText = getArguments().getString("button");

    TextView titleText = rootView.findViewById(ViewIds.titleText);
    TextView messageText = rootView.findViewById(ViewIds.messageText);
    SwipeButton swipeButton = rootView.findViewById(ViewIds.swipeButton);

    titleText.setText(title);
    messageText.setText(message);
    // A null or empty button text keeps the swipe button's own label.
    if(buttonText != null && !buttonText.isEmpty()) {
      swipeButton.setInnerText(buttonText);
    }

    swipeButton.setOnActiveListener(new OnActiveListener() {
      @Override public void onActive() {
        if(confirmListener != null) confirmListener.onConfirmed();
        // The sheet closes after each completed swipe, whether or not a listener is set.
        dismiss();
      }
    });

    return rootView;
  }

  private static void applyBottomSheetSettings(DialogInterface dialog) {
    BottomSheetDialog d = (BottomSheetDialog) dialog;
    // The Material dialog's sheet container; when absent, the sheet keeps its default behavior.
    View bottomSheetView = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
    if (bottomSheetView != null) {
      BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
      behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      // Not hideable, so dragging the sheet down cannot dismiss it.
      behavior.setHideable(false);
    }
  }

}
