/*
 * Ties the driver's online state, GPS tracking and screen navigation to SessionManager, which
 * every method reads and writes as the shared state. The switch goes through onSwitchChanged:
 * going Online fetches one fix and hands it to OnlineLocationListener. Going Offline first asks
 * for the assigned-jobs count through JobCountCallback, while setDriverStatus for Offline sends
 * updateDriverToOffline and, on success, runs setStatusOffline. LocationUpdatesService is bound
 * from onStart to onStop, and its connection restarts tracking for a driver who is still Online.
 * Screens call back through the public setters and getters, which keep job, stop, idle and route
 * state between fragments.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnelor.kumpooldriverapp.FloatingButton;
import com.garnelor.kumpooldriverapp.LocationUpdatesService;
import com.garnelor.kumpooldriverapp.RegistrationIntentService;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.fragment.NavigationDrawerFragment;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.CompanyInfo;
import com.garnelor.kumpooldriverapp.model.DriverAppRefreshDataRequest;
import com.garnelor.kumpooldriverapp.model.DriverIdleLogRequest;
import com.garnelor.kumpooldriverapp.model.DriverIdleLogResponse;
import com.garnelor.kumpooldriverapp.model.DriverIdleQuestionAndReasonResponse;
import com.garnelor.kumpooldriverapp.model.DriverStatus;
import com.garnelor.kumpooldriverapp.model.LogoutRequest;
import com.garnelor.kumpooldriverapp.model.MemberInfo;
import com.garnelor.kumpooldriverapp.model.NextStopSummary;
import com.garnelor.kumpooldriverapp.model.UploadImageRequest;
import com.garnelor.kumpooldriverapp.model.UploadImageResponse;
import com.garnelor.kumpooldriverapp.model.UploadJobImagesRequest;
import com.garnelor.kumpooldriverapp.model.UploadJobImagesResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.driver.ui.LayoutIds;
import app.driver.ui.RawIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;
import app.ui.base.BaseActivity;
import app.ui.fragments.BaseFragment;
import app.ui.fragments.CompleteJobFragment;
import app.ui.fragments.DriverProfileFragment;
import app.ui.fragments.JobFragment;
import app.ui.fragments.JobHistoryFragment;
import app.ui.fragments.JobListFragment;
import app.ui.fragments.JobTabsFragment;
import app.ui.fragments.NextStopFragment;
import app.ui.fragments.PayoutHistoryFragment;
import app.ui.fragments.PayslipListFragment;
import app.ui.fragments.ReasonDialogFragment;
import app.ui.fragments.RemainingStopsFragment;
import app.ui.fragments.StopPointsFragment;
import app.ui.fragments.ScheduleListFragment;
import app.ui.fragments.VehicleListFragment;
import app.util.AppHelpers;
import app.util.BitmapUtils;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main screen: a toolbar with the driver's online switch, the navigation drawer, and the app's
 * screens in ViewIds.fragmentContainer (the home JobFragment at the bottom, every other screen one
 * step above it). It also goes online and offline, runs LocationUpdatesService and the floating
 * button, uploads photos, and passes push messages and GPS fixes (local broadcasts) to the screens.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /** Outcome of going offline: onFailure when it failed (Online stays), onSuccess when it went through. */
    public interface StatusChangeCallback {
        void onFailure();

        void onSuccess();
    }

    /** One location fix; null when there is none or no location permission. */
    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Request codes shared by the camera permission request and the image chooser.
     * onRequestPermissionsResult and onActivityResult act only on these three, and the location
     * permission request uses code 1, which neither of them handles.
     */
    private static final int PROFILE_PHOTO = 234, DROP_OFF_PHOTO = 345, PICK_UP_PHOTO = 350;

    /**
     * Created once in onCreate and also handed out by getFusedLocationClient.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public SwitchCompat onlineSwitch;
    public TextView statusText;
    /** True while the mock-location countdown runs towards logout. */
    public boolean logoutCountdownActive;

    private NavigationDrawerFragment drawer;
    private View progressView;
    private View statusProgress;
    private TextView statusWarning;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set to false in onResume and true in onPause; fragments read it through isPaused.
     */
    private boolean paused;
    /**
     * Non-null only while bound, from onServiceConnected until onStop or a lost connection; every
     * use checks for null, so calls made meanwhile are skipped.
     */
    private LocationUpdatesService locationService;
    private boolean locationBound;
    /**
     * The interval last passed to startStatusTracking, recorded even when the service was not
     * bound; the LocationUpdateFrequency broadcast compares the company's value with it.
     */
    private int trackingSeconds;
    private FloatingButton floatingButton;
    /**
     * True only when a bind was attempted and accepted, so onDestroy unbinds exactly what was
     * bound.
     */
    private boolean floatingBound;
    /**
     * Kept so that onStop can put the address on the floating button once the button shows.
     */
    private String currentAddress;
    private List<Integer> pointIds;
    private boolean waitingForCustomer;
    /**
     * Null means the value is not known yet; see isPaymentIssueUnknown.
     */
    private Boolean paymentIssueEnabled;
    private boolean jobActive;
    private boolean jobListStale;
    /**
     * Stays -1 until a job is opened; it becomes the JobRequestID of job photo uploads and filters
     * updateJobPhoto pushes.
     */
    private int shownJobId = -1;
    /**
     * The point of the job photo being taken, set before the chooser opens and read when its
     * result arrives.
     */
    private int photoPointId;
    private int broadcastedJobCount;
    // Route-ETA cache of JobFragment: fetch time, job id, distance (m), duration (s).
    private long routeTime;
    private int routeJobId;
    private int routeDistance;
    private int routeDuration;

    /**
     * A single receiver for the three local actions registered in onCreate; the final branch
     * handles LocationUpdateFrequency.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("JobUpdate".equals(intent.getAction())) {
                onJobUpdate(intent);
            } else if ("LocationUpdate".equals(intent.getAction())) {
                // The last GPS time comes from the session, not from the intent; the home screen
                // shows it itself, and any other screen shows it in the drawer.
                Date last = SessionManager.getInstance(context).getLastDate();
                Fragment current = getCurrentFragment();
                if (current instanceof JobFragment) ((JobFragment) current).updateGpsTimestamp(last);
                else setDrawerDate(last);
            } else {
                CompanyInfo company = SessionManager.getInstance(context).getCompanyInfo();
                // Re-requests updates only when the interval changed and tracking is on. Tracking
                // at 30 s with a new company value of 60 restarts at 60 s, and trackingSeconds
                // then makes a repeated 60 do nothing.
                if (company != null && company.OfflineGpsFrequencyInSeconds != trackingSeconds
                        && AppHelpers.isRequestingLocationUpdates(context)) {
                    startStatusTracking("Online", company.OfflineGpsFrequencyInSeconds);
                }
            }
        }
    };

    private final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder type leaves locationService null.
            if (!(binder instanceof LocationUpdatesService.LocationUpdatesBinder)) return;
            locationService = ((LocationUpdatesService.LocationUpdatesBinder) binder).getService();
            // A driver who is Online is tracked, also after the app was restarted.
            SessionManager session = SessionManager.getInstance(MainActivity.this);
            // Needs the company info for the interval; without it, nothing is requested.
            if ("Online".equals(session.getDriverStatus()) && session.getCompanyInfo() != null) {
                startStatusTracking("Online", session.getCompanyInfo().OfflineGpsFrequencyInSeconds);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the service connection is lost; tracking calls are skipped until the
            // service connects again.
            locationService = null;
        }
    };

    private final ServiceConnection floatingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of another type leaves floatingButton null, and every use checks for that.
            if (binder instanceof FloatingButton.FloatingButtonBinder) {
                floatingButton = ((FloatingButton.FloatingButtonBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatingButton = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMain);
        setSupportActionBar((Toolbar) findViewById(ViewIds.toolbar));
        onlineSwitch = findViewById(ViewIds.onlineSwitch);
        statusText = findViewById(ViewIds.statusLabel);
        statusProgress = findViewById(ViewIds.statusProgress);
        statusWarning = findViewById(ViewIds.statusWarning);
        progressView = findViewById(ViewIds.progressView);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The drawer selects position 0 (home) when its view is first made, at onStart.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager already holds the drawer. commitNow attaches a
        // new one synchronously, so setUp below finds it in place.
        drawer = (NavigationDrawerFragment) fragmentManager.findFragmentById(ViewIds.drawerContainer);
        if (drawer == null) {
            drawer = new NavigationDrawerFragment();
            fragmentManager.beginTransaction().replace(ViewIds.drawerContainer, drawer).commitNow();
        }
        drawer.setUp(ViewIds.drawerContainer, (DrawerLayout) findViewById(ViewIds.drawerLayout));
        // Back on the home screen, its drawer item is the selected one again.
        fragmentManager.addOnBackStackChangedListener(() -> {
            // Only the action-bar title is reset here; no screen is opened.
            if (fragmentManager.getBackStackEntryCount() == 0) setDrawerPosition(0);
        });

        // Runs before the listener is installed, so setting the switch here does not trigger
        // onSwitchChanged.
        applyDriverStatus(SessionManager.getInstance(this).getDriverStatus(), false, "");
        // Read before any setIdlePoint call can schedule an idle check.
        idleMinutes = SessionManager.getInstance(this).getAskIdleMinutes();
        onlineSwitch.setOnCheckedChangeListener((button, checked) -> onSwitchChanged(checked));

        IntentFilter filter = new IntentFilter("JobUpdate");
        filter.addAction("LocationUpdate");
        filter.addAction("LocationUpdateFrequency");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        // Receives system connectivity changes, kept to this app; onDestroy unregisters it
        // together with the local receiver.
        ContextCompat.registerReceiver(this, connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The overlay service can only add its windows with the draw-over-apps permission.
        floatingBound = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))
                && bindService(new Intent(this, FloatingButton.class), floatingConnection, BIND_AUTO_CREATE);
        // Code 1 is not one of the photo codes, so onRequestPermissionsResult ignores its answer;
        // later location calls check the permission again.
        if (!hasFineLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /** The start extras act after the drawer has put the home screen up (onStart). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A recreated activity has already handled its extras and restored its fragments, so they
        // are not applied twice.
        if (savedInstanceState != null) return;
        Intent intent = getIntent();
        if (intent.getBooleanExtra("CHOOSE_VEHICLE", false)) drawer.selectVehicleItem();
        if (intent.getBooleanExtra("LOGIN", false)) RegistrationIntentService.enqueueRegistration(this, new Intent());
        String screen = intent.getStringExtra("SCREEN");
        // Only all-digit values select a drawer position; "8", for example, opens the schedule
        // list, and anything else is ignored.
        if (screen != null && screen.matches("\\d+")) {
            onNavigationDrawerItemSelected(Integer.parseInt(screen));
        }
        // For a ride-only driver, fromwhere "ser" opens the next-stop screen over home.
        if ("ser".equals(intent.getStringExtra("fromwhere")) && SessionManager.getInstance(this).isRideOnly()) {
            showFragment(NextStopFragment.newInstance(), true);
        }
        // A tapped job notification (jobId is a String there).
        String jobId = intent.getStringExtra("jobId");
        // jobId "1234" with messageType "displayBroadcastedJob" opens job 1234 as broadcasted; any
        // other type sets both flags to false.
        if (jobId != null && jobId.matches("\\d+")) {
            shownJobId = Integer.parseInt(jobId);
            String type = intent.getStringExtra("messageType");
            showFragment(JobFragment.newInstanceWithArgs("displayScheduledJob".equals(type),
                    "displayBroadcastedJob".equals(type), shownJobId), true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound on every start and released in onStop, so the binding lasts only from onStart to
        // onStop.
        locationBound = bindService(new Intent(this, LocationUpdatesService.class), locationConnection, BIND_AUTO_CREATE);
        // Set from the earlier bind, so the button's position is reset each time the activity
        // comes back.
        if (floatingButton != null) floatingButton.resetPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Connectivity is checked again on every resume and passed to setOnline, not only when the
        // broadcast arrives.
        setOnline(NetworkUtils.isConnected(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /** Leaving the app: the GPS service goes foreground, and an Online driver gets the floating button. */
    @Override
    protected void onStop() {
        super.onStop();
        // unbindService throws for a connection that is not bound, which is why the flag is
        // checked first.
        if (locationBound) unbindService(locationConnection);
        locationBound = false;
        // onServiceDisconnected is not called on unbind, so the field is cleared here.
        locationService = null;
        // The button shows only while the session says Online, and the address goes with it when
        // one is known.
        if (floatingButton != null && "Online".equals(SessionManager.getInstance(this).getDriverStatus())) {
            floatingButton.showButton();
            if (currentAddress != null) floatingButton.showText(currentAddress);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending idle checks, the mock-location logout and posted screen changes, so none
        // of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        unregisterReceiver(connectivityReceiver);
        if (floatingBound) unbindService(floatingConnection);
        super.onDestroy();
    }

    /** The current screen handles back first (leaving a job, closing a row, ...). */
    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // popBackStack returns true when the screen used the back press itself; otherwise the
        // activity pops its back stack or finishes.
        if (current instanceof BaseFragment && ((BaseFragment) current).popBackStack()) return;
        super.onBackPressed();
    }

    // ---- Screens and drawer

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        SessionManager session = SessionManager.getInstance(this);
        // Positions that are not listed, such as 1 and 4, do nothing. Positions 7, 11 and 12 open
        // session URLs, and 2 picks payout history for ride-only drivers and job history for
        // everyone else.
        switch (position) {
            case 0:
                showPendingJobRequests();
                break;
            case 2:
                showScreen(session.isRideOnly() ? PayoutHistoryFragment.newInstance() : JobHistoryFragment.newInstance());
                break;
            case 3:
                logout();
                break;
            case 5:
                showScreen(JobTabsFragment.newInstance());
                break;
            case 6:
                showScreen(VehicleListFragment.newInstance());
                break;
            case 7:
                openWebPage(session.getEmoneyUrl());
                break;
            case 8:
                showScreen(ScheduleListFragment.newInstance());
                break;
            case 9:
                showScreen(PayslipListFragment.newInstance());
                break;
            case 10:
                showScreen(DriverProfileFragment.newInstance());
                break;
            case 11:
                openWebPage(session.getGuideUrl());
                break;
            case 12:
                openWebPage(session.getPrivacyPolicyUrl());
                break;
            case 13:
                // Without a mail app, ACTION_SENDTO finds no activity, and startSafely shows a
                // toast instead of crashing.
                startSafely(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + session.getFeedbackEmail()))
                        .putExtra(Intent.EXTRA_SUBJECT, session.getFeedbackSubject())
                        .putExtra(Intent.EXTRA_TEXT, session.getFeedbackBody()));
                break;
        }
    }

    /** A drawer screen sits one step above home, so back returns home. */
    private void showScreen(Fragment fragment) {
        // Clears every back-stack entry at once, so only home stays under the new screen. Opening
        // the schedule from the vehicle list and then pressing back lands on home.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(fragment, true);
    }

    private void openWebPage(String url) {
        // A null or empty URL opens nothing.
        if (url != null && !url.isEmpty()) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("URL", url));
        }
    }

    public void showFragment(Fragment fragment, boolean moveForward) {
        showFragment(fragment, moveForward, false);
    }

    /** The back stack of showFragment(f, true) already keeps the fragment to return to. */
    public void setCurrentFragment(Fragment fragment) {
    }

    /** A fresh home screen; the home dashboard shows the jobs waiting to be accepted. */
    public void showPendingJobRequests() {
        // Unlike in showScreen, this pop is queued rather than run immediately; the new
        // JobFragment goes in with moveForward false.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(JobFragment.newInstance(), false);
    }

    /** The schedule is over: home. */
    public void onScheduleNotFound() {
        showPendingJobRequests();
    }

    /**
     * Back to the job list the job was opened from; on the home screen, its dashboard. Posted: the
     * calling screen still uses its activity after this call (CompleteJobFragment).
     */
    public void showScheduledFragment() {
        // Posting waits until the caller has returned. executePendingTransactions then settles any
        // queued changes, so getCurrentFragment sees the real top.
        handler.post(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.executePendingTransactions();
            // Pops job and completion screens while the stack has entries. From home,
            // JobListFragment, JobFragment, CompleteJobFragment it pops two and stops on
            // JobListFragment; with only job screens above home it stops at home.
            while (fragmentManager.getBackStackEntryCount() > 0
                    && (getCurrentFragment() instanceof JobFragment || getCurrentFragment() instanceof CompleteJobFragment)) {
                fragmentManager.popBackStackImmediate();
            }
            // The dashboard is asked to reload only when home is on top, and it is called with -1
            // and an empty string.
            if (getCurrentFragment() instanceof JobFragment) ((JobFragment) getCurrentFragment()).openJobOrIdle(-1, "");
        });
    }

    public void handleAcceptedJobBack() {
        showScheduledFragment();
    }

    public void setDrawerActive(boolean enabled) {
        drawer.setDrawerEnabled(enabled);
    }

    public void setDrawerPosition(int position) {
        drawer.setActionBarTitle(position);
    }

    public void setDrawerText(String text) {
        drawer.setStatusText(text);
    }

    public void setDrawerDate(Date gpsTime) {
        drawer.setGpsTimestamp(gpsTime);
    }

    public void setJobCount(int assignedCount) {
        drawer.setPendingCount(assignedCount);
    }

    public void refreshDrawerNavigation() {
        drawer.updateVehicleInfo();
        drawer.loadProfilePicture();
    }

    /** Redraws the drawer and the home screen's job counts. */
    public void refreshDrawerJobs() {
        refreshDrawerNavigation();
        // Screens other than home get only the drawer refresh.
        if (getCurrentFragment() instanceof JobFragment) reloadHome((JobFragment) getCurrentFragment());
    }

    /** The home screen reloads its next stop (ride-only) or its job counts. */
    private void reloadHome(JobFragment home) {
        if (SessionManager.getInstance(this).isRideOnly()) home.loadNextStop();
        else home.loadJobCounts();
    }

    public void refreshDrawerAndJobs() {
        refreshDrawerJobs();
    }

    public void refreshAllViews() {
        drawer.updateVehicleInfo();
        SessionManager session = SessionManager.getInstance(this);
        Fragment current = getCurrentFragment();
        // VehicleListFragment reselects the session's vehicle; when there is no vehicle, the list
        // is left as it is.
        if (current instanceof JobFragment) ((JobFragment) current).bindVehicle();
        else if (current instanceof VehicleListFragment && session.getVehicle() != null)
            ((VehicleListFragment) current).selectVehicleById(session, session.getVehicle().getVehicleID(), true);
    }

    /** Shows the session's status after the login data was refreshed. */
    public void refreshFragmentStatus() {
        String status = SessionManager.getInstance(this).getDriverStatus();
        // applyDriverStatus moves the switch, and because the session already holds this status,
        // onSwitchChanged returns early.
        applyDriverStatus(status, false, "");
        if (getCurrentFragment() instanceof JobFragment) ((JobFragment) getCurrentFragment()).bindDriverStatus(status);
    }

    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean checkPlayServices() {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    // ---- Online / offline

    /** Acts only on the driver's own toggle: code sets the switch to the session's status first. */
    private void onSwitchChanged(boolean checked) {
        SessionManager session = SessionManager.getInstance(this);
        // Also returns when code moves the switch to the session's value, for example
        // applyDriverStatus("Online") after a failed offline request, so no request loops.
        if (checked == "Online".equals(session.getDriverStatus())) return;
        // Clears the warning from an earlier attempt before the new request.
        statusWarning.setVisibility(View.GONE);
        showStatusProgress(true);
        if (checked) {
            // Going Online passes no callback; OnlineLocationListener carries the result on.
            setDriverStatus("Online", session, "Offline", null);
        } else {
            // Going Offline starts with the assigned-jobs count, and JobCountCallback takes over
            // with the reply.
            WebServiceUtils.getTssApi(this).getAssignedJobsCount(getUserId(),
                    new JobCountCallback(this, "Offline", session, "Offline"));
        }
    }

    /**
     * Online: one fix, then OnlineLocationListener. Offline: the offline request; on success the
     * status shows Offline before callback.onSuccess, on failure callback.onFailure (null: Online
     * is shown again).
     */
    public void setDriverStatus(String statusName, SessionManager session, final String statusLabel,
                                final StatusChangeCallback callback) {
        // Disables the switch until a reply arrives.
        showStatusProgress(true);
        if ("Online".equals(statusName)) {
            // OnlineLocationListener also gets null when the permission is missing or no fix is
            // known.
            getLastLocation(new OnlineLocationListener(this, session, statusName, statusLabel));
            return;
        }
        StatusChangeCallback done = new StatusChangeCallback() {
            @Override
            public void onFailure() {
                // The progress is hidden on every failure, even when callback handles the error
                // itself.
                showStatusProgress(false);
                if (callback != null) callback.onFailure();
                else applyDriverStatus("Online", false, "");
            }

            @Override
            public void onSuccess() {
                setStatusOffline(statusLabel);
                if (callback != null) callback.onSuccess();
            }
        };
        // Needs the session's member info. The request carries the user id, the constant 26 that
        // uploadProfilePicture also sends as OptID, and the device id.
        WebServiceUtils.getFleetApi(this).updateDriverToOffline(
                new DriverStatus(session.getMemberInfo().getUserID(), 26, WebServiceUtils.getDeviceId(this)),
                new OfflineCallback(this, session, statusLabel, done));
    }

    /** Shows a status without changing the session's: switch, label, and the warning under it. */
    public void applyDriverStatus(String label, boolean showWarning, String warningText) {
        // Case is ignored, so "online" counts as Online; any other label, including an empty one,
        // gets the offline look.
        boolean online = "Online".equalsIgnoreCase(label);
        // setChecked fires onSwitchChanged, which does nothing while the label agrees with the
        // session.
        onlineSwitch.setChecked(online);
        statusText.setText(label);
        statusText.setTextColor(ContextCompat.getColor(this, online ? ThemeResources.onlineStatus : ThemeResources.offlineStatus));
        statusWarning.setText(warningText);
        statusWarning.setVisibility(showWarning ? View.VISIBLE : View.GONE);
        // Takes the status request off the screen and enables the switch again.
        showStatusProgress(false);
    }

    /** The driver is Offline: session, GPS tracking, switch and home screen. */
    public void setStatusOffline(String label) {
        SessionManager.getInstance(this).setDriverStatus("Offline");
        // Saved at once, so after a restart the session reads Offline and the service connection
        // does not restart tracking.
        SessionManager.save(this);
        // Tracking stops only if the service is bound at this moment.
        if (locationService != null) locationService.removeLocationUpdates();
        applyDriverStatus(label, false, "");
        if (getCurrentFragment() instanceof JobFragment) ((JobFragment) getCurrentFragment()).bindDriverStatus("Offline");
    }

    public void showStatusProgress(boolean visible) {
        statusProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The switch stays disabled while a request runs, so the driver cannot send a second one.
        onlineSwitch.setEnabled(!visible);
    }

    /** GPS fixes every offlineGpsFrequencySeconds through LocationUpdatesService (bound from onStart). */
    public void startStatusTracking(String status, int offlineGpsFrequencySeconds) {
        // Recorded even while unbound, so the LocationUpdateFrequency broadcast compares against
        // the interval last asked for.
        trackingSeconds = offlineGpsFrequencySeconds;
        if (locationService != null) {
            // 1000L keeps the product a long: 30 s gives 30000 ms, and large values cannot
            // overflow an int.
            locationService.requestLocationUpdates(new LocationRequest.Builder(
                    Priority.PRIORITY_HIGH_ACCURACY, offlineGpsFrequencySeconds * 1000L).build());
        }
    }

    /** Notification 1001 (JobFragment clears it when the dashboard shows). */
    public void showStatusNotification(String status) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating channel_201 again with the same id is
        // allowed, so every call can do it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("channel_201",
                    getString(StringRes.appName), NotificationManager.IMPORTANCE_LOW));
        }
        // Id 1001 replaces the previous status notification instead of stacking a new one, and
        // auto-cancel removes it when tapped.
        manager.notify(1001, new NotificationCompat.Builder(this, "channel_201")
                .setSmallIcon(RawIds.notificationIcon)
                .setContentTitle(getString(StringRes.appName))
                .setContentText(status)
                .setAutoCancel(true)
                .build());
    }

    /** Offline, then the session is dropped and LaunchActivity opens. */
    private void logout() {
        SessionManager session = SessionManager.getInstance(this);
        if (session.getVehicle() == null) {
            // OfflineCallback stops without a vehicle, so only the logout request goes out.
            WebServiceUtils.getKdbsApi(this).logout(new LogoutRequest(session.getMemberInfo().getUserID()),
                    new LogoutResponseCallback(null));
            // Ends the session at once, without waiting for the logout reply.
            endSession();
            return;
        }
        // Stays visible until endSession replaces the activity or onFailure hides it.
        setProgressVisible(true);
        setDriverStatus("Offline", session, "Offline", new StatusChangeCallback() {
            @Override
            public void onFailure() {
                setProgressVisible(false);
                showErrorDialog("", "Unable to log out. Please try again later.", "logoutError");
            }

            @Override
            public void onSuccess() {
                endSession();
            }
        });
    }

    private void endSession() {
        // Stops tracking before the session is cleared, while the bound service is still known.
        if (locationService != null) locationService.removeLocationUpdates();
        SessionManager.clear(this);
        // NEW_TASK together with CLEAR_TASK removes this task's activities, so back cannot return
        // to the signed-out screens.
        startActivity(new Intent(this, LaunchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /** Refreshes the login data, then registers the given vehicle (or the session's) again. */
    private void refreshDriverData(int vehicleIndex, boolean useGivenVehicle, String vehicleId) {
        // Stays visible until LoginRefreshCallback handles the reply.
        setProgressVisible(true);
        WebServiceUtils.getKdbsApi(this).refreshDriverData(new DriverAppRefreshDataRequest(getUserId()),
                new LoginRefreshCallback(this, SessionManager.getInstance(this), vehicleIndex, useGivenVehicle, vehicleId));
    }

    public void changeVehicle(String vehicleId, boolean fromScan) {
        // Always uses vehicleIndex 0 with useGivenVehicle set to true.
        refreshDriverData(0, true, vehicleId);
    }

    // ---- Push messages

    /** A push message (MyFcmListenerService) for the screen that shows its subject. */
    private void onJobUpdate(Intent intent) {
        String type = intent.getStringExtra("messageType");
        String jobStatus = intent.getStringExtra("jobStatus");
        SessionManager session = SessionManager.getInstance(this);
        Fragment current = getCurrentFragment();
        // A missing messageType becomes "", which matches no case and reaches the screen refresh
        // below.
        switch (type != null ? type : "") {
            // Both end the session locally without a server call.
            case "offlineDriver":
            case "disableDriver":
                endSession();
                return;
            case "updateVehicle":
            case "commissionActivated":
            case "viewCustomerInfo":
                // Refreshes with the session's own vehicle.
                refreshDriverData(0, false, null);
                return;
            case "branchvehicleUpdate":
                // The push names the vehicle, and dispatchingId becomes vehicleIndex, or 0 when it
                // is absent.
                refreshDriverData(intent.getIntExtra("dispatchingId", 0),
                        intent.getBooleanExtra("isVehicleChanged", false), intent.getStringExtra("vehicleId"));
                return;
            case "zoneUpdate":
                session.setZoneId(intent.getStringExtra("zoneId"));
                // Saved at once so the zone survives a restart; only home rebinds it.
                SessionManager.save(this);
                if (current instanceof JobFragment) ((JobFragment) current).bindZone();
                return;
            case "updateJobPhoto":
                int jobId = intent.getIntExtra("jobId", -1);
                // Reloads only when home shows the job the photo belongs to; a missing jobId gives
                // -1.
                if (current instanceof JobFragment && jobId == shownJobId) ((JobFragment) current).openJobOrIdle(jobId, "");
                return;
        }
        // Job, stop and count changes.
        if (current instanceof JobFragment) {
            reloadHome((JobFragment) current);
        } else if (current instanceof JobTabsFragment) {
            ((JobTabsFragment) current).refreshCurrentPage();
        } else if (current instanceof JobListFragment) {
            ((JobListFragment) current).reloadJobs();
        } else if (current instanceof NextStopFragment) {
            NextStopFragment nextStop = (NextStopFragment) current;
            if ("customerBoarded".equals(type)) {
                // A missing pointId gives 0.
                nextStop.markPointCompleted(intent.getIntExtra("pointId", 0));
            } else if ("nextStopUpdate".equals(type) || "REJECT_SYS_ADMIN".equals(jobStatus) || "REJECT_CUSTOMER".equals(jobStatus)) {
                // Clears the pinned PointIDs before the screen resets and reloads.
                setPointIds(null);
                nextStop.resetNextStop();
                nextStop.reloadJobs();
            } else {
                nextStop.refreshJobs();
            }
        } else if (current instanceof RemainingStopsFragment) {
            ((RemainingStopsFragment) current).reloadStops();
        } else if (current instanceof StopPointsFragment && intent.getStringExtra("stopName") != null) {
            ((StopPointsFragment) current).onStopsUpdated(intent.getStringExtra("stopName"));
        }
    }

    // ---- Location

    public boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public FusedLocationProviderClient getFusedLocationClient() {
        return fusedLocationClient;
    }

    public void getLastLocation(final LocationCallback callback) {
        if (!hasFineLocationPermission()) {
            callback.onLocation(null);
            return;
        }
        // The listener is tied to this activity and removed when the activity stops, so a lookup
        // still pending then never reaches callback. A successful task can still give null when no
        // fix is known.
        fusedLocationClient.getLastLocation().addOnCompleteListener(this,
                task -> callback.onLocation(task.isSuccessful() ? task.getResult() : null));
    }

    /** With mock locations disallowed, a mock fix starts a 10 s countdown to logout. */
    public void monitorLocationMock(Activity host) {
        // Returns early while a countdown is already running or when the session allows mock
        // locations.
        if (logoutCountdownActive || !SessionManager.getInstance(this).isMockLocationDisabled()) return;
        getLastLocation(location -> {
            // The flag is checked again because the lookup is asynchronous, and two calls can both
            // pass the first check.
            if (location != null && location.isFromMockProvider() && !logoutCountdownActive) {
                logoutCountdownActive = true;
                showErrorDialog("", "Mock location is not allowed. You will be logged out in 10 seconds.", "mockLocation");
                // Logs out after 10000 ms; removeCallbacksAndMessages in onDestroy cancels this if
                // the activity ends first.
                handler.postDelayed(this::logout, 10000);
            }
        });
    }

    public int getUserId() {
        // Needs the member info in the session; a user id that is not all digits throws
        // NumberFormatException.
        return Integer.parseInt(SessionManager.getInstance(this).getMemberInfo().getUserID());
    }

    /** Block-arrival distance in metres, 0 when the company sets none. */
    public double getArrivalStopDistance() {
        CompanyInfo company = SessionManager.getInstance(this).getCompanyInfo();
        // A missing company or a missing setting gives 0.
        return company != null && company.ArrivalStopDistanceMeter != null ? company.ArrivalStopDistanceMeter : 0;
    }

    public int getDepartureWaitingSeconds() {
        CompanyInfo company = SessionManager.getInstance(this).getCompanyInfo();
        // The same rule applies: a missing company or value gives 0 seconds.
        return company != null && company.DepartureWaitingTimeSecond != null ? company.DepartureWaitingTimeSecond : 0;
    }

    // ---- Next stop and job state

    /** The next stop's PointIDs pinned for SelectRideNextStop; null clears. */
    public void setPointIds(List<Integer> ids) {
        pointIds = ids;
    }

    public List<Integer> getPointIds() {
        return pointIds;
    }

    public void setNextStop(NextStopSummary summary) {
    }

    /** The current stop's address, also shown on the floating button. */
    public void setCurrentAddress(String address) {
        // Stored even when there is no button, so onStop can show it later.
        currentAddress = address;
        if (floatingButton == null) return;
        if (address != null) floatingButton.showText(address);
        else floatingButton.hideText();
    }

    /**
     * An idlePointId of 0 means no point; idleMinutes comes from the session in onCreate and later
     * from setIdleReasonDelay.
     */
    private int idlePointId, idleMinutes;
    /** The driver stayed idleMinutes on one point: log the idle, ask why, send and keep the chosen reason. */
    private final Runnable idleCheck = () -> {
        // Each step goes on only after a reply with code 200 while the activity is alive; any
        // failure ends the chain without a message.
        DriverIdleLogRequest log = new DriverIdleLogRequest();
        log.AssigneeID = getUserId();
        WebServiceUtils.getTssApi(this).insertDriverIdleLog(log, new Callback<DriverIdleLogResponse>() {
            @Override
            public void success(DriverIdleLogResponse logged, Response response) {
                if (logged == null || logged.getReturnCode() != 200 || isFinishingOrDestroyed()) return;
                // Keeps the server's log id on log, so the later reason update refers to the same
                // entry.
                log.LogID = logged.Model;
                WebServiceUtils.getTssApi(MainActivity.this).getDriverIdleQuestionAndReason(new Callback<DriverIdleQuestionAndReasonResponse>() {
                    @Override
                    public void success(DriverIdleQuestionAndReasonResponse asked, Response response) {
                        if (asked == null || asked.getReturnCode() != 200 || isFinishingOrDestroyed()) return;
                        // Added allowing state loss: the wait may end while the app is in the background.
                        getSupportFragmentManager().beginTransaction().add(ReasonDialogFragment.newInstance(asked.Question,
                                asked.AnswerList != null ? asked.AnswerList : Collections.emptyList(), reason -> {
                                    // The chosen reason is saved in the session and sent together
                                    // with the log id.
                                    log.Reason = reason;
                                    SessionManager.getInstance(MainActivity.this).setIdleReason(reason);
                                    SessionManager.save(MainActivity.this);
                                    WebServiceUtils.getTssApi(MainActivity.this).updateDriverIdleReason(log, new Callback<BaseResponse>() {
                                        @Override
                                        public void success(BaseResponse result, Response response) {
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                        }
                                    });
                                }), "idleReason").commitAllowingStateLoss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    };

    /**
     * The current point of the job shown (0 or -1: none). While the session asks for idle reasons,
     * staying on one point for the idle-reason delay asks the driver why; a new point waits anew.
     */
    public void setIdlePoint(int pointId) {
        // Reporting the current point again keeps the running timer, so a screen can report its
        // point on every refresh.
        if (pointId == idlePointId) return;
        idlePointId = pointId;
        // At most one check is pending at a time, and a point of 0 or -1 only cancels it.
        handler.removeCallbacks(idleCheck);
        if (pointId > 0 && idleMinutes > 0 && SessionManager.getInstance(this).isAskIdleReason()) {
            // 5 minutes, for example, posts the check 300000 ms later; the long literal keeps
            // large minute values from overflowing an int.
            handler.postDelayed(idleCheck, idleMinutes * 60_000L);
        }
    }

    /** Minutes on one point before the driver is asked why; a new delay waits anew. */
    public void setIdleReasonDelay(int minutes) {
        if (minutes == idleMinutes) return;
        idleMinutes = minutes;
        int pointId = idlePointId;
        // Reset so the same-point guard in setIdlePoint lets the timer restart. On point 42 with 5
        // minutes, a change to 10 drops the pending check and posts a new one 600000 ms out for
        // point 42.
        idlePointId = 0;
        setIdlePoint(pointId);
    }

    public void updateWaitingAtStop(boolean waiting, Integer waitingSeconds) {
    }

    /** Waiting for the customer at an arrived stop: a completed pick-up may unpin the stop. */
    public void updateWaitingForCustomer(boolean waiting) {
        waitingForCustomer = waiting;
    }

    public boolean isWaitingForCustomer() {
        return waitingForCustomer;
    }

    /** The onboard payment-issue option: unknown (fetch it) until setPaymentIssueEnabled. */
    public void setPaymentIssueEnabled(boolean enabled) {
        paymentIssueEnabled = enabled;
    }

    public boolean isPaymentIssueUnknown() {
        return paymentIssueEnabled == null;
    }

    public boolean isPaymentIssueEnabled() {
        // An unknown value counts as disabled.
        return paymentIssueEnabled != null && paymentIssueEnabled;
    }

    public void setActive(boolean active) {
        jobActive = active;
    }

    public boolean isJobActive() {
        return jobActive;
    }

    /** The job opened from a list or the map: the list reloads when it shows again. */
    public void setDisplayScheduledId(int jobId) {
        shownJobId = jobId;
        jobListStale = true;
    }

    public void setCurrentJobId(int jobId) {
        // Also marks the job list stale, the same as setDisplayScheduledId.
        setDisplayScheduledId(jobId);
    }

    public int getShownJobId() {
        return shownJobId;
    }

    public void setJobListStale(boolean stale) {
        jobListStale = stale;
    }

    public boolean isJobListStale() {
        return jobListStale;
    }

    /** The last broadcasted-job count (JobFragment). */
    public void setBroadcastedJobCount(int count) {
        broadcastedJobCount = count;
    }

    public int getBroadcastedJobCount() {
        return broadcastedJobCount;
    }

    public void setRouteFetchTime(long fetchTimeMillis) {
        // The four route values are set and read one at a time, and nothing in this class clears
        // them.
        routeTime = fetchTimeMillis;
    }

    public long getRouteFetchTime() {
        return routeTime;
    }

    public void setRouteJobId(int jobId) {
        routeJobId = jobId;
    }

    public int getRouteJobId() {
        return routeJobId;
    }

    public void setRouteDistance(int distanceMetres) {
        routeDistance = distanceMetres;
    }

    public int getRouteDistance() {
        return routeDistance;
    }

    public void setRouteDuration(int durationSeconds) {
        routeDuration = durationSeconds;
    }

    public int getRouteDuration() {
        return routeDuration;
    }

    // ---- Outside apps

    private void startSafely(Intent intent) {
        // An intent that no installed app can handle shows a toast instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can open this.", Toast.LENGTH_SHORT).show();
        }
    }

    public void openWazeNavigation(String lat, String lng, String label) {
        startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse("https://waze.com/ul?ll=" + lat + "," + lng + "&navigate=yes")));
    }

    /** label comes as "(name)", the geo URI's label form. */
    public void openMapsNavigation(String lat, String lng, String label) {
        // Uri.encode keeps the parentheses and escapes the rest, so the label "(Main Depot)" gives
        // q=3.1,101.6(Main%20Depot).
        startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + Uri.encode(label))));
    }

    public void openMap(String lat, String lng, String address) {
        // Wraps the address in parentheses, the form openMapsNavigation expects.
        openMapsNavigation(lat, lng, "(" + address + ")");
    }

    public void openDirections(String lat, String lng, String address) {
        // Directions use the Waze link built by openWazeNavigation.
        openWazeNavigation(lat, lng, address);
    }

    public void dialPhone(String phone) {
        // ACTION_DIAL only fills in the dialler, for example with tel:+60123456789, so no call
        // permission is needed.
        startSafely(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + KeyboardUtils.toDialable(phone))));
    }

    public void sendMessage(String phone) {
        // smsto opens a messaging app addressed to the number, with no text.
        startSafely(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + KeyboardUtils.toDialable(phone))));
    }

    public void openWhatsAppChat(String phone) {
        sendWhatsAppMessage(phone, "");
    }

    public void sendWhatsAppMessage(String phone, String text) {
        // wa.me takes digits without the "+", so "+60123456789" becomes "60123456789".
        String number = KeyboardUtils.toDialable(phone).substring(1);
        // Empty text adds no query; any other text is URL-encoded into ?text=.
        startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number
                + (text.isEmpty() ? "" : "?text=" + Uri.encode(text)))));
    }

    public void copyAddress(String url) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("URL", url));
        // The copied text is also shown as a toast.
        Toast.makeText(this, url, Toast.LENGTH_SHORT).show();
    }

    /** Caches the image that ImageDialogFragment shows. */
    public void showImage(Bitmap bitmap) {
        setDisplayImage(bitmap);
    }

    // ---- Photos: 234 profile picture, 350 pick-up and 345 drop-off job photos

    public void requestCameraPermission(int requestCode) {
        // These requests carry point 0.
        requestCameraPermissionForId(requestCode, 0);
    }

    public void pickProfileImage(int requestCode) {
        requestCameraPermission(requestCode);
    }

    public void showImagePicker(int requestCode) {
        requestCameraPermission(requestCode);
    }

    public void requestCameraPermissionForId(int requestCode, int pointId) {
        // Stored before either path, because the photo result arrives later and is only then
        // uploaded for this point.
        photoPointId = pointId;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto(requestCode);
        } else {
            // The photo code doubles as the permission request code, so onRequestPermissionsResult
            // knows which photo to take.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Opens the chooser whether the camera was granted or refused; takePhoto leaves out the
        // camera option when the permission is missing.
        if (requestCode == PROFILE_PHOTO || requestCode == DROP_OFF_PHOTO || requestCode == PICK_UP_PHOTO) {
            takePhoto(requestCode);
        }
    }

    /** A picked image, or a camera shot when the camera is allowed. */
    private void takePhoto(int requestCode) {
        // The gallery picker is always offered, and the camera is added as an extra choice.
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        try {
            // The same request code comes back in onActivityResult; if no app can pick, nothing
            // happens.
            startActivityForResult(chooser, requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, empty results and other request codes are ignored.
        if (resultCode != RESULT_OK || data == null
                || (requestCode != PROFILE_PHOTO && requestCode != DROP_OFF_PHOTO && requestCode != PICK_UP_PHOTO)) return;
        // A camera shot without an output Uri comes back as a small Bitmap in the "data" extra.
        Bitmap bitmap = data.getParcelableExtra("data");
        // A content Uri from the gallery takes precedence over that bitmap; if it cannot be
        // decoded, nothing is uploaded.
        if (data.getData() != null) {
            List<Bitmap> picked = BitmapUtils.loadBitmaps(this, Collections.singletonList(data.getData()));
            bitmap = picked.isEmpty() ? null : picked.get(0);
        }
        if (bitmap == null) return;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 80; the bytes go out raw for the profile picture and as base64 for job
        // photos.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // Job photos send the request code itself as ImageType: 350 for pick-up and 345 for
        // drop-off.
        if (requestCode == PROFILE_PHOTO) uploadProfilePicture(jpeg.toByteArray());
        else uploadJobPhoto(requestCode, photoPointId, jpeg.toByteArray());
    }

    private void uploadProfilePicture(byte[] jpeg) {
        SessionManager session = SessionManager.getInstance(this);
        final MemberInfo info = session.getMemberInfo();
        UploadImageRequest request = new UploadImageRequest();
        request.DriverImageByte = jpeg;
        request.DriverID = session.getDriverId();
        request.DriverName = info.getFullName();
        request.ContactNumber = info.getMobile();
        request.Email = info.getEmail();
        request.UserName = info.getUserName();
        request.ManjalinkID = info.getUserID();
        request.OptID = 26;
        setProgressVisible(true);
        WebServiceUtils.getFleetApi(this).uploadDriverImage(request, new Callback<UploadImageResponse>() {
            @Override
            public void success(UploadImageResponse result, Response response) {
                // A reply that arrives after the activity ends touches no views.
                if (isFinishingOrDestroyed()) return;
                setProgressVisible(false);
                if (result == null || result.getReturnCode() != 200) {
                    showErrorDialog("", "Unable to update the profile picture.", "uploadImage");
                    return;
                }
                // Stores the reply's Item as the profile picture and saves it; then the drawer and
                // the visible screen reload the picture.
                info.setProfilePicture(result.Item);
                SessionManager.save(MainActivity.this);
                drawer.refreshProfilePicture();
                Fragment current = getCurrentFragment();
                if (current instanceof JobFragment) ((JobFragment) current).refreshProfilePicture();
                else if (current instanceof DriverProfileFragment) ((DriverProfileFragment) current).reloadProfilePicture();
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishingOrDestroyed()) return;
                setProgressVisible(false);
                showErrorDialog("", AppHelpers.errorMessage(error, "Unable to update the profile picture."), "uploadImage");
            }
        });
    }

    /** The reply lists the stop's photos, which replace those JobFragment shows. */
    private void uploadJobPhoto(int imageType, final int pointId, byte[] jpeg) {
        UploadJobImagesRequest request = new UploadJobImagesRequest();
        // Uses the job shown now; the point was fixed when the photo was requested.
        request.JobRequestID = shownJobId;
        request.PointID = pointId;
        // Sends one base64 image, without line breaks.
        request.ImageList = Collections.singletonList(Base64.encodeToString(jpeg, Base64.NO_WRAP));
        request.ImageType = imageType;
        setProgressVisible(true);
        WebServiceUtils.getTssApi(this).uploadJobImages(request, new Callback<UploadJobImagesResponse>() {
            @Override
            public void success(UploadJobImagesResponse result, Response response) {
                if (isFinishingOrDestroyed()) return;
                setProgressVisible(false);
                // The returned list replaces the point's images only if home is still showing.
                if (result == null || result.getReturnCode() != 200) {
                    showErrorDialog("", "Unable to upload the photo.", "uploadJobImages");
                } else if (getCurrentFragment() instanceof JobFragment) {
                    ((JobFragment) getCurrentFragment()).updatePointImages(result.Item, pointId);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishingOrDestroyed()) return;
                setProgressVisible(false);
                showErrorDialog("", AppHelpers.errorMessage(error, "Unable to upload the photo."), "uploadJobImages");
            }
        });
    }
}
