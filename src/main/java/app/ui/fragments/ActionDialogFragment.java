/*
 * Builds a one-message dialog from its arguments Bundle. Each factory writes the title, message
 * and button settings into the Bundle and may store a listener, and onCreateDialog reads them back
 * to fill a custom layout hosted by an AlertDialog. The OK button calls onConfirm and then
 * dismisses. The cancel button calls onCancel and then dismisses, but in checkbox mode only once
 * the box is ticked. Labels and visibility are rebuilt from the Bundle whenever the dialog is
 * created again.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.driver.ui.DimenResources;
import app.driver.ui.LayoutIds;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.ViewUtils;

/**
 * Message dialog configured only through the factory methods below. Bundle keys: "title",
 * "message", "ok", "cancel_text", "cancel" (show cancel button) and "checkbox".
 */
public class ActionDialogFragment extends DialogFragment {

    public interface DialogActionListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Not kept in the arguments. After the system recreates the dialog it is null, and the buttons
     * only dismiss.
     */
    private DialogActionListener listener;

    /**
     * The public no-argument constructor lets the system recreate the fragment; all settings then
     * come from getArguments.
     */
    public ActionDialogFragment() {}

    /**
     * Stores neither a listener nor a cancel key, so the cancel button is hidden and OK only
     * dismisses.
     */
    public static ActionDialogFragment newOkDialog(final String title, final String message,
                                                     final String confirmButtonText) {
        final ActionDialogFragment dialog = new ActionDialogFragment();

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok", confirmButtonText);
        dialog.setArguments(args);

        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Stores cancel_text and the cancel flag so both buttons can appear; the listener gets
     * onConfirm for yes and onCancel for no.
     */
    public static ActionDialogFragment newConfirmDialog(final String title, final String message,
                                                          final String yes, final String no, final boolean cancelable, final DialogActionListener listener) {
        final ActionDialogFragment dialog = new ActionDialogFragment();

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok", yes);
        args.putString("cancel_text", no);
        args.putBoolean("cancel", cancelable);
        dialog.setArguments(args);

        dialog.listener = listener;
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Same as newConfirmDialog plus the checkbox flag. With hasCheckbox true, the message moves
     * onto the checkbox and the cancel button waits for a tick.
     */
    public static ActionDialogFragment newCheckboxDialog(final String title, final String message,
                                                          final String ok, final String cancelText, final boolean cancelable, final boolean hasCheckbox, final DialogActionListener listener) {
        final ActionDialogFragment dialog = new ActionDialogFragment();

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok", ok);
        args.putString("cancel_text", cancelText);
        args.putBoolean("cancel", cancelable);
        args.putBoolean("checkbox", hasCheckbox);
        dialog.setArguments(args);

        dialog.listener = listener;
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Only an OK label is stored, so the cancel button is hidden and the listener can only receive
     * onConfirm.
     */
    public static ActionDialogFragment newActionDialog(final String title, final String message,
                                                         final String actionLabel, final DialogActionListener actionListener) {
        final ActionDialogFragment dialog = new ActionDialogFragment();

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok", actionLabel);
        dialog.setArguments(args);

        dialog.listener = actionListener;
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * With cancelable true the cancel button appears with the layout's own text, because no
     * cancel_text is stored.
     */
    public static ActionDialogFragment newCancelableDialog(final String title, final String message,
                                                             final String confirmButtonText, final boolean cancelable, final DialogActionListener listener) {
        final ActionDialogFragment dialog = new ActionDialogFragment();

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("ok", confirmButtonText);
        args.putBoolean("cancel", cancelable);
        dialog.setArguments(args);

        dialog.listener = listener;
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Stores no ok key, so the OK text and the cancel button's visibility both stay as the layout
     * defines them.
     */
    public static ActionDialogFragment newInfoDialog(final String title, final String message,
                                                       final DialogActionListener listener) {
        final ActionDialogFragment dialog = new ActionDialogFragment();

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);

        dialog.listener = listener;
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // getArguments is null for an instance built with the plain constructor and no factory,
        // and these reads then throw.
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("message");

        // Null root because the AlertDialog supplies the parent for this view.
        final View view = getActivity().getLayoutInflater().inflate(LayoutIds.dialogMessage, null);
        // The builder takes the activity as its context, so the dialog uses the activity's theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        final TextView titleView = view.findViewById(ViewIds.dialogTitle);
        final TextView messageView = view.findViewById(ViewIds.dialogMessage);
        final TextView okButton = view.findViewById(ViewIds.dialogOk);
        final TextView cancelButton = view.findViewById(ViewIds.actionText);
        final CheckBox messageCheckbox = view.findViewById(ViewIds.dialogCheckbox);

        // A null title hides the title row instead of showing empty text.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // A null message leaves the text view empty, because setText treats null as empty text.
        messageView.setText(message);

        // Cancel visibility is set only when a non-null "ok" label exists. Without one, the layout
        // default applies.
        if (getArguments().containsKey("ok")) {
            final String buttonText = getArguments().getString("ok");
            if (buttonText != null) {
                okButton.setText(buttonText);
                // Example: newConfirmDialog with cancelable false stores cancel=false and hides
                // the button, and newActionDialog stores no cancel key, so its button is hidden as
                // well.
                cancelButton.setVisibility((getArguments().containsKey("cancel")
                        ? getArguments().getBoolean("cancel", false) : false) ? View.VISIBLE : View.GONE);
            }
        }

        // Applied whether or not the cancel button is visible, so a hidden button still carries
        // the text.
        if (getArguments().containsKey("cancel_text")) {
            final String cancelButtonText = getArguments().getString("cancel_text");
            if (cancelButtonText != null) {
                cancelButton.setText(cancelButtonText);
            }
        }

        // In checkbox mode the message becomes the checkbox label. The message view is INVISIBLE,
        // not GONE, so it still takes up space. An empty message keeps the checkbox's layout text.
        final boolean hasCheckboxMessage = getArguments().containsKey("checkbox")
                ? getArguments().getBoolean("checkbox", false) : false;

        if (hasCheckboxMessage) {
            messageCheckbox.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.INVISIBLE);
            if(message != null && !message.isEmpty()){
                // Example: in newCheckboxDialog the message string labels the checkbox, while
                // messageView still holds the same text out of sight.
                messageCheckbox.setText(message);
            }
        } else {
            messageCheckbox.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        }

        // The listener runs before dismiss, so it is called while the dialog is still attached.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        // In checkbox mode the cancel button works only once the box is ticked; until then a toast
        // is shown and the dialog stays open. The OK button has no such check.
        final boolean checkboxRequired = hasCheckboxMessage;
        // The tick is read at the moment of the click, so unticking the box blocks cancel again.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v5) {
                if (checkboxRequired && !messageCheckbox.isChecked()) {
                    if(checkboxRequired && !messageCheckbox.isChecked()){
                        // The toast uses getContext; no listener is called and the dialog stays
                        // open.
                        Toast.makeText(getContext(), getString(StringRes.checkboxRequired), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    dismiss();
                }
            }
        });

        final float cardElevation = getResources().getDimension(DimenResources.cardElevation);
        // Both buttons are passed to expandTouchArea with the same card elevation dimension.
        ViewUtils.expandTouchArea(okButton, view, cardElevation);
        ViewUtils.expandTouchArea(cancelButton, view, cardElevation);

        // The builder has no buttons of its own, so every action comes from the views in the
        // inflated layout.
        final Dialog dialog = builder.create();
        // Applies to every factory and overrides the flag each one set, so back and outside
        // touches never dismiss.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
