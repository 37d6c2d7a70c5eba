/*
 * Shows a dialog of date-range options as radio buttons and reports the driver's choice to a
 * DateRangeListener. Checking the "Custom Range" button reveals a panel with two read-only date
 * fields, each filled through a system date picker in dd/MM/yyyy form. The OK button requires a
 * checked option and, while the custom panel is shown, text in both fields. It then passes the
 * option label and dates to the listener and closes; otherwise it shows a toast. The listener
 * comes from newInstance or, when that is absent, from the parent fragment.
 */
package app.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

public class DateRangeDialogFragment extends DialogFragment {

    public interface DateRangeListener {
        /**
         * startDate and endDate are dd/MM/yyyy strings only for "Custom Range", both picked. For
         * every other option both are null.
         */
        void onRangeSelected(String option, String startDate, String endDate);
    }

    private DateRangeListener listener;
    /**
     * Holds whichever date picker was opened last; each tap on either date field replaces it with
     * a new dialog.
     */
    DatePickerDialog datePickerDialog;
    /**
     * The last validation toast, kept so a successful OK can cancel it before the dialog closes.
     */
    private Toast toast;

    /**
     * The listener lives in this field. A fragment the system recreates on its own starts with it
     * null and takes its parent fragment, which showed it, as the listener instead.
     */
    public static DateRangeDialogFragment newInstance(DateRangeListener listener) {
        DateRangeDialogFragment fragment = new DateRangeDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (listener == null) {
            // The cast requires the parent fragment to implement DateRangeListener; a parent that
            // does not throws ClassCastException here.
            listener = (DateRangeListener) getParentFragment();
        }

        SessionManager sessionManager=SessionManager.getInstance(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dateRangeView = inflater.inflate(LayoutIds.dateRangeDialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dateRangeView);


        final LinearLayout customRangeLayout = dateRangeView.findViewById(ViewIds.customRangeLayout);
        // Hidden until the Custom Range button is checked. Its visibility is also what the OK
        // check uses to decide whether both dates are required.
        customRangeLayout.setVisibility(View.GONE);

        RadioGroup dateOptionsGroup = dateRangeView.findViewById(ViewIds.dateOptionsGroup);

        dateOptionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                // Matching is on the button's visible label, ignoring case, so a different label
                // in the layout would keep the panel from ever appearing.
                if (radioButton.getText().toString().equalsIgnoreCase("Custom Range")) {
                    customRangeLayout.setVisibility(View.VISIBLE);
                } else {
                    customRangeLayout.setVisibility(View.GONE);
                }
            }
        });

        final EditText startDateInput = dateRangeView.findViewById(ViewIds.startDateInput);
        // TYPE_NULL keeps the soft keyboard from opening, so text reaches the field only through
        // the date picker.
        startDateInput.setInputType(InputType.TYPE_NULL);

        startDateInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the picker opens
                // on today's date.
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. For example, day 5 and month 0
                        // give "05/01/" followed by the four-digit year.
                        startDateInput.setText(String.format("%02d",dayOfMonth)+ "/" +
                                String.format("%02d",(monthOfYear + 1)) + "/" + year);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        final EditText endDateInput = dateRangeView.findViewById(ViewIds.endDateInput);
        endDateInput.setInputType(InputType.TYPE_NULL);

        endDateInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Built exactly as the start date, so the listener receives both strings
                        // in one format.
                        endDateInput.setText(String.format("%02d",dayOfMonth) + "/" +
                                String.format("%02d",(monthOfYear + 1))  + "/" + year);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });



        TextView cancelButton = dateRangeView.findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView okButton = dateRangeView.findViewById(ViewIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, so only a positive
                // id counts as a choice; "Custom Range" (its dates shown) counts once both dates
                // are picked.
                int selectedId = dateOptionsGroup.getCheckedRadioButtonId();

                // For example, Custom Range checked with only a start date picked: the panel is
                // visible and the end length is 0, so the toast branch runs.
                if (selectedId > 0 && (customRangeLayout.getVisibility() != View.VISIBLE
                        || startDateInput.length() > 0 && endDateInput.length() > 0)) {
                    RadioButton radioButton = dateOptionsGroup.findViewById(selectedId);
                    if (radioButton.getText().toString().equalsIgnoreCase("Custom Range")) {
                        // These lookups return the same views as startDateInput and endDateInput
                        // found above.
                        EditText startDate = dateRangeView.findViewById(ViewIds.startDateInput);
                        EditText endDate = dateRangeView.findViewById(ViewIds.endDateInput);
                        listener.onRangeSelected(radioButton.getText().toString(), startDate.getText().toString(), endDate.getText().toString());
                    } else {
                        listener.onRangeSelected(radioButton.getText().toString(), null, null);
                    }

                    // Cancelling a toast left over from an earlier failed press keeps it from
                    // lingering after the dialog is gone.
                    if (toast != null) {
                        toast.cancel();
                    }

                    dismiss();
                } else {
                    // Each failed press replaces the field with a new toast, and only the latest
                    // one is cancelled later.
                    toast = Toast.makeText(getActivity(), "Please select any option.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });


        // No buttons are set on the builder; the layout's own TextViews act as OK and Cancel.
        return builder.create();
    }
}
