/*
 * Shared base for the app's screens hosted in MainActivity. It caches the host activity between
 * attach and detach, and the helpers use that reference to reach the drawer, toolbar, fragment
 * manager, location client and Play Services check. isFragmentReady gates the helpers that touch
 * the UI, so calls made while the fragment is hidden, detached, removing, viewless or while the
 * host is paused do nothing. On each resume, shouldLoadOnResume, which subclasses may override,
 * decides whether the drawer is enabled.
 */
package app.ui.fragments;

import android.content.Context;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.AppHelpers;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.garnelor.kumpooldriverapp.activity.MainActivity;

public class BaseFragment extends Fragment {
  /**
   * Set in onAttach and cleared in onDetach, so it is null outside that span; helpers that do not
   * check it must run while attached.
   */
  public MainActivity activity;
  protected SupportMapFragment mapFragment;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast throws ClassCastException for any other host activity, and subclasses rely on
    // MainActivity methods through this field.
    activity = (MainActivity) context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    activity = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The drawer's enabled state follows shouldLoadOnResume, so a subclass returning false shows
    // its screen with the drawer turned off.
    applyActionBarState(shouldLoadOnResume());
  }

  protected void requestLastLocation(final NextStopFragment.LocationCallback callback) {
    // If the fragment is not ready or fine location is not granted, the callback is never called,
    // so callers must not wait on it.
    if(isFragmentReady() && activity.hasFineLocationPermission()) {
      activity.getFusedLocationClient().getLastLocation()
      .addOnCompleteListener(new OnCompleteListener<Location>() {
        @Override public void onComplete(Task<Location> task) {
          Location location = null;
          // A failed task still reaches the callback, with null; a successful one can also yield
          // null when no last location is known.
          if(task.isSuccessful()) {
            location = task.getResult();
          }
          callback.onLocation(location);
        }
      });
    }
  }

  protected boolean shouldLoadOnResume() { return true; }

  public boolean isFragmentReady() {
    return (!isHidden() && getActivity() != null && !isRemoving() && isAdded() &&
    getView() != null && !activity.isPaused());
  }

  public boolean popBackStack() {
    // Returns false without popping when detached, not ready, or when the back stack is empty.
    if(activity == null || !isFragmentReady()) return false;
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    if(fragmentManager.getBackStackEntryCount() == 0) return false;

    boolean result = false;
    try {
      // Pending transactions are run first so the pop acts on the stack as it will really be.
      fragmentManager.executePendingTransactions();
      result = fragmentManager.popBackStackImmediate();
    }
    catch(IllegalStateException ex) {}
    return result;
  }

  protected void showFragment(Fragment fragment, boolean moveForward) {
    activity.showFragment(fragment, moveForward);
  }

  protected void applyActionBarState(boolean drawerEnabled) {
    activity.setDrawerActive(drawerEnabled);
    AppHelpers.styleToolbar(activity, activity.getSupportActionBar());
  }

  protected void setActionBarTitle(int position) {
    activity.setDrawerPosition(position);
  }

  public void showMapFragment(int containerId, OnMapReadyCallback callback,
  boolean zoomControls, double latitude, double longitude, int zoomLevel) {
    // Returns without a map when detached, when Play Services are unavailable or when the activity
    // is finishing.
    if(activity == null) return;
    if(!activity.checkPlayServices() || activity.isFinishing()) return;

    CameraPosition cameraPosition = new CameraPosition.Builder()
    .target(new LatLng(latitude, longitude)).zoom(zoomLevel).build();

    GoogleMapOptions options = new GoogleMapOptions();
    options.camera(cameraPosition);
    options.zoomControlsEnabled(zoomControls);
    mapFragment = SupportMapFragment.newInstance(options);

    // While the host is paused the map fragment is built and stored but never committed, and the
    // callback is never registered.
    if(!activity.isPaused()) {
      activity.getSupportFragmentManager().beginTransaction().replace(containerId, mapFragment).commit();
      mapFragment.getMapAsync(callback);
    }
  }

  public void showMessageDialog(String title, String message, String tag) {
    if(!isFragmentReady()) return;
    MessageDialogFragment.newMessage(title, message)
    .show(activity.getSupportFragmentManager(), tag);
  }

}
