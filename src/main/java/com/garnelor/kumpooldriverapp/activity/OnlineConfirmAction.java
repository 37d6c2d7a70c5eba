package com.garnelor.kumpooldriverapp.activity;

import com.garnelor.kumpooldriverapp.WebServiceUtils;

class OnlineConfirmAction implements MainActivity.StatusChangeCallback {

    final DialogConfirmClickListener clickListener;

    OnlineConfirmAction(DialogConfirmClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onConfirm() {
        // Shows Online again with no warning text.
        clickListener.callback.activity.applyDriverStatus("Online", false, "");
    }

    @Override
    public void onCancel() {
        // Releases scheduled jobs using the parent activity. The reply is ignored.
        WebServiceUtils.getTssApi(clickListener.callback.activity.getParent())
                .reassignJobOnToggleOffline(new EmptyResponseCallback(this));
    }
}
