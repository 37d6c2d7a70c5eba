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

/**
 * Bottom sheet that confirms an action by a swipe instead of a tap.
 */
public class SwipeConfirmDialog extends BottomSheetDialogFragment {
  private ConfirmListener confirmListener;

  public interface ConfirmListener {
    public void onConfirmed();
  }

  public static SwipeConfirmDialog newInstance(String message, String showIndataa, String buttonText,
  ConfirmListener listener) {
    SwipeConfirmDialog dialog = new SwipeConfirmDialog();

    Bundle args = new Bundle();
    // The message parameter goes under "title" and showIndataa under "message"; onCreateView reads
    // them back with the same keys.
    args.putString("title", message);
    args.putString("message", showIndataa);
    args.putString("button", buttonText);
    dialog.setArguments(args);

    dialog.confirmListener = listener;

    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // The bottom sheet view exists only once the dialog is shown, so its behavior is set in the
    // show listener.
    dialog.setOnShowListener(di -> applyBottomSheetSettings(di));
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutIds.dialogSwipeConfirm, container, false);

    String message = getArguments().getString("title");
    String showIndataa = getArguments().getString("message");
    String buttonText = getArguments().getString("button");

    TextView confirmText = (TextView) rootView.findViewById(ViewIds.titleText);
    TextView itemText = (TextView) rootView.findViewById(ViewIds.messageText);
    SwipeButton swipeButton = (SwipeButton) rootView.findViewById(ViewIds.swipeButton);

    confirmText.setText(message);
    itemText.setText(showIndataa);
    // Null or empty button text keeps the SwipeButton's own text.
    if(buttonText != null && !buttonText.isEmpty()) {
      swipeButton.setInnerText(buttonText);
    }

    swipeButton.setOnActiveListener(new OnActiveListener() {
      @Override public void onActive() {
        // The listener is optional; the sheet is dismissed after it runs either way.
        if(confirmListener != null) confirmListener.onConfirmed();
        dismiss();
      }
    });

    return rootView;
  }

  private static void applyBottomSheetSettings(DialogInterface dialog) {
    BottomSheetDialog d = (BottomSheetDialog) dialog;
    View bottomSheetView = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
    if (bottomSheetView != null) {
      BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
      // Opened fully expanded, and not hideable, so it cannot be dragged away.
      behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      behavior.setHideable(false);
    }
  }

}
