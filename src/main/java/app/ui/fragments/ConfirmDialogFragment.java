/*
 * Builds a non-cancelable alert dialog from a custom layout with a title, a message and up to
 * three buttons, and reports the pressed button to a ConfirmListener. newInstance stores the texts
 * and the confirm flag in the fragment arguments and sets the listener on the instance;
 * onCreateDialog reads them back when the dialog is built. Each button calls its listener method
 * when a listener is set, then dismisses the fragment.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.driver.ui.DimenResources;
import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;
import app.util.ViewUtils;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Only title, message and the confirm flag go into the arguments, so only they come back when
     * the fragment is rebuilt from its arguments; the listener lives in a plain field, which is
     * why every click handler checks it for null.
     */
    public static ConfirmDialogFragment newInstance(String title, String message, boolean isConfirmDialog, ConfirmListener callback) {
        ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("confirm", isConfirmDialog);
        dialogFragment.setArguments(args);
        dialogFragment.listener = callback;
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    private ConfirmListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the arguments set by newInstance, since getArguments() is used without a null
        // check. A missing confirm flag reads as false, which hides the confirm button.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        boolean isConfirmDialog = getArguments().getBoolean("confirm", false);
        View customView = getActivity().getLayoutInflater().inflate(LayoutIds.dialogConfirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(customView);
        TextView titleTextView = customView.findViewById(ViewIds.dialogTitle);
        TextView messageTextView = customView.findViewById(ViewIds.dialogMessage);
        TextView cancelTextView = customView.findViewById(ViewIds.buttonCancel);
        TextView okTextView = customView.findViewById(ViewIds.buttonOk);
        TextView confirmTextView = customView.findViewById(ViewIds.buttonConfirm);

        // A null title removes the title view from the layout instead of showing empty text.
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        messageTextView.setText(message);
        // Cancel and OK stay visible in both modes; only the confirm button depends on the flag.
        confirmTextView.setVisibility(isConfirmDialog ? View.VISIBLE : View.GONE);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }

                ConfirmDialogFragment.this.dismiss();
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }

                ConfirmDialogFragment.this.dismiss();
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOk();
                }

                ConfirmDialogFragment.this.dismiss();
            }
        });

        // Only cancel and OK get the touch-area call, both with the card elevation dimension.
        float elevation = getResources().getDimension(DimenResources.cardElevation);
        ViewUtils.expandTouchArea(cancelTextView, customView, elevation);
        ViewUtils.expandTouchArea(okTextView, customView, elevation);
        Dialog dialog = builder.create();
        // With cancelable off and outside touches ignored, neither a back press nor a tap outside
        // closes the dialog, so it ends only through one of its buttons.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface ConfirmListener {
        void onCancel();

        void onOk();

        void onConfirm();
    }
}
