/*
 * Draws a pulsing ring on a GoogleMap. start adds a circle of radius 0 and runs a ValueAnimator
 * from 0 to 1; on each frame the radius becomes that fraction of the target and the opacity
 * becomes alpha times the remainder. Duration, repeat and stroke width are read only when start
 * builds the circle and animator. Radius, colours and alpha are read on every frame, so changing
 * them affects a running pulse at once. start calls stop first, so each instance has at most one
 * circle and one animator.
 */
package app.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * A map circle that grows from the centre to the radius and fades out while it grows, repeating
 * as set (ValueAnimator repeat count and mode).
 */
public class PulseCircle {
    private final GoogleMap map;
    private LatLng center;
    private Circle circle;
    private ValueAnimator animator;
    private int repeatCount = ValueAnimator.INFINITE;
    private int repeatMode = ValueAnimator.RESTART;
    private int fillColor = Color.TRANSPARENT;
    private int strokeColor = Color.BLACK;
    private float strokeWidth = 1;
    private double radius = 100;
    private long duration = 1000;
    private float alpha = 1f;

    public PulseCircle(GoogleMap map, LatLng center, Context context) {
        this.map = map;
        this.center = center;
    }

    public void setRepeatCount(int repeatCount) { this.repeatCount = repeatCount; }

    public void setRepeatMode(int repeatMode) { this.repeatMode = repeatMode; }

    public void setFillColor(int fillColor) { this.fillColor = fillColor; }

    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }

    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; }

    /** In metres. */
    public void setRadius(double radius) { this.radius = radius; }

    public void setDuration(long duration) { this.duration = duration; }

    /** Opacity at the start of each pulse, 0 to 1. */
    public void setAlpha(float alpha) { this.alpha = alpha; }

    public void setCenter(LatLng center) {
        this.center = center;
        // Moves a live circle immediately; before start, the centre is only stored for the next
        // circle.
        if (circle != null) circle.setCenter(center);
    }

    public void start() {
        stop();
        circle = map.addCircle(new CircleOptions().center(center).radius(0)
                .fillColor(fillColor).strokeColor(strokeColor).strokeWidth(strokeWidth));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(repeatMode);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // Example: with alpha 1 at fraction 0.25 the opacity is 0.75, and a 100 m radius
                // draws a 25 m circle.
                float opacity = alpha * (1f - fraction);
                circle.setRadius(radius * fraction);
                circle.setFillColor(withAlpha(fillColor, opacity));
                circle.setStrokeColor(withAlpha(strokeColor, opacity));
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) animator.cancel();
        if (circle != null) circle.remove();
        animator = null;
        circle = null;
    }

    private static int withAlpha(int color, float opacity) {
        // Scales the colour's own alpha, so 255 at opacity 0.5 becomes 128 after rounding, and a
        // fully transparent colour stays transparent.
        return Color.argb(Math.round(Color.alpha(color) * opacity), Color.red(color), Color.green(color), Color.blue(color));
    }
}
