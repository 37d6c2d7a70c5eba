/*
 * Shows a dialog where the driver enters a reason and cancels a job by id. The job id arrives
 * through the fragment arguments and is read in onViewCreated. The activity comes from newInstance
 * or, when the system recreates the fragment, from onAttach. Tapping the cancel button trims the
 * reason and rejects an empty one with a toast; otherwise it sends a cancel request behind a
 * blocking progress dialog. While the request is pending, the submitting flag makes the back key
 * do nothing. The Retrofit callback clears the flag, then either returns to the scheduled screen
 * or reports an error.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.driver.api.JobRequestApi;
import app.driver.ui.DimenResources;
import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.ViewUtils;
import app.util.KeyboardUtils;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.CancelJobInput;
import com.garnelor.kumpooldriverapp.model.CancelJobResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * fragment to cancel job
 */
public class CancelJobDialogFragment extends DialogFragment {
    /**
     * Set by newInstance, or by onAttach when the fragment was recreated without it.
     * onCreateDialog and the listeners use it as their context, and onAttach runs before the
     * dialog is built.
     */
    private MainActivity activity;
    private int jobId;
    /**
     * Trimmed text taken from the input on the cancel click. It is written just before
     * submitCancelJob reads it into the request.
     */
    private String reason;
    private EditText reasonInput;
    /**
     * True from the moment the request is sent until a callback runs. The dialog's onBackPressed
     * ignores the back key while it is true.
     */
    private boolean submitting = false;

    /**
     * The error message is shown only when the activity reports no active job. When isJobActive()
     * is true, the failure shows nothing beyond the progress dialog being dismissed.
     */
    private void showCancelError() {
        if (!activity.isJobActive()) {
            MessageDialogFragment.newMessage(null, getString(StringRes.cancelJobError))
                    .show(getActivity().getSupportFragmentManager(), "cancelJobRequest");
        }
    }

    private void submitCancelJob() {
        // The indeterminate progress dialog is final so the anonymous callback can dismiss it in
        // either outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(StringRes.cancelJobProgress), true);
        JobRequestApi api = WebServiceUtils.getTssApi(getContext());
        CancelJobInput input = new CancelJobInput();
        input.JobRequestID = jobId;
        input.Reason = reason;
        // The session holds the user ID as a string. Integer.parseInt throws NumberFormatException
        // for a non-numeric value, before submitting is set or any request is sent.
        input.CreatedBy = Integer.parseInt(SessionManager.getInstance(activity).getMemberInfo().getUserID());
        submitting = true;
        api.cancelJob(input, new Callback<CancelJobResponse>() {
            // Shared by the 200 case and the already-rejected case. It clears the selected index
            // to -1, switches the activity to the scheduled screen, then closes this dialog.
            // dismissAllowingStateLoss is used because the response can arrive after the activity
            // saved its state, when a plain dismiss would throw IllegalStateException.
            private void onCancelSuccess() {
                SessionManager.getInstance(activity).setSelectedIndex(-1);
                activity.showScheduledFragment();
                dismissAllowingStateLoss();
            }

            @Override
            public void success(CancelJobResponse result, Response response) {
                // Once the activity is gone or finishing, no dialog or fragment change can be
                // shown, so the result is dropped.
                if (activity == null || activity.isFinishingOrDestroyed()) return;
                submitting = false;
                progressDialog.dismiss();
                // Only return code 200, or 400 with one of the three reject statuses, counts as
                // cancelled. Every other result goes to showCancelError.
                if (result.getReturnCode() == 200) {
                    onCancelSuccess();
                } else if (result.getReturnCode() == 400 && result.getStatus() != null && (result.getStatus().equals("REJECT_CUSTOMER") || result.getStatus().equals("REJECT_SYS_ADMIN") || result.getStatus().equals("REJECT_DRIVER"))) {
                    // a job that is already rejected is handled like a cancelled one
                    onCancelSuccess();
                } else {
                    // Reached for, say, code 400 with a null or unlisted status, or code 500. By
                    // contrast, code 400 with status REJECT_DRIVER closes the dialog as if
                    // cancelled.
                    showCancelError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP errors end here. The same guard as success applies, and the
                // flag and progress dialog are reset before the error is shown.
                if (activity == null || activity.isFinishingOrDestroyed()) return;
                submitting = false;
                progressDialog.dismiss();
                showCancelError();
            }
        });
    }

    /**
     * New instance cancel job dialog fragment.
     *
     * @param activity The activity
     * @param jobId    The job id
     * @return The CancelJobDialogFragment object
     */
    public static CancelJobDialogFragment newInstance(MainActivity activity, int jobId) {
        // The activity is kept only on the instance, while the job id goes into the arguments
        // Bundle so it is restored when the system recreates the fragment.
        CancelJobDialogFragment fragment = new CancelJobDialogFragment();
        fragment.activity = activity;
        Bundle args = new Bundle();
        args.putInt("JobId", jobId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView closeButton = view.findViewById(ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A press anywhere on the root view that no child handles hides the keyboard. The release
        // is forwarded to performClick so accessibility click handling still works. Returning true
        // consumes every event that reaches the root.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.performClick();
                        break;
                }
                return true;
            }
        });
        // Focusing the input and asking for the keyboard here works together with
        // SOFT_INPUT_STATE_VISIBLE from onCreateDialog, so the keyboard opens with the dialog.
        reasonInput = view.findViewById(ViewIds.reasonInput);
        reasonInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(reasonInput, InputMethodManager.SHOW_IMPLICIT);
        // If arguments are absent, jobId keeps its default of 0.
        Bundle args = getArguments();
        if (args != null) {
            jobId = args.getInt("JobId");
        }
        ViewUtils.expandTouchArea(closeButton, view, getResources().getDimension(DimenResources.cardElevation));
        Button cancelBtn = view.findViewById(ViewIds.cancelJobButton);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonInput.clearFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(reasonInput.getWindowToken(), 0);
                // Trimming turns whitespace-only input, such as three spaces, into an empty
                // string, which is rejected with the toast instead of being sent.
                reason = reasonInput.getText().toString().trim();
                if (reason.isEmpty()) {
                    reasonInput.clearFocus();
                    KeyboardUtils.hideKeyboard(v);
                    Toast.makeText(activity, getString(StringRes.cancelReasonRequired), Toast.LENGTH_LONG).show();
                } else {
                    submitCancelJob();
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed on the dialog itself lets the back key be ignored only while a
        // request is in flight.
        Dialog dialog = new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                if (!submitting) dismiss();
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        // Window.requestFeature has to be called before content is added to the window, so it is
        // done while the dialog is being built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null) {
            // Used only when newInstance did not set the field. The host must be a MainActivity,
            // or the cast throws ClassCastException.
            activity = (MainActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cancelJobDialog, container, false);
    }
}
