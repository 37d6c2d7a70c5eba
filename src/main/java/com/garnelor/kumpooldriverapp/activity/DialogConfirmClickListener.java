package com.garnelor.kumpooldriverapp.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * OK button of the scheduled-jobs alert. It closes the dialog and goes ahead with the status
 * change, passing an OfflineConfirmAction that handles the outcome.
 */
class DialogConfirmClickListener implements View.OnClickListener {

    final JobCountCallback callback;
    final AlertDialog dialog;

    DialogConfirmClickListener(JobCountCallback callback, AlertDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        callback.activity.setDriverStatus(
                callback.statusName,
                callback.session,
                callback.statusLabel,
                new OfflineConfirmAction(this)
        );
    }
}
