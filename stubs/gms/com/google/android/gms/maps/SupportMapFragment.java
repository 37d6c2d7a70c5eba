// Stand-in for Google Maps' SupportMapFragment (play-services-maps), whose maps need the Play services
// app and Google's servers: a fragment with a plain area that holds a GoogleMap stand-in and draws
// no map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMapOptions options = new GoogleMapOptions();
    private GoogleMap map;
    private boolean destroyed;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        // The options stay in a field, not in the arguments, so a fragment the system recreates
        // starts with default options.
        fragment.options = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        map().host = view;
        return view;
    }

    /** Hands the map over on the main thread, unless the fragment is destroyed by then. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) callback.onMapReady(map());
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private GoogleMap map() {
        if (map == null) map = new GoogleMap(options, null);
        return map;
    }
}
