/*
 * Shows a title and a single-choice list of reason strings built at runtime, and reports the
 * chosen reason's text to a ReasonListener. Each string becomes a tinted RadioButton taken from a
 * row layout, given an id from 101 upward, and added to the group. OK sends the checked button's
 * label and closes, or shows a toast when none is checked; Cancel only closes.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;

public class ReasonDialogFragment extends DialogFragment {

    public interface ReasonListener {
        void onReasonSelected(String reason);
    }

    private ReasonListener listener;

    private String title;
    /**
     * Set only by newInstance, like title and listener. onCreateDialog iterates over it, so it
     * must be non-null.
     */
    private List<String> reasons;
    private Toast toast;

    public static ReasonDialogFragment newInstance(String title, List<String> reasonList, ReasonListener listener) {
        ReasonDialogFragment fragment = new ReasonDialogFragment();
        fragment.listener = listener;
        fragment.title = title;
        fragment.reasons = reasonList;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SessionManager sessionManager=SessionManager.getInstance(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View reasonView = inflater.inflate(LayoutIds.reasonDialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(reasonView);

        TextView reasonTitle = reasonView.findViewById(ViewIds.reasonTitle);
        reasonTitle.setText(title);

        final RadioGroup reasonGroup = reasonView.findViewById(ViewIds.reasonGroup);

        int idCounter = 1;
        for (String r : reasons) {
            // Each row is inflated to obtain its RadioButton, and only that button is added to the
            // group.
            View rowView = inflater.inflate(LayoutIds.reasonItem, null);
            RadioButton reasonRadio = rowView.findViewById(ViewIds.reasonRadio);
            reasonRadio.setText(r);
            reasonRadio.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getActivity(),
                    ThemeResources.radioButtonTint)));

            // Ids run 101, 102 and onward in list order, so three reasons get 101, 102 and 103.
            // Every id is positive and passes the OK check.
            reasonRadio.setId(100 + idCounter++);
            reasonGroup.addView(reasonRadio);
        }

        TextView cancelButton = reasonView.findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView okButton = reasonView.findViewById(ViewIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = reasonGroup.getCheckedRadioButtonId();

                // -1 means no button is checked, and every generated id exceeds 100.
                if (selectedId > 0) {
                    RadioButton reasonRadio = reasonGroup.findViewById(selectedId);
                    // The label text itself is the result, so two equal strings in the list look
                    // the same to the listener.
                    listener.onReasonSelected(reasonRadio.getText().toString());

                    if (toast != null) {
                        toast.cancel();
                    }

                    dismiss();
                } else {
                    toast = Toast.makeText(getActivity(), "Please select a reason", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        return builder.create();
    }
}
