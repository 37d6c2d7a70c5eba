/*
 * Lets the driver type remarks and send an issue report that combines the driver's session data,
 * the current stop and the last known location. newInstance puts driver, branch and zone values
 * from the SessionManager into the arguments, along with the stop's state text, job ids, passenger
 * counts and status, and it keeps the activity and summary in fields. The submit button rejects
 * blank remarks with a toast and otherwise calls sendReport. sendReport shows a progress dialog,
 * waits for the activity's last location, copies the arguments into the String fields and posts
 * the request. setLoading keeps the submitting flag and the progress dialog in step, and the
 * dialog's back handling reads that flag.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.DriverReportIssueRequest;
import com.garnelor.kumpooldriverapp.model.NextStopSummary;
import com.garnelor.kumpooldriverapp.model.Point;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.AppHelpers;
import app.util.ErrorLogger;
import app.util.KeyboardUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportIssueDialogFragment extends DialogFragment {
    /**
     * Set by newInstance or, after recreation, by onAttach. Every keyboard, fragment manager and
     * API call in this class goes through it.
     */
    private MainActivity activity;
    private NextStopSummary summary;
    /**
     * The last toast shown. It is kept so that cancel and a later submit can cancel it before
     * closing or sending.
     */
    private Toast toast;
    private EditText remarksField;

    /**
     * These fields are filled from the arguments only inside sendReport's location callback, just
     * before the request is built.
     */
    private String driverId;
    private String driverName;
    private String branchName;
    private String zoneId;
    private String zoneName;
    private String driverPhone;
    private String currentState;
    private String noOfPax;
    private String noOfPickUpPax;
    private String noOfDropOffPax;
    private String pickupJobIds;
    private String dropoffJobIds;
    private String jobStatus;
    private String remarks;

    /**
     * True between setLoading(true) and setLoading(false).
     */
    private boolean submitting = false;
    private DialogFragment progressDialog = null;

    /**
     * activity and summary live in fields, not in arguments; onAttach refills activity only when
     * the field is empty. The session's values are always put; with a null summary the stop's
     * values read back as null.
     */
    public static ReportIssueDialogFragment newInstance(MainActivity activity, NextStopSummary summary) {
        SessionManager session = SessionManager.getInstance(activity);
        ReportIssueDialogFragment fragment = new ReportIssueDialogFragment();
        fragment.activity = activity;
        fragment.summary = summary;

        Bundle args = new Bundle();
        args.putString("DriverId", String.valueOf(session.getDriverId()));
        args.putString("DriverName", session.getMemberInfo().getFullName());
        args.putString("DriverPhoneNo", session.getMemberInfo().getMobile());
        args.putString("BranchName", session.getCompanyInfo().Name);
        args.putString("ZoneId", session.getCompanyInfo().KumpoolZoneId);
        args.putString("ZoneName", session.getCompanyInfo().KumpoolZoneName);

        if (summary != null) {
            // The state text depends on the status, compared case-insensitively. ACCEPTED gives
            // "Going to " plus the address, DELIVERY_IN_PROGRESS gives "Delivering to ", and
            // REACHED_PICK_UP or REACHED_DROP_OFF gives "Arrived at ". Any other status puts no
            // "CurrentState", so it reads back as null.
            if (summary.Status.equalsIgnoreCase("ACCEPTED")) {
                args.putString("CurrentState", "Going to " + summary.Address);
            }
            if (summary.Status.equalsIgnoreCase("DELIVERY_IN_PROGRESS")) {
                args.putString("CurrentState", "Delivering to " + summary.Address);
            }else{
                if (summary.Status.equalsIgnoreCase("REACHED_PICK_UP") || summary.Status.equalsIgnoreCase("REACHED_DROP_OFF")) {
                    args.putString("CurrentState", "Arrived at " + summary.Address);
                }
            }

            // The job ids of each list are joined with ", ". For example, pick-up points with ids
            // 101 and 205 give "101, 205", and an empty list gives an empty string.
            List<String> pickupIdList = new ArrayList<>();
            for (Point pickups : summary.PickUpPoints) {
                pickupIdList.add(String.valueOf(pickups.JobRequestID));
            }

            List<String> dropoffIdList = new ArrayList<>();
            for (Point dropOff : summary.DropOffPoints) {
                dropoffIdList.add(String.valueOf(dropOff.JobRequestID));
            }

            String pickupJobIds = String.join(", ", pickupIdList);
            String dropoffJobIds = String.join(", ", dropoffIdList);

            args.putString("Pickup_JobIds", pickupJobIds);
            args.putString("Dropoff_JobIds", dropoffJobIds);
            // NoOfPax is stored as it is, while the pick-up and drop-off counts pass through
            // String.valueOf.
            args.putString("NoOfPax", summary.NoOfPax);
            args.putString("NoOfPickUpPax", String.valueOf(summary.PickUpPax));
            args.putString("NoOfDropOffPax", String.valueOf(summary.DropOffPax));
            // "JobStatus" is the key that sendReport checks to tell whether a summary was given.
            args.putString("JobStatus", summary.Status);
        }

        fragment.setArguments(args);
        return fragment;
    }

    public void sendReport() {
        Bundle args = getArguments();
        // The stop's values are put only when there is a stop summary.
        if (args != null && args.containsKey("JobStatus")) {
            // The progress dialog goes up before the location is requested, so back is ignored for
            // the whole wait.
            setLoading(true);
            // Everything below runs only when the activity delivers a location, which may be null.
            // Until then, no request is built.
            activity.getLastLocation(new MainActivity.LocationCallback() {
                @Override
                public void onLocation(Location newLocation) {
                    driverId = args.getString("DriverId");
                    driverName = args.getString("DriverName");
                    driverPhone = args.getString("DriverPhoneNo");
                    branchName = args.getString("BranchName");
                    zoneId = args.getString("ZoneId");
                    zoneName = args.getString("ZoneName");
                    currentState = args.getString("CurrentState");
                    pickupJobIds = args.getString("Pickup_JobIds");
                    dropoffJobIds = args.getString("Dropoff_JobIds");
                    noOfPax = args.getString("NoOfPax");
                    noOfPickUpPax = args.getString("NoOfPickUpPax");
                    noOfDropOffPax = args.getString("NoOfDropOffPax");
                    jobStatus = args.getString("JobStatus");
                    // The remarks are read again from the field, untrimmed, and replace the
                    // trimmed copy that the submit handler stored.
                    remarks = remarksField.getText().toString();

                    // The timestamp sent is the time of the location fix, not the time of sending.
                    // Without a fix, 0,0 and the time of sending go out instead.
                    long newLatestCoordinateTime = newLocation != null ? newLocation.getTime() : System.currentTimeMillis();
                    double newLatestLat = newLocation != null ? newLocation.getLatitude() : 0;
                    double newLatestLong = newLocation != null ? newLocation.getLongitude() : 0;
                    DriverReportIssueRequest request =
                            new DriverReportIssueRequest(driverId, driverName, branchName, zoneId, zoneName, driverPhone,
                                    "1.9.8", currentState, noOfPax, noOfPickUpPax,
                                    noOfDropOffPax, pickupJobIds, dropoffJobIds,
                                    jobStatus, remarks, newLatestLat, newLatestLong,
                                    new Date(newLatestCoordinateTime));

                    // Both callbacks end the loading state and close this dialog before anything
                    // else is shown.
                    WebServiceUtils.getKdbsApi(activity).reportIssue(request, new Callback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse result, Response response) {
                            // The progress dialog and this dialog are closed before the outcome is
                            // shown, on both success and failure, allowing state loss: the reply may
                            // come while the app is in the background. A screen that is closing
                            // or gone has nothing left to close or show.
                            if (activity.isFinishingOrDestroyed()) return;
                            setLoading(false);
                            dismissAllowingStateLoss();

                            // This dialog is already dismissed, so any message goes through the
                            // activity's fragment manager.
                            // Only return code 200 counts as sent.
                            if (result.getReturnCode() == 200) {
                                toast = Toast.makeText(getActivity(), getString(StringRes.reportSentMessage), Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                activity.getSupportFragmentManager().beginTransaction()
                                        .add(MessageDialogFragment.newMessage("", "Driver submit an report failed."), "driversubmitreporterror").commitAllowingStateLoss();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // AppHelpers.errorMessage builds the message, with the fixed text as
                            // its fallback. The error is logged before the finishing check, so a
                            // failure is recorded even when nothing can be shown.
                            String message = AppHelpers.errorMessage(error, "Driver submit an report failed.");

                            ErrorLogger.log("Report Issue", error, message);
                            if (activity.isFinishingOrDestroyed()) return;
                            setLoading(false);
                            dismissAllowingStateLoss();
                            activity.getSupportFragmentManager().beginTransaction()
                                    .add(MessageDialogFragment.newMessage("", message), "driversubmitreporterror").commitAllowingStateLoss();
                        }
                    });
                }
            });
        } else {
            // Without a stop summary nothing is sent. The message is shown on the activity's
            // fragment manager, setLoading(false) closes any earlier progress dialog, and this
            // dialog closes.
            MessageDialogFragment.newMessage("", "Not enough information to send report. Please try again.")
                    .show(activity.getSupportFragmentManager(), "driversubmitreporterror");
            setLoading(false);
            dismiss();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every touch on the dialog's root view is consumed. A press hides the keyboard, and a
        // release is passed on as a click through performClick.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.performClick();
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        remarksField = view.findViewById(ViewIds.remarksField);
        // The remarks field takes focus and the keyboard is asked for at once, matching the
        // visible soft-input mode set in onCreateDialog.
        remarksField.requestFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(remarksField, InputMethodManager.SHOW_IMPLICIT);

        TextView cancelButton = view.findViewById(ViewIds.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending toast is cancelled so it does not stay on screen after the dialog
                // closes.
                if (toast != null)
                    toast.cancel();

                dismiss();
            }
        });

        TextView submitButton = view.findViewById(ViewIds.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarksField.clearFocus();
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(remarksField.getWindowToken(), 0);
                // The remarks are trimmed for the check, so input of only spaces counts as empty
                // and shows the enter-report toast instead of sending.
                remarks = remarksField.getText().toString().trim();

                if (remarks.isEmpty()) {
                    remarksField.clearFocus();
                    KeyboardUtils.hideKeyboard(view);

                    toast = Toast.makeText(getActivity(), getString(StringRes.enterReportMessage), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    if (toast != null)
                        toast.cancel();

                    sendReport();
                }
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Back is ignored while submitting is true, from setLoading(true) until setLoading(false).
        Dialog dialog = new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                if (!submitting)
                    dismiss();
            }
        };

        // Touches outside the dialog do not close it. It closes only through cancel, through back
        // while not submitting, or when a send ends.
        dialog.setCanceledOnTouchOutside(false);
        // requestFeature has to be called before the dialog gets its content, which DialogFragment
        // sets after this method returns.
        dialog.getWindow().requestFeature(STYLE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    /**
     * Any earlier progress dialog is dismissed first, so at most one is shown. A true value adds a
     * fresh one under "ProgressSubmitReportDialog"; false only dismisses it and keeps the
     * reference.
     */
    public void setLoading(boolean loading) {
        submitting = loading;
        if (progressDialog != null)
            progressDialog.dismissAllowingStateLoss();

        if (loading) {
            progressDialog = LoadingDialogFragment.newInstance("sending report..");
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(progressDialog, "ProgressSubmitReportDialog");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // After the system recreates the dialog, the field is empty and is taken from the context,
        // so the host has to be a MainActivity for the cast.
        if (activity == null)
            activity = ((MainActivity)context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.reportIssueLayout, container, false);
    }
}
