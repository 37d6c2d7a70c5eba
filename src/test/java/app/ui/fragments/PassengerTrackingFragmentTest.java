/*
 * Opens passenger tracking from the first pick-up row after arriving, and reads the map through
 * the SupportMapFragment callback. It checks that the passenger marker, its circle and the driver
 * marker follow both backend and device location updates.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;

import app.driver.ui.ViewIds;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

public class PassengerTrackingFragmentTest extends RideTest {

    @Test
    public void followsThePassengerAndTheDriver() {
        NextStopFragment f = arrive(0);
        // arrive(0) leaves the driver at the stop, so the driver marker starts on the pick-up
        // point.
        row(f.pickupList, 0).findViewById(ViewIds.location_view).performClick();
        waitUntil(() -> main.getCurrentFragment() instanceof PassengerTrackingFragment);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(ViewIds.mapContainer)).getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 3);
        // Markers are read by index, in the order pick-up, passenger, driver. Three markers are
        // awaited first so the list is complete.
        Marker pickUp = map[0].getMarkers().get(0), passenger = map[0].getMarkers().get(1), driver = map[0].getMarkers().get(2);
        assertEquals(new LatLng(STOP_LAT, STOP_LNG), pickUp.getPosition());
        assertEquals(new LatLng(2.9312, 101.6701), passenger.getPosition());
        assertEquals(new LatLng(2.9312, 101.6701), map[0].getCircles().get(0).getCenter());
        assertEquals(new LatLng(STOP_LAT, STOP_LNG), driver.getPosition());

        backend.passengerAt("U301", 2.9308, 101.6698);
        at(2.9306, 101.6697);
        // Five idle seconds let the screen take up both the new passenger position and the new
        // device fix. The marker objects themselves move, so the references taken earlier see the
        // change.
        idle(5);
        waitUntil(() -> passenger.getPosition().equals(new LatLng(2.9308, 101.6698)));
        assertEquals(new LatLng(2.9308, 101.6698), map[0].getCircles().get(0).getCenter());
        assertEquals(new LatLng(2.9306, 101.6697), driver.getPosition());
    }
}
