package app.ui.fragments;

import android.location.Location;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesRequest;

import java.util.ArrayList;

/**
 * Turns one location fix into an arrive-messages request that carries both the driver's position
 * and the stop's target coordinates.
 */
class ArriveMessagesLocationListener implements NextStopFragment.LocationCallback {
    final NextStopFragment fragment;
    final int jobId;
    final double targetLat;
    final double targetLng;
    final ArrayList messages;

    ArriveMessagesLocationListener(NextStopFragment fragment, int jobId, double targetLat, double targetLng, ArrayList messages) {
        this.fragment = fragment;
        this.jobId = jobId;
        this.targetLat = targetLat;
        this.targetLng = targetLng;
        this.messages = messages;
    }

    @Override
    public void onLocation(Location location) {
        // Without a fix nothing is requested, so neither a dialog nor a toast appears.
        if (location == null)
            return;

        double currentLat = location.getLatitude();
        double currentLng = location.getLongitude();

        DriverArriveMessagesRequest request = new DriverArriveMessagesRequest(jobId, currentLat, currentLng, targetLat, targetLng);

        WebServiceUtils.getTssApi(fragment.getContext())
                .getDriverArriveMessages(request, new ArriveMessagesCallback((ArriveMessagesLocationListener)this));
    }
}
