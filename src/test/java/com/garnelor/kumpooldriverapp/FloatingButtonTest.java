/*
 * Tests the overlay button that FloatingButton draws over other apps while an Online driver has a
 * next stop. leaveTheApp binds the service, puts the driver at the stop, opens the app, then stops
 * the activity and finds the overlay among the window manager's views. touch() then sends raw
 * events to its handle. A short tap hides the button and reopens the app. A drag moves the window
 * by the finger's offset, and a drop low on the screen after a hold hides the button without
 * reopening anything.
 */
package com.garnelor.kumpooldriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.driver.ui.ViewIds;
import app.ui.fragments.NextStopFragment;

import com.garnelor.kumpooldriverapp.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import support.MainScreen;

public class FloatingButtonTest extends MainScreen {
    private View button;

    /** lim, Online with his next stop at Putrajaya Sentral, leaves the app. */
    private void leaveTheApp() {
        // The overlay permission is granted so the service may add its window.
        ShadowSettings.setCanDrawOverlays(true);
        FloatingButton floating = Robolectric.setupService(FloatingButton.class);
        bind(FloatingButton.class, floating.onBind(null));
        // The accepted job gives the driver a next stop. The "GO TO" wait confirms the dashboard
        // shows it.
        backend.putJob(7004, 7004, "{\"Status\": \"ACCEPTED\"}");
        driver("lim@driver.example", "PJD 2233", "Online");
        at(2.9306, 101.6696);
        open();
        waitUntil(() -> "GO TO".equals(text(view(ViewIds.goTo))));
        // Stopping the activity is what counts as leaving the app, so the overlay is searched for
        // only afterwards.
        controller.pause().stop();
        WindowManager windows = (WindowManager) floating.getSystemService(Context.WINDOW_SERVICE);
        // Every window the service added is checked, and the one holding the handle becomes
        // button.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window.findViewById(ViewIds.FLOATING_HANDLE) != null) button = window;
        }
    }

    private void touch(int action, int x, int y) {
        // The down time and event time are both set to now, with meta state 0.
        button.findViewById(ViewIds.FLOATING_HANDLE).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void leavingTheAppOnlineShowsTheStopAndATapBringsTheAppBack() {
        leaveTheApp();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Putrajaya Sentral", text(button.findViewById(ViewIds.FLOATING_TEXT)));

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A 1 px move between down and up still counts as a tap. It hides the button and starts
        // MainActivity with fromwhere "ser".
        touch(MotionEvent.ACTION_UP, 11, 10);
        assertEquals(View.GONE, button.getVisibility());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("ser", back.getStringExtra("fromwhere"));
        // Opening that intent lands on the next-stop screen.
        open(back);
        screen(NextStopFragment.class);
    }

    @Test
    public void theButtonIsDraggedAndHiddenWhenDroppedLowAfterAHold() throws Exception {
        leaveTheApp();
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Moving the finger by (50, 20) moves the window from (0, 400) to (50, 420).
        touch(MotionEvent.ACTION_MOVE, 60, 30);
        touch(MotionEvent.ACTION_UP, 60, 30);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(50, at.x);
        assertEquals(420, at.y);
        assertEquals(View.VISIBLE, button.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 60, 30);
        // A drop far down with no pause keeps the button visible, so position alone does not hide
        // it.
        touch(MotionEvent.ACTION_MOVE, 60, 400);
        touch(MotionEvent.ACTION_UP, 60, 400);
        assertEquals(View.VISIBLE, button.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 60, 400);
        touch(MotionEvent.ACTION_MOVE, 60, 430);
        // The 250 ms hold before the low drop is what makes it hide.
        Thread.sleep(250);
        touch(MotionEvent.ACTION_UP, 60, 430);
        assertEquals(View.GONE, button.getVisibility());
        // The hidden button's y is back at its starting 400, not where it was dropped.
        assertEquals(400, ((WindowManager.LayoutParams) button.getLayoutParams()).y);
        // A drop that hides the button starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDropLowOnATurnedScreenHidesTheButton() throws Exception {
        leaveTheApp();
        RuntimeEnvironment.setQualifiers("+land");
        // From y 400 to 300: within the lowest fifth of the 320 px high landscape screen.
        touch(MotionEvent.ACTION_DOWN, 10, 100);
        touch(MotionEvent.ACTION_MOVE, 10, 0);
        // The same hold is needed in landscape.
        Thread.sleep(250);
        touch(MotionEvent.ACTION_UP, 10, 0);
        assertEquals(View.GONE, button.getVisibility());
    }
}
