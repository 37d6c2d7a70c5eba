/*
 * On click, shows a new RemainingStopsFragment through the fragment's showFragment, with true as
 * the second argument.
 */
package app.ui.fragments;

import android.view.View;

class ReturnToRideClickListener implements View.OnClickListener {
    private final NextStopCallback callback;

    ReturnToRideClickListener(NextStopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.owner.showFragment(RemainingStopsFragment.newInstance(), true);
    }
}
