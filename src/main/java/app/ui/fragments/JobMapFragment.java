/*
 * Shows the driver's assigned pickups and drop-offs as numbered markers on a Google Map and fits
 * the camera around them. onCreateView creates the MapView, and each lifecycle call is forwarded
 * to it; when the map is ready, markers are requested and the camera starts at a fixed default
 * point. With fine location permission, the last known location is marked, and a custom info
 * window and tap handler are added so tapping a job's window opens its JobFragment. refreshMap
 * clears the map and repeats both the location and marker steps.
 */
package app.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.driver.ui.DrawableRes;
import app.driver.ui.LayoutIds;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;
import app.util.AppHelpers;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.JobSummaryForMap;
import com.garnelor.kumpooldriverapp.model.JobSummaryForMapResponse;

import markers.MarkerIconBuilder;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JobMapFragment extends BaseFragment{

    private MapView mapView;
    /**
     * Filled by moveToCurrentLocation; added to the marker bounds only if it has arrived before
     * the markers do.
     */
    private Location lastLocation;
    /**
     * Null until onMapReady, so refreshMap does nothing before the map exists.
     */
    private GoogleMap map = null;
    private final LatLng defaultLocation = new LatLng(1.533724, 103.745522);
    /**
     * Set by the first successful marker reply; refreshMap clears the map only after that.
     */
    private boolean markersLoaded = false;

    public static JobMapFragment newInstance(){
        return new JobMapFragment();
    }

    @Override
    protected boolean shouldLoadOnResume(){
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView must receive each host lifecycle call. Its onResume, onStart, onStop and
        // onLowMemory are forwarded the same way, and its onDestroy when the view that holds it
        // goes, since a view recreated from the back stack makes a new MapView.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Makes sure a bundle exists under the key that onCreateView reads back into
        // mapView.onCreate.
        Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle("MapViewBundleKey", mapViewBundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentJobMap,container, false);
        mapView = view.findViewById(ViewIds.mapView);

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        // MapView.onCreate must run, with null on a first start, before getMapAsync can deliver
        // the map.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                JobMapFragment.this.map = map;

                // Markers are requested before the default camera move; a 200 or 404 reply moves
                // the camera again once it arrives.
                loadJobMarkers();

                // Set a default location on Google Map.
                map.moveCamera(CameraUpdateFactory.newLatLng(defaultLocation));

                // The custom info window and tap handler are added only with permission; without
                // it, markers keep the map's default info window and taps do nothing.
                if(activity.hasFineLocationPermission()) {
                    moveToCurrentLocation();
                    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker marker) {

                            // Inflated with no parent, because the map draws the returned view
                            // itself as the whole info window.
                            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(LayoutIds.markerInfoWindow, null);
                            TextView tvTitle = view.findViewById(ViewIds.markerTitle);
                            TextView tvSnippet = view.findViewById(ViewIds.markerSnippet);

                            String title = marker.getTitle();
                            SpannableString titleString = new SpannableString(title);

                            // Job titles read "Pick Up #42" or "Drop Off #42", so underlining and
                            // colouring from "#" to the end styles "#42"; the snippet is filled
                            // and made visible only for job markers.
                            if (!title.equalsIgnoreCase("Current Location")) {

                                titleString.setSpan(new UnderlineSpan(), title.indexOf("#"), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                titleString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, ThemeResources.jobLink)), title.indexOf("#"), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvSnippet.setText(marker.getSnippet());
                                tvSnippet.setVisibility(View.VISIBLE);
                            }

                            tvTitle.setText(titleString, TextView.BufferType.SPANNABLE);

                            return view;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            // getInfoWindow always returns a view, so the map uses that view for
                            // the whole window.
                            return null;
                        }
                    });

                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Job markers carry their JobSummaryForMap as the tag; the current
                            // location marker has none and is ignored.
                            Object tag = marker.getTag();
                            if (tag != null) {
                                try {
                                    JobSummaryForMap job = (JobSummaryForMap) tag;
                                    // Opens the job only when its details may be viewed and its id
                                    // is positive, setting it as the activity's current job first.
                                    if(!job.NotAllowViewDetails && job.JobRequestID > 0) {
                                        activity.setCurrentJobId(job.JobRequestID);
                                        showFragment(JobFragment.newInstanceWithArgs(true, false, job.JobRequestID), true);
                                    }
                                } catch (NumberFormatException nfe) {}
                            }
                        }
                    });
                }
            }
        });

        return view;
    }

    /**
     * Asks for the driver's assigned jobs and adds one marker per job, then fits the camera to all
     * of them plus the last known location.
     */
    private void loadJobMarkers(){
        int driverId = activity.getUserId();

        WebServiceUtils.getTssApi(getContext()).getAssignedJobsForMap(driverId, new Callback<JobSummaryForMapResponse>() {
            @Override
            public void success(JobSummaryForMapResponse mapJobResponse, Response response) {
                // Set before the readiness check, so refreshMap will clear the map later even if
                // this reply is not drawn.
                markersLoaded = true;

                if(!isFragmentReady()) return;

                if (mapJobResponse.getReturnCode() == 200) {
                    List<JobSummaryForMap> jobList = mapJobResponse.List;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    int markerNumber = 0;
                    // zIndex counts down from 1000, so each earlier marker sits above the ones
                    // after it where they overlap.
                    float zIndex = 1000;
                    for (JobSummaryForMap job : jobList) {

                        LatLng latLng = new LatLng(job.LocationLat, job.LocationLng);
                        MarkerIconBuilder markerIconBuilder = new MarkerIconBuilder(activity);
                        String title;

                        // Any case of "dropoff" gives a drop-off title and icon style; every other
                        // type is shown as a pickup.
                        if(job.Type.equalsIgnoreCase("dropoff")){
                            markerIconBuilder.setStyle(3);
                            title = "Drop Off #"+job.JobRequestID;
                        }else{
                            markerIconBuilder.setStyle(4);
                            title = "Pick Up #"+job.JobRequestID;
                        }

                        String snippet = AppHelpers.formatDateRange(job.JobTimestamp,job.TimeSlotStartTime,job.TimeSlotEndTime);

                        markerIconBuilder.setMarkerStyle(DrawableRes.jobMarker);

                        // Pre-increment makes the first label "1", matching the order of the
                        // reply's list.
                        String labelText = String.valueOf(++markerNumber);
                        Bitmap bitmap = markerIconBuilder.makeIcon(labelText);

                        MarkerOptions markerOptions = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .position(latLng)
                                .title(title)
                                .zIndex(zIndex)
                                .snippet(snippet)
                                .anchor(markerIconBuilder.getAnchorU(), markerIconBuilder.getAnchorV());

                        Marker marker = map.addMarker(markerOptions);
                        marker.setTag(job);

                        zIndex--;
                        builder.include(latLng);
                    }

                    // The location task may not have finished yet, in which case only the jobs
                    // decide the bounds.
                    if(lastLocation != null) {
                        builder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    }

                    LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    double paddingPercentage = 0.12;
                    // Padding is 12% of the screen height on every side, about 240 px on a 2000 px
                    // screen, and the full display size is passed as the map's size.
                    int padding = (int) (height * paddingPercentage);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                    map.moveCamera(cu);

                } else if (mapJobResponse.getReturnCode() != 404) {
                    MessageDialogFragment.newMessage("","Error getting scheduled jobs.").show(activity.getSupportFragmentManager(),"schejoblisteror");
                } else {
                    // A 404 means no jobs: the camera centres at zoom 13 on the last known
                    // location, or on the default point when none is known.
                    LatLng latLng;
                    if(lastLocation != null){
                        latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }else{
                        latLng = defaultLocation;
                    }
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0F));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request leaves markersLoaded as it was.
                if(!isFragmentReady()) return;

                MessageDialogFragment.newMessage("","Error getting scheduled jobs.").show(activity.getSupportFragmentManager(),"schejoblisteror");
            }
        });
    }

    /**
     * Reads the last known location asynchronously and adds a "Current Location" marker for it
     * without moving the camera; if the task fails, the camera goes to the default point and the
     * my-location button is hidden.
     */
    private void moveToCurrentLocation(){
        if (activity.hasFineLocationPermission()) {
            Task<Location> locationResult = activity.getFusedLocationClient().getLastLocation();
            locationResult.addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    if (task.isSuccessful()) {
                        // Mark the device's last known location on the map.
                        lastLocation = task.getResult();
                        if (lastLocation != null) {
                            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            map.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title("Current Location"));
                        }
                    } else {
                        // Set a default location on Google Map.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 13.0F));
                        map.getUiSettings().setMyLocationButtonEnabled(false);
                    }
                }
            });
        }
    }

    public void refreshMap(){
        // Before onMapReady nothing is loaded; onMapReady does the first load itself.
        if(map != null) {

            if(markersLoaded) {
                // clear removes the current location marker as well as the job markers, which is
                // why both are added again below.
                map.clear();
            }

            moveToCurrentLocation();
            loadJobMarkers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed with the fragment's view, since a recreated view builds a new
        // one in onCreateView.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
