/*
 * Handles pull-to-refresh. The point ids are cleared before reloadJobs runs, so that reload sees
 * no active stop.
 */
package app.ui.fragments;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final NextStopCallback callback;

    RefreshListener(NextStopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRefresh() {

        // clear the active stop and reload jobs
        callback.owner.activity.setPointIds(null);
        callback.owner.reloadJobs();
    }
}
