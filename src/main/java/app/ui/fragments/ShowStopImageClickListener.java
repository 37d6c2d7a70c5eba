/*
 * On click, opens an image dialog that loads the stop's StopImgUrl, under the same
 * "DisplayImageDialog" tag that ContactsSelectListener uses for contact photos.
 */
package app.ui.fragments;

import android.view.View;

import com.garnelor.kumpooldriverapp.model.NextStopSummary;

class ShowStopImageClickListener implements View.OnClickListener {
    final NextStopSummary summary;
    private final NextStopCallback callback;

    ShowStopImageClickListener(NextStopCallback callback, NextStopSummary summary) {
        this.callback = callback;
        this.summary = summary;
    }

    @Override
    public void onClick(View v) {
        NextStopFragment fragment = callback.owner;

        ImageDialogFragment.newUrlDialog(summary.StopImgUrl)
                           .show(fragment.activity.getSupportFragmentManager(), "DisplayImageDialog");
    }
}
