/*
 * A Robolectric test opens a photo from the sign-up screen in the image dialog, fixes its
 * ZoomableImageView at 400 by 800, and feeds it hand-built touch events. It checks the image
 * matrix after a two-finger pinch, after one finger lifts and after single-finger pans, including
 * the clamp at the image's edge. touch builds each event from finger positions with a clock that
 * advances, and matrix reads single entries of the image matrix.
 */
package com.garnelor.kumpooldriverapp.view;

import static com.garnelor.kumpooldriverapp.activity.SignUpActivityTest.open;
import static com.garnelor.kumpooldriverapp.activity.SignUpActivityTest.pickImages;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.activity.SignUpActivity;

import org.junit.Test;

import support.AppTest;

public class ZoomableImageViewTest extends AppTest {
    /**
     * Pointer action with pointer index 1 in the index bits: the second finger going down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private ZoomableImageView image;
    private long time;

    /** One touch event; xy holds x and y of each finger down, in pointer order. */
    private void touch(int action, float... xy) {
        // Finger i gets pointer id i, so the same index keeps the same id across events.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Each event is 20 ms after the last, so events are in time order; the down time stays 0.
        image.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * Reads one entry of the 3 by 3 matrix by its Matrix index, such as MSCALE_X or MTRANS_Y.
     */
    private float matrix(int value) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[value];
    }

    @Test
    public void aPinchZoomsTheViewedPhotoAndOneFingerPansItUpToItsEdges() {
        SignUpActivity a = open(new Intent());
        pickImages(a, ViewIds.icRecycler, 1);
        ((RecyclerView) a.findViewById(ViewIds.icRecycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        image = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DisplayImageDialog")).getView().findViewById(ViewIds.image);
        // Measuring and laying out give the view a size, so it can fit the photo before any touch.
        image.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 400, 800);
        // The fitted scale and top offset are kept to work out the expected values after zooming;
        // a zero x offset means the photo fills the 400-pixel width.
        float fitted = matrix(Matrix.MSCALE_X), top = matrix(Matrix.MTRANS_Y);
        assertEquals(0, matrix(Matrix.MTRANS_X), 0.01);

        touch(MotionEvent.ACTION_DOWN, 150, 400);
        // The fingers start 200 apart, move to 250 and then to 400, always centred on x 250 and y
        // 400.
        touch(SECOND_DOWN, 150, 400, 350, 400);
        touch(MotionEvent.ACTION_MOVE, 125, 400, 375, 400);
        touch(MotionEvent.ACTION_MOVE, 50, 400, 450, 400);
        // Only the second move is expected to scale, by its span change of 400 over 250, which is
        // 1.6; the first move from 200 to 250 leaves the scale alone.
        assertEquals(fitted * 1.6f, matrix(Matrix.MSCALE_X), 0.01);
        assertEquals(-195, matrix(Matrix.MTRANS_X), 0.01);

        touch(SECOND_UP, 50, 400, 450, 400);
        // After the second finger lifts, the lone finger jumps from 50 to 150, and this must not
        // pan the image.
        touch(MotionEvent.ACTION_MOVE, 150, 400);
        assertEquals(-195, matrix(Matrix.MTRANS_X), 0.01);
        touch(MotionEvent.ACTION_UP, 150, 400);

        touch(MotionEvent.ACTION_DOWN, 200, 400);
        touch(MotionEvent.ACTION_MOVE, 260, 450);
        // A fresh drag of +60 in x moves the offset from -195 to -135.
        assertEquals(-135, matrix(Matrix.MTRANS_X), 0.01);
        touch(MotionEvent.ACTION_MOVE, 0, 400);
        // Dragging 260 further left would give -395, but the offset stops at -240: the view width
        // 400 less the zoomed width 400 × 1.6 = 640.
        assertEquals(-240, matrix(Matrix.MTRANS_X), 0.01);
        // The drag's vertical moves of +50 and -50 cancel, leaving the y offset from the pinch:
        // the fitted top scaled by 1.6 about the focus y of 400.
        assertEquals(400 - (400 - top) * 1.6f, matrix(Matrix.MTRANS_Y), 0.01);
        touch(MotionEvent.ACTION_UP, 0, 400);
    }
}
