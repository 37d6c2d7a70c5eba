/*
 * Decides how a status change goes on once the scheduled job count arrives. When the reply has
 * code 200 and a positive JobCount, it shows an alert. The alert's OK button continues the change
 * and its Cancel button applies "Online" instead. Any other reply, including a null one, and any
 * network failure call setDriverStatus straight away with a null action. The activity, status
 * name, session and label stored here are read later by both button listeners.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.model.JobScheduleCountResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class JobCountCallback implements Callback<JobScheduleCountResponse> {

    final MainActivity activity;
    final String statusName;
    final SessionManager session;
    final String statusLabel;

    JobCountCallback(MainActivity activity, String statusName, SessionManager session,
                     String statusLabel) {
        this.activity = activity;
        this.statusName = statusName;
        this.session = session;
        this.statusLabel = statusLabel;
    }

    @Override
    public void success(JobScheduleCountResponse countResponse, Response raw) {
        if (activity.isDestroyed()) {
            return;
        }
        if (countResponse != null && countResponse.getReturnCode() == 200
                && countResponse.JobCount > 0) {
            View dialogView = activity.getLayoutInflater().inflate(LayoutIds.dialogAlert, null);
            TextView alertText = dialogView.findViewById(ViewIds.alertText);
            Button okButton = dialogView.findViewById(ViewIds.okButton);
            Button cancelButton = dialogView.findViewById(ViewIds.cancelButton);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            // Not cancelable, so the dialog only closes through one of its two buttons.
            builder.setCancelable(false);
            AlertDialog dialog = builder.show();
            alertText.setText(activity.getString(StringRes.scheduledJobsAlert));
            // Each listener gets this callback and the shown dialog, so it can reach the stored
            // status values and dismiss the dialog.
            okButton.setOnClickListener(new DialogConfirmClickListener(this, dialog));
            cancelButton.setOnClickListener(new DialogCancelClickListener(this, dialog));
        } else {
            activity.setDriverStatus(statusName, session, statusLabel, null);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (activity.isDestroyed()) {
            return;
        }
        activity.setDriverStatus(statusName, session, statusLabel, null);
    }
}
