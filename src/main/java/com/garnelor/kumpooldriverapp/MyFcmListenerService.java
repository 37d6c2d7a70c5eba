/*
 * Receives Firebase data messages for the driver app, turns their string map into a Bundle and
 * routes them by messageType to one of three handlers: account, vehicle and zone actions;
 * scheduled, broadcast and next-stop job offers; and job status changes. Each handler drops
 * messages whose manjalinkId does not match the logged-in user held by SessionManager. Most cases
 * then pass the fields on to the rest of the app as a local "JobUpdate" broadcast, and some also
 * post a notification through showJobNotification. A notification's sound, channel id and
 * notification id all derive from one resource value, which lets cancelAllNotifications remove
 * posted ones by id. A new token enqueues RegistrationIntentService to register the device again.
 */
package com.garnelor.kumpooldriverapp;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garnelor.kumpooldriverapp.activity.LaunchActivity;
import com.garnelor.kumpooldriverapp.model.LoginResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.driver.api.KdbsApi;

import app.driver.ui.AttrIds2;
import app.driver.ui.RawIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyFcmListenerService extends FirebaseMessagingService {

    // Notification ids derived from each sound channel (channel + 1001 / + 1002)
	public static final int alternateBaseSecondNoticeId = AttrIds2.alternateBase + 1002;
	public static final int highBaseSecondNoticeId = AttrIds2.highBase + 1002;
	/**
	 * lowBaseNoticeId is the id that every showNotification post gets, because showNotification
	 * passes lowBase to showJobNotification.
	 */
	public static final int lowBaseNoticeId = AttrIds2.lowBase + 1001;
	public static final int highBaseNoticeId = AttrIds2.highBase + 1001;
	public static final int alternateBaseNoticeId = AttrIds2.alternateBase + 1001;

    /**
     * Posts on the lowBase sound channel, so every call shares notification id lowBase + 1001 and
     * a newer call replaces the notification still on screen.
     */
    private void showNotification(String title, String message) {
        showJobNotification(title, message, null, null, AttrIds2.lowBase);
    }

    /**
     * Same as showNotification but with a caller-chosen channel; posts on different channels get
     * different ids and can be shown side by side.
     */
    private void showNotificationWithChannel(String title, String message, int channel) {
        showJobNotification(title, message, null, null, channel);
    }

    /**
     * Posts one notification per channel. The channel value is used as the raw sound resource id,
     * as part of the notification channel id and, plus 1001, as the notification id. messageType
     * and jobId go to LaunchActivity as extras only when they are non-null.
     */
    private void showJobNotification(String title, String message, String messageType, String jobId, int channel) {
        // Silently build and display notification if app are in foreground, else make sound + vibrate
        boolean appInForeground = isAppInForeground();
        // Computed once and used for four things: the channel vibration pattern, the builder
        // pattern, the direct vibration and FLAG_INSISTENT.
        boolean appInBackground = !appInForeground;

        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative. It only needs to differ between calls, so that each notification gets its own
        // PendingIntent instead of matching an earlier one whose extras would be reused.
        int requestId = (int) System.currentTimeMillis();

        // Example: for a channel value of 7 the id is 1008, so each channel has one slot and a new
        // post on the same channel replaces the old one.
        int notificationId = channel + 1001;

        Intent notificationIntent = new Intent(this, LaunchActivity.class);
        if (jobId != null)
            notificationIntent.putExtra("jobId", jobId);
        if (messageType != null)
            notificationIntent.putExtra("messageType", messageType);

        // If LaunchActivity is already in the task, tapping the notification closes the activities
        // above it.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent;
        // From Android 12 (API 31) a PendingIntent must declare its mutability; this branch passes
        // FLAG_MUTABLE alone, while older versions get a one-shot immutable intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(this, requestId, notificationIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            intent = PendingIntent.getActivity(this, requestId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        Uri soundPath = Uri.parse("android.resource://" + getPackageName() + "/" + channel);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // The channel id joins two decimal strings rather than adding them: channel 7 gives
            // "1008" + "7" = "10087". Recreating an existing channel only updates its name and
            // description, so its sound and vibration pattern stay as they were when that id was
            // first created, whatever appInBackground is now.
            NotificationChannel notificationChannel = new NotificationChannel("" + notificationId + channel, getString(StringRes.appName), importance);
            notificationChannel.setSound(soundPath, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            notificationChannel.setDescription(getString(StringRes.appName));
            notificationChannel.enableLights(true);
            // Pattern values are milliseconds, alternating wait and vibrate: start at once, buzz
            // 200, pause 90, buzz 200.
            if (appInBackground) notificationChannel.setVibrationPattern(new long[]{0, 200, 90, 200});

            nm.createNotificationChannel(notificationChannel);
        }


        // On API 26 and above, sound and vibration come from the channel. The builder's setSound
        // and setVibrate take effect only below that level, where the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            notificationBuilder = new NotificationCompat.Builder(this, "" + notificationId + channel)
                    .setSmallIcon(RawIds.notificationIcon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundPath)
                    .setContentIntent(intent);
        } else
        {
            notificationBuilder = new NotificationCompat.Builder(this, "" + notificationId + channel)
                    .setSmallIcon(RawIds.notificationIcon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundPath)
                    .setContentIntent(intent);
        }

        // Besides the notification pattern, vibrates the device directly for 2000 ms; any
        // exception from the vibrator service is swallowed so that the notification is still
        // posted.
        if (appInBackground) {
            notificationBuilder.setVibrate(new long[]{0, 200, 90, 200});
            try {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(2000);
            } catch (Exception e) { }
        }

        Notification notification = notificationBuilder.build();

        // Added to the flags the builder set, so auto-cancel stays. The sound repeats until the
        // notification is tapped or cancelled.
        if (appInBackground)
            notification.flags |= Notification.FLAG_INSISTENT;

        nm.notify(notificationId, notification);
    }

    /**
     * Fetches the current user's profile asynchronously. Only a body returnCode of 200 updates and
     * saves the session's driver info; other codes and transport failures are only logged.
     * Requires session member info to be present.
     */
    private void refreshUserProfile() {
        SessionManager session = SessionManager.getInstance(getApplicationContext());
        KdbsApi kdbsApi = WebServiceUtils.getKdbsApi(this);
        kdbsApi.getUserProfile(session.getMemberInfo().getUserID(), new Callback<LoginResponse>() {

            @Override
            public void success(LoginResponse loginResponse, Response response) {
                if (loginResponse.getReturnCode() == 200) {
                    SessionManager.getInstance(getApplicationContext()).updateDriverInfo(loginResponse);
                    SessionManager.save(getApplicationContext());
                    Log.d("MyGcmListenerService", "update profile success");
                }else {
                    Log.d("MyGcmListenerService", "update profile failed");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("MyGcmListenerService", "update profile failed");
            }
        });
    }

    /**
     * getMyMemoryState fills in the importance of this app's own process. FOREGROUND or VISIBLE
     * counts as foreground; anything lower, such as a service or cached process, counts as
     * background.
     */
    private boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Cancels ids 1001 and 1002, the +1001 ids of the lowBase, highBase and alternateBase
     * channels, and the +1002 ids of highBase and alternateBase; cancelling an id with nothing
     * shown has no effect.
     */
    private void cancelAllNotifications() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(lowBaseNoticeId);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(highBaseNoticeId);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1002);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(alternateBaseSecondNoticeId);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(highBaseSecondNoticeId);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(alternateBaseNoticeId);
    }

    /**
     * manjalinkId must be a decimal integer or parseInt throws; onMessageReceived has already made
     * sure it is present.
     */
    private void handleActionMessage(Bundle data) {
        int recipientId = Integer.parseInt(data.getString("manjalinkId"));
        String messageType = data.getString("messageType");

        SessionManager session = SessionManager.getInstance(this);
        // A logged-out session ignores the message before any member info is read.
        if (!session.isLoggedIn()) {
            Log.d("MyGcmListenerService", "Not currently logged in, ignoring");
            return;
        }

        int userId = Integer.parseInt(session.getMemberInfo().getUserID());
        if (userId != recipientId) {
            Log.d("MyGcmListenerService", String.valueOf(userId) + " " + String.valueOf(recipientId));
            Log.d("MyGcmListenerService", "GCM message not for current user, ignoring");
            return;
        }

        Log.d("MyGcmListenerService", "GCM message: Zentrova ID: " + recipientId + " messageType:" + messageType);
        // A null type falls through with no effect.
        if (messageType != null) {
            switch (messageType) {
                case "updateProfile":
                    refreshUserProfile();
                    break;
                case "updateScheduledCount":
                // Both types broadcast only messageType; rejectCollection also posts a lowBase
                // notification.
                case "rejectCollection":
                    {
                        Intent localIntent = new Intent("JobUpdate");
                        localIntent.putExtra("messageType", messageType);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

                        if (messageType.equals("rejectCollection"))
                            showNotification(getString(StringRes.appName) + " Update", "One of your collection has been rejected");
                    }
                    break;
                case "updateJobPhoto":
                {
                    // jobId is required here and goes out as an int extra, so receivers must read
                    // it with getIntExtra.
                    int jobId = Integer.parseInt(data.getString("jobId"));

                    Intent localIntent = new Intent("JobUpdate");
                    localIntent.putExtra("jobId", jobId);
                    localIntent.putExtra("messageType", messageType);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                }
                    break;
                case "disableDriver":
                case "offlineDriver":
                case "commissionActivated":
                case "viewCustomerInfo":
                case "updateVehicle":
                {
                    // Every type in the group cancels all notifications and is broadcast. Of this
                    // group, only offlineDriver clears the session and notifies, after the cancel.
                    cancelAllNotifications();
                    if (messageType.equalsIgnoreCase("offlineDriver")) {
                        SessionManager.clear(this);
                        showNotification(getString(StringRes.appName) + " Update", "You have been set to offline because you did not respond to a job.");
                    }

                    Intent localIntent = new Intent("JobUpdate");
                    localIntent.putExtra("messageType", messageType);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                }
                    break;
				// zoneId goes out as a string and is null if absent; the notification is posted
				// after the broadcast.
				case "zoneUpdate": {
					String zoneId = data.getString("zoneId");
					Intent localIntent = new Intent("JobUpdate");
					localIntent.putExtra("messageType", messageType);
					localIntent.putExtra("zoneId", zoneId);
					LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

					showNotification(getString(StringRes.appName) + " Update", "Your zone now is updated. Please complete your current job (if any).");

				}
				break;
				case "branchvehicleUpdate": {
					// dispatchingId must parse as an int. The two flags are true only for the text
					// "true" in any letter case, so a missing flag reads as false.
					int dispatchingId = Integer.parseInt(data.getString("dispatchingId"));
					String zoneName = data.getString("zoneName");
					String vehicleId = data.getString("vehicleId");
					boolean isZoneChanged = Boolean.parseBoolean(data.getString("isZoneChanged"));
					boolean isVehicleChanged = Boolean.parseBoolean(data.getString("isVehicleChanged"));
					String dutyStartTime = data.getString("dutyStartTime");

					String message = "";
					// Both changed names the zone and asks to confirm the vehicle; zone only names
					// the zone; vehicle only asks to confirm vehicleId. A non-empty dutyStartTime
					// switches the zone wording to the next duty. Example: zone changed, vehicle
					// unchanged, empty dutyStartTime and zone A give "Your zone now set in A."
					if (isZoneChanged && isVehicleChanged) {
						if (dutyStartTime.isEmpty())
							message = "Your zone now set in " + zoneName + ". Please confirm your vehicle number is " + vehicleId + "? If no, please update your vehicle selection.";
						else
							message = "Your next duty starts at " + zoneName + " on " + dutyStartTime + ". Please confirm your vehicle number is " + vehicleId + "? If no, please update your vehicle selection.";
					} else if (isZoneChanged && !isVehicleChanged) {
						if (dutyStartTime.isEmpty())
							message = "Your zone now set in " + zoneName + ".";
						else
							message = "Your next duty starts at " + zoneName + " on " + dutyStartTime + ".";
					} else if (!isZoneChanged && isVehicleChanged) {
						message = "Please confirm your vehicle number is " + vehicleId + "? If no, please update your vehicle selection.";
					}

					// When neither flag is set, message stays empty and nothing is broadcast or
					// shown.
					if (!message.isEmpty()) {
						Intent localIntent = new Intent("JobUpdate");
						localIntent.putExtra("messageType", messageType);
						localIntent.putExtra("dispatchingId", dispatchingId);
						localIntent.putExtra("zoneName", zoneName);
						localIntent.putExtra("vehicleId", vehicleId);
						localIntent.putExtra("isZoneChanged", isZoneChanged);
						localIntent.putExtra("isVehicleChanged", isVehicleChanged);
						localIntent.putExtra("dutyStartTime", dutyStartTime);

						LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

						showNotification(getString(StringRes.appName) + " Update", message);
					}
				}
				break;
            }
        }
    }

    /**
     * Receives every message not claimed as an action or scheduled type, including one with a null
     * messageType. manjalinkId and jobId are parsed before the login check, so a missing or
     * non-numeric jobId throws before anything is broadcast.
     */
    private void handleJobStatusMessage(Bundle data) {
        int recipientId = Integer.parseInt(data.getString("manjalinkId"));
        int jobId = Integer.parseInt(data.getString("jobId"));
        String jobStatus = data.getString("jobStatus");
        String message = data.getString("message");
        String messageType = data.getString("messageType");
        String nextStop = data.getString("nextStop");
        String pointId = data.getString("pointId");
        String pointIds = data.getString("pointIds");
        String stopName = data.getString("stopName");

        SessionManager session = SessionManager.getInstance(this);
        if (session.isLoggedIn()) {
            int userId = Integer.parseInt(session.getMemberInfo().getUserID());
            if (userId != recipientId) {
                Log.d("MyGcmListenerService", "GCM message not for current user, ignoring");
                return;
            }
        } else {
            Log.d("MyGcmListenerService", "Not currently logged in, ignoring");
            return;
        }

        Log.d("MyGcmListenerService", "GCM message: Zentrova ID: " + recipientId
                + ", Job ID: " + jobId + ", job status: " + jobStatus
                + ", pointId: " + pointId
                + ", pointIds:" + pointIds);

        // A missing jobStatus ends handling after the log line, with no broadcast and no
        // notification.
        if (jobStatus == null) return;

        // Use local broadcast to pass the job update on within the app
        Intent localIntent = new Intent("JobUpdate");
        localIntent.putExtra("manjalinkId", recipientId);
        localIntent.putExtra("jobId", jobId);
        localIntent.putExtra("jobStatus", jobStatus);
        localIntent.putExtra("message", message);
        localIntent.putExtra("messageType", messageType);
        localIntent.putExtra("nextStop", nextStop);
        localIntent.putExtra("pointId", pointId);
        localIntent.putExtra("pointIds", pointIds);
        localIntent.putExtra("stopName", stopName);

        // Broadcast whatever event received from GCM to whole app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

        // Statuses other than ASSIGNED and the two REJECT values are broadcast only, with no
        // notification.
        if (jobStatus.equals("ASSIGNED")) {
            showNotification(getString(StringRes.appName) + " Job Update", "You have a new job");
        } else if (jobStatus.equals("REJECT_SYS_ADMIN") || jobStatus.equals("REJECT_CUSTOMER")) {
            String msg = "Current job has been cancelled.";

            // Next-stop and all-job cancels always use highBase and leave out the reason text.
            if (messageType != null && (messageType.equals("cancelNextStopJob") || messageType.equals("cancelAllJob"))) {
                showNotificationWithChannel(getString(StringRes.appName) + " Job Update", msg, AttrIds2.highBase);
            } else if (messageType != null && messageType.equals("skipCancelNotification")) {
                // No notification for this message type
            } else {
                // Example: message "Late" yields "Current job has been cancelled.\nReason: Late";
                // a null or empty message leaves only the first line.
                if (message != null && message.length() > 0)
                    msg += "\nReason: " + message;

                int channel = AttrIds2.lowBase;
                // Ride-only drivers hear the highBase sound, all others the lowBase one.
                if (session.isRideOnly()) channel = AttrIds2.highBase;

                showNotificationWithChannel(getString(StringRes.appName) + " Job Update", msg, channel);
            }
        }
    }

    /**
     * jobId, pointId and scheduledCount are all required integers, and the three flags default to
     * "false" when absent. messageType is non-null here because onMessageReceived routes only
     * listed types to this method, and the equals calls below depend on that.
     */
    private void handleScheduledJobMessage(Bundle data) {
        int recipientId = Integer.parseInt(data.getString("manjalinkId"));
        int jobId = Integer.parseInt(data.getString("jobId"));
        String jobStatus = data.getString("jobStatus");
        String message = data.getString("message");
        String scheduledTimeStamp = data.getString("scheduled_timestamp");

        String messageType = data.getString("messageType");
        String nextStop = data.getString("nextStop");
        int pointId = Integer.parseInt(data.getString("pointId"));

        boolean isScheduledActivated = Boolean.parseBoolean(data.getString("scheduledActivated", "false"));
        boolean isScheduledActivatedChanged = Boolean.parseBoolean(data.getString("onScheduledActivatedChanged", "false"));
        boolean isDoEarlier = Boolean.parseBoolean(data.getString("doEarlier", "false"));

        int scheduledCount = Integer.parseInt(data.getString("scheduledCount"));
        String pointIds = data.getString("pointIds");
        String stopName = data.getString("stopName");

        SessionManager session = SessionManager.getInstance(this);
        if (session.isLoggedIn()) {
            int userId = Integer.parseInt(session.getMemberInfo().getUserID());
            if (userId != recipientId) {
                Log.d("MyGcmListenerService", "GCM message not for current user, ignoring");
                return;
            }
        } else {
            Log.d("MyGcmListenerService", "Not currently logged in, ignoring");
            return;
        }

        // Unlike the status handler, a null jobStatus returns here before anything is logged.
        if (jobStatus == null) return;

        Log.d("MyGcmListenerService", "message: Zentrova ID: " + recipientId
                + ", Job ID: " + jobId + ", job status: " + jobStatus
                + ", message type: " + messageType + ", pointId: " + pointId + ", pointIds:" + pointIds);

        // Use local broadcast to pass the job update on within the app
        Intent localIntent = new Intent("JobUpdate");
        localIntent.putExtra("manjalinkId", recipientId);
        localIntent.putExtra("jobId", jobId);
        localIntent.putExtra("jobStatus", jobStatus);
        localIntent.putExtra("message", message);
        localIntent.putExtra("scheduled_timestamp", scheduledTimeStamp);
        localIntent.putExtra("scheduledActivated", isScheduledActivated);
        // Sent under scheduledActivatedOnChanged, a different key from the incoming
        // onScheduledActivatedChanged; receivers must read this one.
        localIntent.putExtra("scheduledActivatedOnChanged", isScheduledActivatedChanged);
        localIntent.putExtra("doEarlier", isDoEarlier);
        localIntent.putExtra("scheduledCount", scheduledCount);
        localIntent.putExtra("messageType", messageType);
        localIntent.putExtra("nextStop", nextStop);
        localIntent.putExtra("pointId", pointId);
        localIntent.putExtra("pointIds", pointIds);
        localIntent.putExtra("stopName", stopName);

        // Broadcast whatever event received from GCM to whole app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

        // Branch order matters: a reject status wins even for displayScheduledJob, and
        // displayBroadcastedJob is reached only when the status is neither a reject nor SCHEDULED
        // without an activation change.
        if (jobStatus.equals("REJECT_SYS_ADMIN") || jobStatus.equals("REJECT_CUSTOMER")) {
            showNotification(getString(StringRes.appName) + " Job Update", "Scheduled job has been cancelled");
        } else if ((jobStatus.equals("SCHEDULED") && !isScheduledActivatedChanged)
                || messageType.equals("displayScheduledJob")) {
            // skipNotification has already been broadcast above but posts nothing.
            if (!messageType.equals("skipNotification")) {
                String msg;
                int channel = AttrIds2.lowBase;
                if (!session.isRideOnly()) {
                    // Incoming timestamps are yyyy-MM-dd HH:mm:ss. The output shows 12-hour time
                    // followed by the date in brackets, so 15:05 becomes "3:05 PM", and doEarlier
                    // adds a "<= " prefix.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat scheduledFormat = new SimpleDateFormat("h:mm aa (dd/MM/yyyy)", Locale.ENGLISH);
                    SimpleDateFormat doEarlierFormat = new SimpleDateFormat("'<=' h:mm aa (dd/MM/yyyy)", Locale.ENGLISH);

                    // %s with the int jobId prints its decimal value, e.g. "Job #12 has been
                    // scheduled at ".
                    msg = String.format(Locale.ENGLISH, "Job #%s has been scheduled at ", jobId);

                    String timeStr = "";
                    Date date = new Date();
                    try {
                        // A null or unparsable timestamp leaves timeStr empty, so the text ends
                        // with "at "; the initial new Date() is never shown.
                        if (scheduledTimeStamp != null) {
                            date = simpleDateFormat.parse(scheduledTimeStamp);
                            if (isDoEarlier)
                                timeStr = doEarlierFormat.format(date);
                            else
                                timeStr = scheduledFormat.format(date);
                        }
                    } catch (ParseException ignored) {
                    }
                    msg += timeStr;
                } else {
                    // Ride-only drivers get fixed text with no time: nextStopUpdate is announced
                    // as a cancellation on highBase, and anything else as a new job on
                    // alternateBase.
                    if (messageType.equals("nextStopUpdate")) {
                        msg = "Current job has been cancelled.";
                        channel = AttrIds2.highBase;
                    } else {
                        msg = "New job received. Please accept job";
                        channel = AttrIds2.alternateBase;
                    }
                }

                // messageType always goes to LaunchActivity, but only displayScheduledJob also
                // passes jobId as a string extra.
                showJobNotification(getString(StringRes.appName) + " Job Update", msg, messageType, messageType.equals("displayScheduledJob") ? "" + jobId : null, channel);
            }
        } else if (messageType.equals("displayBroadcastedJob")) {
            // Broadcast offers use a day-first timestamp, dd-MM-yyyy HH:mm:ss, and show the time
            // only, e.g. 15:05 as "3:05 PM".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat scheduledFormat = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
            SimpleDateFormat doEarlierFormat = new SimpleDateFormat("'<=' h:mm aa", Locale.ENGLISH);

            String msg = String.format(Locale.ENGLISH, "You have new available job #%s to be picked up at ", jobId);
            String timeStr = "";
            Date date = new Date();
            try {
                if (scheduledTimeStamp != null) {
                    date = simpleDateFormat.parse(scheduledTimeStamp);
                    if (isDoEarlier)
                        timeStr = doEarlierFormat.format(date);
                    else
                        timeStr = scheduledFormat.format(date);
                }
            } catch (ParseException ignored) {
            }
            msg += timeStr;

            // Example: job 12 at 15:05 gives "You have new available job #12 to be picked up at
            // 3:05 PM. Click Jobs Available to take job".
            msg += ". Click Jobs Available to take job";

            // jobId is always passed here, and the lowBase sound is used whether or not the driver
            // is ride-only.
            showJobNotification(getString(StringRes.appName) + " Job Update", msg, messageType, jobId + "", AttrIds2.lowBase);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Bundle data = new Bundle();
        // Copies every data entry into the Bundle as a string, so the handlers read fields with
        // getString; a notification payload outside getData is not copied.
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        String gcmMsg = data.getString("message");

        Log.d("MyGcmListenerService", "From: " + from);
        Log.d("MyGcmListenerService", "Message: " + gcmMsg);

        String recipientId = data.getString("manjalinkId");
        // Every handler parses manjalinkId, so a message without it is dropped here.
        if (recipientId == null) {
            Log.d("MyGcmListenerService", "GCM doesn't contain user id");
            return;
        }

        String messageType = data.getString("messageType");
        Log.d("MyGcmListenerService", "MessageType: " + messageType);

        // Routing uses exact, case-sensitive matches: these types go to the action handler, the
        // next list to the scheduled handler, and a null or any other type to the job status
        // handler.
        if (messageType != null &&
                (messageType.equals("updateProfile") || messageType.equals("disableDriver") || messageType.equals("updateVehicle")
                || messageType.equals("viewCustomerInfo") || messageType.equals("updateScheduledCount") || messageType.equals("updateJobPhoto")
                || messageType.equals("rejectCollection") || messageType.equals("commissionActivated") || messageType.equals("offlineDriver")
				|| messageType.equals("branchvehicleUpdate") || messageType.equals("zoneUpdate"))) {
            handleActionMessage(data);
        } else if (messageType != null &&
                (messageType.equals("scheduledJob") || messageType.equals("displayScheduledJob") || messageType.equals("displayBroadcastedJob")
                        || messageType.equals("skipNotification")|| messageType.equals("nextStopUpdate")
				|| messageType.equals("customerBoarded"))) {
            handleScheduledJobMessage(data);
        } else {
            handleJobStatusMessage(data);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The new token itself is not passed on: the empty intent only starts
        // RegistrationIntentService, which fetches the current token again.
        Intent intent = new Intent();
        RegistrationIntentService.enqueueRegistration(this, intent);
    }
}
