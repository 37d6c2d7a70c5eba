/*
 * Tracks a passenger toward a pickup point. onCreate restores the Point argument, and
 * onViewCreated asks for a map. When the map is ready, the callback places the pickup and
 * passenger markers, starts the pulse, places the driver marker from the device's last location
 * and frames all three, then starts both polling loops on main-looper handlers. onResume and
 * onStop start and stop the pulse, and onDestroy removes the pending poll runnables.
 */
package app.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.PassengerLocationResponse;
import com.garnelor.kumpooldriverapp.model.Point;

import java.util.ArrayList;
import java.util.List;

import app.driver.ui.DimensionIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;
import app.map.PulseCircle;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the pickup pin, the passenger's marker with a pulsing circle and the driver's marker on
 * one map. The passenger position comes from the server and the driver position from the device,
 * each polled every 5 seconds. point must be filled in onCreate before the view is created.
 */
public class PassengerTrackingFragment extends BaseFragment {

    /**
     * Stays null until the first location callback in onMapReady gets a non-null location;
     * updateDriverLocation does nothing while it is null.
     */
    private Marker driverMarker;
    private Marker passengerMarker;
    private GoogleMap googleMap;
    private Point point;
    private View rootView;
    private LatLng pickupPosition;
    private View mapContainer;
    private PulseCircle pulseCircle;

    /**
     * Both handlers are created lazily in onMapReady, which is why onDestroy null-checks them.
     */
    private Handler passengerHandler = null;
    private Handler driverHandler = null;

    @Override
    protected boolean shouldLoadOnResume() {
        return false;
    }

    // Polls the passenger's position every 5 seconds
    private final Runnable passengerPoller = new Runnable() {
        @Override
        public void run() {
            // point.UserId comes from the "Point" argument parsed in onCreate.
            loadPassengerLocation(point.UserId);

            // The next run is posted whether or not the request succeeds, so polling continues
            // through network errors until onDestroy removes the callback.
            passengerHandler.postDelayed(passengerPoller, 5000);
        }
    };

    // Moves the driver marker to the latest device location every 5 seconds
    private final Runnable driverPoller = new Runnable() {
        @Override
        public void run() {
            updateDriverLocation();

            // Like the passenger loop, this reposts on every run, even when no location was
            // available.
            driverHandler.postDelayed(driverPoller, 5000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.passengerTrackingLayout, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Polling is stopped here and not in onStop, so both loops keep running while the fragment
        // is stopped until it is destroyed.
        super.onDestroy();
        // Both handlers stay null until the map is ready, so onDestroy can run before any polling has
        // started.
        if(passengerHandler!=null){
            passengerHandler.removeMessages(0);
            // Each run schedules only its own next run, so removing the pending runnable ends that
            // loop.
            passengerHandler.removeCallbacks(passengerPoller);
        }

        if(driverHandler!=null){
            driverHandler.removeMessages(0);
            driverHandler.removeCallbacks(driverPoller);
        }
    }

    private void loadPassengerLocation(String passengerId) {
        WebServiceUtils.getTssApi(getActivity()).getCustomerLocation(passengerId, new Callback<PassengerLocationResponse>() {
            @Override
            public void success(PassengerLocationResponse resp, Response response) {

                // Returns before touching the map when isFragmentReady reports false.
                if (!isFragmentReady()) {
                    return;
                }

                // On a 200 code with a Model, the pulse centre and the passenger marker move to
                // the same coordinates. Other codes and failures leave both where they were.
                if (resp != null && resp.getReturnCode() == 200) {
                    if (resp.Model != null) {

                        if(pulseCircle!=null){
                           pulseCircle.setCenter(new LatLng(resp.Model.Latitude, resp.Model.Longitude));
                        }

                        if(passengerMarker !=null) {
                            passengerMarker.setPosition(new LatLng(resp.Model.Latitude, resp.Model.Longitude));
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The Point travels as JSON under the "Point" key, which onCreate parses back.
     */
    public static PassengerTrackingFragment newInstance(Point point){
        PassengerTrackingFragment fragment = new PassengerTrackingFragment();
        Bundle args = new Bundle();
        args.putString("Point", new Gson().toJson(point));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs driverMarker and passengerMarker to be non-null. It is only called after driverMarker
     * is created, and passengerMarker is set earlier in onMapReady. The bounds cover the pickup,
     * driver and passenger with 180 px of padding.
     */
    private void zoomToMarkers(){
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        List<LatLng> listMarker = new ArrayList<LatLng>();
        listMarker.add(pickupPosition);
        listMarker.add(driverMarker.getPosition());
        listMarker.add(passengerMarker.getPosition());
        for (LatLng marker: listMarker) {
            builder.include(marker);
        }
        int padding = 180;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        googleMap.animateCamera(cu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pulseCircle is null until the map is ready, so an early resume skips this. Later resumes
        // restart the pulse that onStop stopped.
        if(pulseCircle!=null){
            pulseCircle.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(pulseCircle!=null){
            pulseCircle.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mapContainer = view.findViewById(ViewIds.mapContainer);
        showMapFragment(ViewIds.mapContainer, new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // The pickup marker is not kept in a field; it never moves, and only its position
                // is reused, in zoomToMarkers.
                pickupPosition = new LatLng(point.Lat, point.Lng);
                googleMap.addMarker(new MarkerOptions()
                        .position(pickupPosition).title("Pick-Up Point")
                        .snippet(point.Address)
                        .icon(BitmapDescriptorFactory.fromResource(DimensionIds.pickupPinIcon)));

                LatLng passengerL = new LatLng(point.UserLocation.Latitude, point.UserLocation.Longitude);
                passengerMarker = googleMap.addMarker(new MarkerOptions()
                        .position(passengerL).anchor(0.5f, 0.5f)
                        .title("Passenger Location")
                        .snippet(point.Name)
                        .icon(BitmapDescriptorFactory.fromResource(DimensionIds.passengerPinIcon)));

                // The camera first centres on the passenger, then zoomToMarkers reframes it once a
                // driver location arrives.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(passengerL));

                pulseCircle = new PulseCircle(googleMap,passengerL, getActivity());
                pulseCircle.setRepeatCount(3);
                pulseCircle.setFillColor(getResources().getColor(ThemeResources.pulseFillColor));
                pulseCircle.setStrokeColor(getResources().getColor(ThemeResources.pulseStrokeColor));
                pulseCircle.setStrokeWidth(10);
                pulseCircle.setRadius(300);
                pulseCircle.setDuration(3000);
                pulseCircle.setAlpha(0.9f);
                pulseCircle.setRepeatMode(1);
                pulseCircle.start();

                // The driver marker is created only here. If this first location is null,
                // driverMarker stays null and the driver poll never shows the driver.
                activity.getLastLocation(new MainActivity.LocationCallback() {
                    @Override
                    public void onLocation(Location location) {
                        if (location != null) {
                            LatLng driverL = new LatLng(location.getLatitude(), location.getLongitude());
                            driverMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(driverL)
                                    .title("Your location")
                                    .rotation(location.getBearing())
                                    .icon(BitmapDescriptorFactory.fromResource(DimensionIds.driverPinIcon)));
                            zoomToMarkers();
                        }
                    }
                });

                googleMap.getUiSettings().setZoomControlsEnabled(true);

                // The first run of each loop comes 5000 ms after the map is ready, not
                // immediately.
                if(passengerHandler==null) {
                    passengerHandler = new Handler(Looper.getMainLooper());
                }
                passengerHandler.postDelayed(passengerPoller, 5000);

                if(driverHandler==null) {
                    driverHandler = new Handler(Looper.getMainLooper());
                }
                driverHandler.postDelayed(driverPoller, 5000);
            }
        }, false, point.Lat, point.Lng, 15);



    }

    /**
     * Moves and rotates the existing marker to the device's bearing but never creates it, and it
     * does not reframe the camera.
     */
    private void updateDriverLocation() {
        activity.getLastLocation(new MainActivity.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                if (location != null && driverMarker != null) {
                    LatLng driverL = new LatLng(location.getLatitude(), location.getLongitude());
                    driverMarker.setPosition(driverL);
                    driverMarker.setRotation(location.getBearing());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            String s = args.getString("Point");
            if(s!=null) {
                point = new Gson().fromJson(s, Point.class);
            }
        }
    }
}
