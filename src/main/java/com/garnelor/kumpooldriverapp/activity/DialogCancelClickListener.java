/*
 * Cancel button of the scheduled-jobs alert: it applies the "Online" status to the activity with a
 * false flag and empty text, then closes the dialog.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DialogCancelClickListener implements View.OnClickListener {

    final JobCountCallback callback;
    final AlertDialog dialog;

    DialogCancelClickListener(JobCountCallback callback, AlertDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        callback.activity.applyDriverStatus("Online", false, "");
        dialog.dismiss();
    }
}
