/*
 * Runs a draggable overlay button, with an optional text label, above other apps, plus a close
 * target near the bottom of the screen that shows only while the button is pressed. onCreate adds
 * both windows and attaches a touch listener to the handle. Dragging moves the button by raw-touch
 * deltas and lights the target past 80% of screen height. On release, a hold dropped low hides and
 * resets the button, and a tap within touch slop opens MainActivity. Bound clients reach the
 * instance through FloatingButtonBinder; the button stays hidden until showButton is called.
 */
package com.garnelor.kumpooldriverapp;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelor.kumpooldriverapp.activity.MainActivity;

import java.util.Calendar;

import app.driver.ui.DimensionIds;
import app.driver.ui.ViewIds;
import app.driver.ui.LayoutIds;

public class FloatingButton extends Service {

    private View floatingView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView imageView;
    private TextView textView;
    private final IBinder binder = new FloatingButtonBinder();
    /**
     * Hands bound clients this service instance, so they call showButton, showText, hideText and
     * resetPosition directly on it.
     */
    public class FloatingButtonBinder extends Binder {
        public FloatingButton getService() {
            return FloatingButton.this;
        }
    }
    /**
     * Display height in pixels, read at creation and again on every press; the close zone is any y
     * above 80% of it.
     */
    float screenHeight;

    /**
     * Hides the label and the button and puts the button back at (0, 400) from the top-left. It
     * stays hidden until a client calls showButton.
     */
    public void resetPosition() {
        textView.setText("");
        textView.setVisibility(View.GONE);
        floatingView.setVisibility(View.GONE);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 400;
        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    public void hideText() {
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    /**
     * Reveals the button with its label cleared and collapsed, so a stale message never reappears
     * with it.
     */
    public void showButton() {
        textView.setText("");
        textView.setVisibility(View.GONE);
        floatingView.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the label; the button must already be visible for the text to be seen. The next
     * touch on the handle hides the label again.
     */
    public void showText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the floating view
        floatingView = LayoutInflater.from(this).inflate(LayoutIds.FLOATING_BUTTON, null);
        // The window is added at once but kept hidden, so showButton only has to flip visibility.
        floatingView.setVisibility(View.INVISIBLE);
        int LAYOUT_FLAG;
        // Android O and later need TYPE_APPLICATION_OVERLAY to draw over other apps; older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Set up the layout parameters for the floating view
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are plain pixel offsets from the screen corner, so drag
        // deltas can be added to them directly.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 400;

        // The close target gets its own fixed 140 by 140 pixel window, not focusable, so key input
        // still goes to the app behind it.
        WindowManager.LayoutParams closeTargetParams = new WindowManager.LayoutParams(
                140,
                140,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        closeTargetParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        closeTargetParams.y = 80; // Distance from bottom


        // Add the floating view to the window manager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        imageView = new ImageView(this);
        imageView.setImageResource(DimensionIds.CLOSE_TARGET);
        imageView.setVisibility(View.INVISIBLE); // Initially hidden

        // Add the image view to the window
        windowManager.addView(imageView, closeTargetParams);
        // Added after the target window, so the button sits above it and can be dragged over it.
        windowManager.addView(floatingView, layoutParams);

        screenHeight = windowManager.getDefaultDisplay().getHeight();
        floatingView.findViewById(ViewIds.FLOATING_HANDLE).setOnTouchListener(new View.OnTouchListener() {
            // Per-gesture state of the listener, set on ACTION_DOWN and read by the later MOVE and
            // UP events of the same gesture.
            long downTime;
            int holdThreshold = 200;
            private int initialX;
            private int initialY;
            private float touchStartX;
            private float touchStartY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textView.setVisibility(View.GONE);
                        downTime = Calendar.getInstance().getTimeInMillis();
                        imageView.setVisibility(View.VISIBLE);
                        // The window offset and the raw screen point at press time are the base
                        // for every later delta. Raw coordinates are used because the view moves
                        // under the finger, which would skew view-relative ones.
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        touchStartX = event.getRawX();
                        touchStartY = event.getRawY();
                        // The screen may have turned since the last press.
                        screenHeight = windowManager.getDefaultDisplay().getHeight();

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        textView.setVisibility(View.GONE);
                        // Calculate the new position of the view
                        layoutParams.x = initialX + (int) (event.getRawX() - touchStartX);
                        // Example: initialY 400, press at rawY 500, finger now at rawY 900, so y
                        // becomes 400 + 400 = 800.
                        layoutParams.y = initialY + (int) (event.getRawY() - touchStartY);
                        // Update the position of the view
                        windowManager.updateViewLayout(floatingView, layoutParams);

                        // Example: with screenHeight 2000 the target turns active once y passes
                        // 1600, and it reverts when the button is dragged back above that line.
                        if (layoutParams.y > (screenHeight * 0.8)) {
                            imageView.setImageResource(DimensionIds.CLOSE_TARGET_ACTIVE);
                        } else {
                            imageView.setImageResource(DimensionIds.CLOSE_TARGET);
                        }

                        return true;
                    case MotionEvent.ACTION_UP:
                        textView.setVisibility(View.GONE);
                        // Check if the floating view is over the image view
                        long pressTime = Calendar.getInstance().getTimeInMillis() - downTime;
                        imageView.setVisibility(View.GONE);

                        // Only a press held longer than 200 ms can close the button, so a quick
                        // flick toward the bottom does not dismiss it.
                        if (pressTime > holdThreshold) {
                            // Recomputes the final y from the release point with the same formula
                            // MOVE uses, then compares it to the 80% line.
                            if ((initialY + (int) (event.getRawY() - touchStartY)) > (screenHeight * 0.8)) {
                                // Dropped over the close target
                                resetPosition();
                            }
                        }

                        // Total displacement since the press, used to tell a tap from a drag.
                        int moveX = (int) (event.getRawX() - touchStartX);
                        int moveY = (int) (event.getRawY() - touchStartY);

                        // A drift within the system's touch slop is still a click, not a drag.
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        if (Math.abs(moveX) <= slop && Math.abs(moveY) <= slop) {
                            // The user just clicked
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // NEW_TASK is needed because the activity is started from a service
                            // context, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("fromwhere", "ser");
                            startActivity(intent);
                            // After opening the app the button is hidden and returned to its start
                            // position.
                            resetPosition();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A drag the system takes away hides the close target, as a release does.
                        imageView.setVisibility(View.GONE);
                        return true;
                }
                // Other actions are not consumed.
                return false;
            }
        });

        // Assigned after the listener is attached, which is fine because the listener reads
        // textView only when a touch arrives. hideText starts the label empty and collapsed.
        textView = floatingView.findViewById(ViewIds.FLOATING_TEXT);
        hideText();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both overlay windows so neither outlives the service.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        if (imageView != null) {
            windowManager.removeView(imageView);
        }
    }
}
