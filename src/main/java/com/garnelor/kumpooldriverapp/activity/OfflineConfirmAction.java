/*
 * Handles the two outcomes of a driver status change started from a confirm dialog, reaching the
 * activity through the click listener's callback. A failure puts the shown status back, and a
 * success is followed by a second server call.
 */
package com.garnelor.kumpooldriverapp.activity;

import com.garnelor.kumpooldriverapp.WebServiceUtils;

class OfflineConfirmAction implements MainActivity.StatusChangeCallback {

    /**
     * The activity is reached through this field as callback.activity, for both the status display
     * and the parent context.
     */
    final DialogConfirmClickListener clickListener;

    OfflineConfirmAction(DialogConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onFailure() {
        // Shows Online again with no warning text.
        clickListener.callback.activity.applyDriverStatus("Online", false, "");
    }

    @Override
    public void onSuccess() {
        // Releases scheduled jobs using the parent activity. The reply is ignored.
        WebServiceUtils.getTssApi(clickListener.callback.activity.getParent())
                .reassignJobOnToggleOffline(new EmptyResponseCallback(this));
    }
}
