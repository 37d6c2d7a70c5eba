/*
 * Feeds push messages straight into MyFcmListenerService and checks what each kind does. Job
 * pushes refresh the dashboard and notify, and account pushes reload the profile, commission flag,
 * zone and vehicle. An offline push logs out, and pushes not for the logged-in driver are dropped.
 * push() builds the RemoteMessage bundle from key/value pairs and idles. notice() finds a
 * notification by the sound it plays, since its id is that sound plus 1001. A later notification
 * with the same sound replaces the earlier one, so each assertion reads the latest.
 */
package com.garnelor.kumpooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.driver.ui.AttrIds2;
import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.activity.LaunchActivity;
import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.MainScreen;

public class MyFcmListenerServiceTest extends MainScreen {

    private static final String AMIR = "amir@driver.example";

    /** A push message as the push service delivers it (pairs of key and value). */
    private static void push(String... data) {
        Bundle bundle = new Bundle();
        // Every message carries a from of the global topic.
        bundle.putString("from", "/topics/global");
        // data must have an even length; an odd one makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        // Each push gets a fresh service instance, and onMessageReceived is called directly.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(bundle));
        idle();
    }

    /** The notification shown with this sound, which also names its id. */
    private Notification notice(int sound) {
        return shadowOf(notifications()).getNotification(sound + 1001);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String noticeText(int sound) {
        assertEquals("android.resource://" + app.getPackageName() + "/" + sound,
                notifications().getNotificationChannel(notice(sound).getChannelId()).getSound().toString());
        return String.valueOf(shadowOf(notice(sound)).getContentText());
    }

    @Test
    public void jobPushesRefreshTheHomeScreenAndNotifyWithTheirSound() {
        driver(AMIR, "WXY 1234", "Online");
        open();
        // The three assigned jobs are waited for first, so a count of 4 can only come from the
        // push.
        waitUntil(() -> "3".equals(text(view(ViewIds.assignedCount))));
        // Job 5004 exists in the backend before the push, so the refresh it triggers finds it.
        backend.putJob(5001, 5004, "{}");
        push("manjalinkId", "1001", "jobId", "5004", "jobStatus", "ASSIGNED");
        waitUntil(() -> "4".equals(text(view(ViewIds.assignedCount))));
        assertEquals("Driver Job Update", String.valueOf(shadowOf(notice(AttrIds2.lowBase)).getContentTitle()));
        assertEquals("You have a new job", noticeText(AttrIds2.lowBase));

        push("manjalinkId", "1001", "jobId", "5004", "jobStatus", "REJECT_CUSTOMER", "message", "Order withdrawn");
        // The push's message text is appended as a Reason line.
        assertEquals("Current job has been cancelled.\nReason: Order withdrawn", noticeText(AttrIds2.lowBase));
        push("manjalinkId", "1001", "jobId", "5003", "jobStatus", "SCHEDULED", "messageType", "displayScheduledJob",
                "pointId", "50031", "scheduledCount", "1", "scheduled_timestamp", "2026-12-16 10:00:00");
        // The scheduled timestamp is reformatted into 12-hour time followed by the day in
        // brackets.
        assertEquals("Job #5003 has been scheduled at 10:00 AM (16/12/2026)", noticeText(AttrIds2.lowBase));
        // This timestamp is day-first, unlike the year-first one above. With doEarlier "true", the
        // time is shown as "<= 2:05 PM".
        push("manjalinkId", "1001", "jobId", "5101", "jobStatus", "BROADCASTED", "messageType", "displayBroadcastedJob",
                "pointId", "51011", "scheduledCount", "0", "scheduled_timestamp", "16-12-2026 14:05:00", "doEarlier", "true");
        assertEquals("You have new available job #5101 to be picked up at <= 2:05 PM. Click Jobs Available to take job",
                noticeText(AttrIds2.lowBase));

        // Tapped, the notification opens the job.
        Intent tapped = shadowOf(notice(AttrIds2.lowBase).contentIntent).getSavedIntent();
        Intent next = shadowOf(Robolectric.buildActivity(LaunchActivity.class, tapped).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        screen(app.ui.fragments.JobFragment.class);
        waitUntil(() -> text(view(ViewIds.jobId)).startsWith("Job #5101 (Courier"));
        // New photos of the job shown: it is loaded again.
        backend.putJob(5101, 5101, "{\"BreakdownService\": \"Food\"}");
        push("manjalinkId", "1001", "messageType", "updateJobPhoto", "jobId", "5101");
        waitUntil(() -> text(view(ViewIds.jobId)).startsWith("Job #5101 (Food"));
    }

    @Test
    public void accountPushesRefreshTheSessionZoneAndVehicle() throws Exception {
        driver(AMIR, "WXY 1234", "Online");
        open();
        // Editing the seeded login record changes what the next profile load returns. The
        // updateProfile push fetches it again.
        JsonObject login = (JsonObject) backend.seeded(AMIR, "Login");
        login.getAsJsonObject("Info").addProperty("FullName", "Amir Hassan bin Ali");
        push("manjalinkId", "1001", "messageType", "updateProfile");
        waitUntil(() -> "Amir Hassan bin Ali".equals(SessionManager.getInstance(app).getMemberInfo().getFullName()));

        login.addProperty("CommissionActivated", false);
        push("manjalinkId", "1001", "messageType", "commissionActivated");
        // The wait also covers !busy(), so the next push does not overlap a running request.
        waitUntil(() -> !SessionManager.getInstance(app).isCommissionActivated() && !busy());

        push("manjalinkId", "1001", "messageType", "zoneUpdate", "zoneId", "102");
        // A zoneUpdate push shows the new zone's name on the dashboard and notifies.
        assertEquals("MONT KIARA", text(view(ViewIds.jobDashboardRoot).findViewById(ViewIds.zoneName)));
        assertEquals("Your zone now is updated. Please complete your current job (if any).", noticeText(AttrIds2.lowBase));

        push("manjalinkId", "1001", "messageType", "branchvehicleUpdate", "dispatchingId", "9002", "zoneName", "Mont Kiara",
                "vehicleId", "VBA 5678", "isZoneChanged", "true", "isVehicleChanged", "true", "dutyStartTime", "09:00");
        // The text is built from zoneName, dutyStartTime and vehicleId. Because isVehicleChanged
        // is "true", the vehicle also switches in the session, the drawer and the backend.
        assertEquals("Your next duty starts at Mont Kiara on 09:00. Please confirm your vehicle number is VBA 5678? "
                + "If no, please update your vehicle selection.", noticeText(AttrIds2.lowBase));
        waitUntil(() -> "VBA 5678".equals(text(drawer(ViewIds.vehicleIdText))));
        assertEquals("VBA 5678", SessionManager.getInstance(app).getVehicle().getVehicleID());
        assertEquals("VBA 5678", backend.driver(AMIR).get("DefaultVehicleID").getAsString());

        push("manjalinkId", "1001", "messageType", "rejectCollection");
        assertEquals("One of your collection has been rejected", noticeText(AttrIds2.lowBase));
    }

    @Test
    public void anOfflineDriverPushLogsOut() {
        driver(AMIR, "WXY 1234", "Online");
        open();
        settle();
        push("manjalinkId", "1001", "jobId", "5004", "jobStatus", "ASSIGNED");
        push("manjalinkId", "1001", "messageType", "offlineDriver");
        // The offlineDriver push logs out, starts LaunchActivity, finishes the main screen and
        // notifies.
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("You have been set to offline because you did not respond to a job.", noticeText(AttrIds2.lowBase));
    }

    @Test
    public void rideOnlyPushesUseTheRideSounds() {
        driver("lim@driver.example", "PJD 2233", "Online");
        open();
        push("manjalinkId", "1002", "jobId", "7001", "jobStatus", "REJECT_CUSTOMER", "message", "No show");
        // For this driver, cancellations play the highBase sound and a new job plays
        // alternateBase.
        assertEquals("Current job has been cancelled.\nReason: No show", noticeText(AttrIds2.highBase));
        push("manjalinkId", "1002", "jobId", "7002", "jobStatus", "REJECT_SYS_ADMIN", "messageType", "cancelAllJob", "message", "Merged");
        // cancelAllJob shows the cancellation without a reason even though a message is present.
        assertEquals("Current job has been cancelled.", noticeText(AttrIds2.highBase));
        push("manjalinkId", "1002", "jobId", "7005", "jobStatus", "SCHEDULED", "messageType", "scheduledJob",
                "pointId", "70051", "scheduledCount", "1");
        assertEquals("New job received. Please accept job", noticeText(AttrIds2.alternateBase));
        // Clearing all notifications means the next read sees only what the nextStopUpdate push
        // posted.
        notifications().cancelAll();
        push("manjalinkId", "1002", "jobId", "7002", "jobStatus", "SCHEDULED", "messageType", "nextStopUpdate",
                "pointId", "70021", "scheduledCount", "0");
        // A nextStopUpdate for job 7002 with scheduledCount 0 is notified as a cancellation.
        assertEquals("Current job has been cancelled.", noticeText(AttrIds2.highBase));
    }

    @Test
    public void pushesForAnotherDriverOrWithNoOneLoggedInAreDropped() {
        driver(AMIR, "WXY 1234", "Online");
        // A push for another driver's id, a push with no id, and a branchvehicleUpdate without its
        // change flags all leave no notification.
        push("manjalinkId", "1002", "jobId", "5004", "jobStatus", "ASSIGNED");
        push("jobId", "5004", "jobStatus", "ASSIGNED");
        push("manjalinkId", "1001", "messageType", "branchvehicleUpdate", "dispatchingId", "9002");
        assertNull(notice(AttrIds2.lowBase));
        // Once the session is cleared, even a push with a matching id is dropped.
        SessionManager.clear(app);
        push("manjalinkId", "1001", "jobId", "5004", "jobStatus", "ASSIGNED");
        assertNull(notice(AttrIds2.lowBase));
    }
}
