/*
 * Tracks the driver's position through the fused location provider and reports each fix to the
 * backend and to local listeners. requestLocationUpdates starts the service and registers a
 * callback that passes each result to handleNewLocation. That method acts only for a logged-in
 * session that has a vehicle: it records the fix time, tests zone membership, sends the GPS data
 * through WebServiceUtils and broadcasts "LocationUpdate". Foreground state follows binding: bind
 * and rebind drop the notification. Unbinding while updates are requested, outside a configuration
 * change, promotes the service to foreground. A persisted requesting-updates flag in AppHelpers
 * links these steps.
 */
package com.garnelor.kumpooldriverapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.garnelor.kumpooldriverapp.activity.LaunchActivity;
import com.garnelor.kumpooldriverapp.model.Vehicle;

import java.util.Date;

import app.driver.ui.RawIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;

import app.util.AppHelpers;
import app.util.LocationConverter;

/**
 * A bound  service that retrieves location updates from a
 * {@link FusedLocationProviderClient}. LocationUpdatesService
 * is (1) started so it continues to run even if no activities are bound to it,
 * (2) started in the foreground so that the system is less likely to kill it
 * and as such more suitable for tracking locations for longer durations, and
 * (3) bound so activities can communicate with it.
 */
public class LocationUpdatesService extends Service {


  private static final String TAG = LocationUpdatesService.class.getSimpleName();
  private final IBinder mBinder = new LocationUpdatesBinder();

  /**
   * Set by onConfigurationChanged and cleared on bind and rebind. This keeps an unbind caused by a
   * configuration change from promoting the service to foreground.
   */
  private boolean mChangingConfiguration = false;

  private FusedLocationProviderClient mFusedLocationClient;

  private LocationCallback mLocationCallback;

  /**
   * Backed by its own HandlerThread; in this class it is only cleared and its looper quit in
   * onDestroy.
   */
  private Handler mHandler;

  /**
   * Builds the ongoing notification used while the service runs in the foreground. Tapping it
   * opens LaunchActivity, and its text is the driver status from the session.
   */
  private Notification createNotification() {
    // The current time, truncated to int, gives each PendingIntent its own request code.
    int rc = (int) System.currentTimeMillis();

    Intent intent = new Intent(this, LaunchActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    PendingIntent pendingIntent;
    // Android 12 (S) and later require an explicit mutability flag. Older releases get a one-shot
    // immutable intent.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
      pendingIntent = PendingIntent.getActivity(this, rc,
              intent, PendingIntent.FLAG_MUTABLE);
    } else {
      pendingIntent = PendingIntent.getActivity(this, rc,
              intent, PendingIntent.FLAG_ONE_SHOT |
                      PendingIntent.FLAG_IMMUTABLE);
    }

    SessionManager session = SessionManager.getInstance(this);
    String statusString = session.getDriverStatus();

    // Must match the channel id created in onCreate, or the notification has no channel on Android
    // O and later.
    String channelId = "channel_201";
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(StringRes.APP_NAME))
            .setOngoing(true)
            .setPriority(Notification.PRIORITY_HIGH)
            .setSmallIcon(RawIds.NOTIFICATION_ICON)
            .setTicker(getString(StringRes.APP_NAME))
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent).setContentText(statusString);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder.setChannelId(channelId);
    }
    return builder.build();
  }

  private void broadcastFrequencyUpdate() {
    Intent intent = new Intent("LocationUpdateFrequency");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  private void handleNewLocation(Location location) {
    SessionManager session = SessionManager.getInstance(this);
    // Fixes that arrive while logged out or without a vehicle are dropped: nothing is sent, stored
    // or broadcast.
    if (!session.isLoggedIn()) return;
    
    Vehicle vehicle = session.getVehicle();
    if (vehicle == null) return;

    long t = location.getTime();
    double lat = location.getLatitude();
    double lng = location.getLongitude();
    // Converts metres per second to km/h and truncates toward zero. Examples: 10 m/s gives 36, and
    // 4.9 m/s gives 17.64, sent as 17.
    int speed = (int)((location.getSpeed() * 3600) / 1000); //speed in kph

    Log.d(TAG, location.getProvider() + ", "
                + location.getAccuracy() + ", " + location.getTime()
                + ", " + location.getLatitude() + ", " + location.getLongitude()
                + ", " + speed + " km/h, " + location.getSpeed());

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // An empty string is sent when no phone number was ever stored.
    String phone = prefs.getString("phoneNumber", "");

    session.setLastDate(new Date(t));

    // The polygon test runs only in ride-only mode. In any other mode the && short-circuits and
    // insideZone is false.
    boolean insideZone = session.isRideOnly()
            && AppHelpers.isInsideAnyPolygon(new LatLng(location.getLatitude(), location.getLongitude()),
                    session.getZonePolygons());

    // A null bearing is passed when the fix carries none, keeping that case apart from a real
    // bearing of 0.
    Float bearing = location.hasBearing() ? location.getBearing() : null;

    WebServiceUtils.insertGpsData(session.getDriverId(), vehicle.getVehicleID(), vehicle.getType(),
            lat, lng, t, session.getDriverStatus(), session.getSelectedIndex(),
            phone, speed, insideZone, session.getZoneId(), this, session,
            bearing);

    Intent intent = new Intent("LocationUpdate");
    intent.putExtra("LOCATION", LocationConverter.convert(location));
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    // Auto-assign sessions also get a "LocationUpdateFrequency" broadcast after each fix.
    if (session.isAutoAssign())
      broadcastFrequencyUpdate();
  }

  /**
   * Clears the requesting flag and stops the service. If permission was lost, the flag is left
   * true, matching the still-registered callback.
   */
  public void removeLocationUpdates() {
    Log.i(TAG, "Removing location updates");
    try {
      mFusedLocationClient.removeLocationUpdates(mLocationCallback);
      AppHelpers.setRequestingLocationUpdates(this, false);
      stopSelf();
    } catch (SecurityException unlikely) {
      AppHelpers.setRequestingLocationUpdates(this, true);
      Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
    }
  }

  /**
   * Sets the flag before registering and clears it if registration throws. startService keeps the
   * service alive after all clients unbind, and the callback runs on the calling thread's looper.
   */
  public void requestLocationUpdates(LocationRequest request) {
    Log.i(TAG, "Requesting location updates");
    AppHelpers.setRequestingLocationUpdates(this, true);
    startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
    try {
      mFusedLocationClient.requestLocationUpdates(request,
              mLocationCallback, Looper.myLooper());
    } catch (SecurityException unlikely) {
      AppHelpers.setRequestingLocationUpdates(this, false);
      Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
    }
  }

  /**
   * Any bound client means the service no longer needs a foreground notification.
   */
  public IBinder onBind(Intent intent) {
    // Called when a client binds with this service. The service should cease
    // to be a foreground service when that happens.
    stopForeground(true);
    mChangingConfiguration = false;
    return mBinder;
  }

  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    mChangingConfiguration = true;
  }

  @Override
  public void onCreate() {
    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

    mLocationCallback = new LocationCallback() {
      @Override
      public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Only the most recent location in each batch is handled.
        handleNewLocation(locationResult.getLastLocation());
      }
    };

    // Creates a dedicated background thread whose looper backs mHandler.
    HandlerThread handlerThread = new HandlerThread(TAG);
    handlerThread.start();
    mHandler = new Handler(handlerThread.getLooper());

    NotificationManager mNotificationManager =
            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    // The channel is created with low importance on Android O and later, ahead of any notification
    // that names it.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager != null) {
      mNotificationManager.createNotificationChannel(
              new NotificationChannel(
                      "channel_201",
                      getString(StringRes.APP_NAME),
                      NotificationManager.IMPORTANCE_LOW
              )
      );
    }
  }

  @Override
  public void onDestroy() {
    // Drops pending handler work and ends the handler thread.
    mHandler.removeCallbacksAndMessages(null);
    mHandler.getLooper().quit();
  }

  public void onRebind(Intent intent) {
    // Called when a client binds once again with this service. The service
    // should cease to be a foreground service when that happens.
    stopForeground(true);
    mChangingConfiguration = false;
    super.onRebind(intent);
  }

  /**
   * An intent carrying the started_from_notification extra set to true stops updates and the
   * service; any other start leaves the running state unchanged.
   */
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i(TAG, "Service started");
    boolean startedFromNotification = false;
    if (intent != null && intent.hasExtra("com.garnelor.kumpooldriverapp.started_from_notification")) {
        startedFromNotification = intent.getBooleanExtra("com.garnelor.kumpooldriverapp.started_from_notification",false);
    }
    // We got here because the user decided to remove location updates from the notification.
    if (startedFromNotification) {
      removeLocationUpdates();
      stopSelf();
    }
    // Tells the system to not try to recreate the service after it has been killed.
    return START_NOT_STICKY;
  }

  /**
   * Goes to foreground only when the last client leaves for a reason other than a configuration
   * change and updates are still requested.
   */
  public boolean onUnbind(Intent intent) {
    if (!mChangingConfiguration && AppHelpers.isRequestingLocationUpdates(this)) {

      Log.i(TAG, "Starting foreground service");
      // Android Q and later take a service type, here location. The fixed id 123456789 means each
      // promotion reuses the same notification slot.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        startForeground(123456789, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
      } else {
        startForeground(123456789, createNotification());
      }
    }
    return true; // Ensures onRebind() is called when a client re-binds.
  }

  public class LocationUpdatesBinder extends Binder {
    public LocationUpdatesService getService() {
      return LocationUpdatesService.this;
    }
  }
}
