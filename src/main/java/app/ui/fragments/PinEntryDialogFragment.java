/*
 * Collects a PIN in a non-cancelable dialog and hands it to a PinListener. The field submits on
 * its own half a second after the last edit once it holds exactly four characters, or at once from
 * the submit button or the keyboard's Done action. Every submit goes through submitPin, which
 * sends the text and closes. The close button and the Back key only dismiss. onDismiss, which runs
 * for every close, including the one after submitPin, drops a pending auto-submit and calls
 * onPinCancelled.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.driver.ui.DimenResources;
import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;
import app.util.KeyboardUtils;
import app.util.ViewUtils;

public class PinEntryDialogFragment extends DialogFragment {

    public interface PinListener {
        void onPinEntered(String pin);

        void onPinCancelled();
    }

    private PinListener listener;

    private EditText pinField;
    /**
     * Created in onCreateDialog. submitPin, the watcher and onDismiss all use it, so each relies
     * on onCreateDialog having run.
     */
    private Handler handler;

    public static PinEntryDialogFragment newInstance(PinListener listener) {
        PinEntryDialogFragment fragment = new PinEntryDialogFragment();
        fragment.listener = listener;
        // Blocks cancel by Back or outside touch at the fragment level; onCreateDialog sets it
        // again and adds its own Back handling.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * The system recreates this dialog (after a rotation or a process restore) without newInstance,
     * so without its listener, and a PIN would go nowhere: it then closes, and the driver collects
     * again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            dismiss();
        }
    }

    /**
     * Sends the field's text as it is, once: a pending auto-submit is removed. The button path
     * allows any non-empty length.
     */
    private void submitPin() {
        handler.removeCallbacks(autoSubmitRunnable);
        String pin = pinField.getText().toString();

        // The listener can be null for a recreated dialog; the text is then dropped and the dialog
        // still closes.
        if (listener != null) {
            listener.onPinEntered(pin);
        }

        dismiss();
    }

    /**
     * Fires 500 ms after the last edit. Any length other than four does nothing; for example,
     * "123" waits for a fourth character or a button press.
     */
    private Runnable autoSubmitRunnable = new Runnable() {
        @Override
        public void run() {
            if (pinField.length() == 4) {
                handler.removeCallbacks(autoSubmitRunnable);
                // Hides the keyboard before submitting, as the Done path does.
                KeyboardUtils.hideKeyboard(pinField);
                submitPin();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View pinEntryView = inflater.inflate(LayoutIds.pinEntryDialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(pinEntryView);

        TextView submitButton = pinEntryView.findViewById(ViewIds.submitButton);
        ImageView closeButton = pinEntryView.findViewById(ViewIds.closeButton);

        pinField = pinEntryView.findViewById(ViewIds.pinField);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPin();
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing first restarts the delay on each keystroke, so "1234" typed quickly
                // submits once, 500 ms after the "4".
                handler.removeCallbacks(autoSubmitRunnable);
                handler.postDelayed(autoSubmitRunnable, 500);

                // Submit is enabled for any non-empty text, even whitespace only, which the Done
                // path refuses.
                submitButton.setEnabled(pinField.length() > 0);
            }
        };

        pinField.addTextChangedListener(watcher);
        pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Whitespace-only text counts as empty: focus stays and nothing is sent.
                    if ((pinField.length() == 0) || (pinField.getText().toString().trim().length() == 0)) {
                        pinField.requestFocus();
                    } else {
                        KeyboardUtils.hideKeyboard(v);
                        submitPin();
                    }

                    // Returning true marks Done as handled, so the editor's default Done action
                    // does not also run.
                    return true;
                }

                return false;
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        float elevation = getResources().getDimension(DimenResources.cardElevation);

        ViewUtils.expandTouchArea(submitButton,pinEntryView,elevation);
        ViewUtils.expandTouchArea(closeButton,pinEntryView,elevation);

        AlertDialog dialog = builder.create();

        setCancelable(false);                   // make default option to false
        dialog.setCanceledOnTouchOutside(false);   // prevent outside click close

        // prevent escape keys
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP dismisses, so one Back press closes the dialog once rather than
                // on both down and up. Dismissing still reaches onDismiss and onPinCancelled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();  // dismiss the dialog
                    return true; // consume the event
                }

                return false; // let other handlers handle the event
            }
        });

        // Asks for the keyboard as soon as the window shows, together with the focus request
        // below.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        pinField.requestFocus();    // show keyboard

        handler = new Handler();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A closed dialog sends nothing: an auto-submit still pending is dropped.
        handler.removeCallbacks(autoSubmitRunnable);

        if (listener != null) {
            listener.onPinCancelled();
        }
    }
}
