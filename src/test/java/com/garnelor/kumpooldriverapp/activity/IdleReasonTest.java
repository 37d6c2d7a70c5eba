/*
 * Drives the main screen through idle-reason prompting on virtual time. A driver opens a scheduled
 * ride from a notification intent, and the main looper is then advanced by fixed minutes. The
 * dialog tagged "idleReason" must appear only once the delay has passed. The chosen answer is then
 * expected in the backend's "idle" log and in the session JSON saved in preferences.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.MyFcmListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.MainScreen;

public class IdleReasonTest extends MainScreen {

    /**
     * lim (asked after 10 idle minutes) opens ride 7001 from its notification: its current point is
     * pick-up 70011. A push reloads the next stop, which brings the delay; the driver then stays.
     */
    @Test
    public void aDriverIdleOnOneStopPastTheDelayIsAskedWhyAndTheReasonIsSentAndKept() {
        backend.putJob(7004, 7004, "{\"Status\": \"ACCEPTED\"}");
        driver("lim@driver.example", null, "Offline");
        // The intent carries the same extras as a ride notification, so the screen opens straight
        // onto job 7001.
        open(new Intent().putExtra("jobId", "7001").putExtra("messageType", "displayScheduledJob"));
        waitUntil(() -> !busy() && text(view(ViewIds.jobId)).startsWith("Job #7001"));
        Bundle push = new Bundle();
        push.putString("manjalinkId", "1002");
        push.putString("messageType", "updateScheduledCount");
        // The push is delivered by calling the listener service directly. Its manjalinkId, 1002,
        // is the value the idle log must later carry as AssigneeID.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(push));
        waitUntil(() -> "Putrajaya Sentral".equals(text(view(ViewIds.nextJobDetail))));

        // Nine minutes is under the delay, so no idle log may exist yet. Two more minutes, eleven
        // in all, must cross it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(backend.stored("idle").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("idleReason") != null);
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("idleReason");
        assertEquals("Why is the vehicle idle?", text(dialog.getDialog().findViewById(ViewIds.reasonTitle)));
        RadioGroup answers = dialog.getDialog().findViewById(ViewIds.reasonGroup);
        // Four answers are offered, and the one at index 1 is expected to be stored as "Traffic
        // jam".
        assertEquals(4, answers.getChildCount());
        ((RadioButton) answers.getChildAt(1)).performClick();
        dialog.getDialog().findViewById(ViewIds.okButton).performClick();

        // Waits for a log entry that has a Reason. Exactly one entry may exist, so answering must
        // not post a second log.
        waitUntil(() -> backend.stored("idle").get(0).has("Reason"));
        JsonObject log = backend.stored("idle").get(0);
        assertEquals(1, backend.stored("idle").size());
        assertEquals(1002, log.get("AssigneeID").getAsInt());
        assertEquals("Traffic jam", log.get("Reason").getAsString());
        // The session is kept as JSON under "userSession" in default shared preferences, and the
        // chosen reason must appear there too.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("userSession", "").contains("\"idleReason\":\"Traffic jam\""));
    }

    /** Without a next-stop reply, the delay is the login's (10 minutes for lim). */
    @Test
    public void theFirstDelayIsTheLogins() {
        driver("lim@driver.example", null, "Offline");
        open(new Intent().putExtra("jobId", "7001").putExtra("messageType", "displayScheduledJob"));
        waitUntil(() -> !busy() && text(view(ViewIds.jobId)).startsWith("Job #7001"));
        // No push is sent here, so the eleven minutes are measured against the login's delay
        // alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("idleReason") != null);
    }
}
