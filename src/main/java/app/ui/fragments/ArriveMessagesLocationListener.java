/*
 * Takes one location fix and asks the web service for arrival messages. The request carries both
 * the driver's current position and the target stop's position. The reply goes to an
 * ArriveMessagesCallback built around this listener, so the fragment, user id and recipients
 * stored here carry through to sending the chosen message.
 */
package app.ui.fragments;

import android.location.Location;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesRequest;

import java.util.ArrayList;

class ArriveMessagesLocationListener implements NextStopFragment.LocationCallback {
    final NextStopFragment fragment;
    final int userId;
    final double targetLat;
    final double targetLng;
    final ArrayList recipients;

    ArriveMessagesLocationListener(NextStopFragment fragment, int userId, double targetLat, double targetLng, ArrayList recipients) {
        this.fragment = fragment;
        this.userId = userId;
        this.targetLat = targetLat;
        this.targetLng = targetLng;
        this.recipients = recipients;
    }

    @Override
    public void onLocation(Location location) {
        // A null fix ends the chain: no request is made and no message or toast appears.
        if (location == null)
            return;

        double currentLat = location.getLatitude();
        double currentLng = location.getLongitude();

        DriverArriveMessagesRequest request = new DriverArriveMessagesRequest(userId, currentLat, currentLng, targetLat, targetLng);

        WebServiceUtils.getTssApi(fragment.getContext())
                .getDriverArriveMessages(request, new ArriveMessagesCallback(this));
    }
}
