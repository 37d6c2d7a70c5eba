/*
 * Image view that lets the user pan and pinch-zoom its drawable through a single Matrix. On every
 * measure pass, onMeasure resets the matrix so the image fits the view and is centred, and resets
 * the zoom factor to 1 relative to that fit. Each touch goes first to a ScaleGestureDetector,
 * whose listener multiplies the zoom factor, recomputes how far the image overflows the view and
 * post-scales the matrix. onTouchEvent then translates the matrix for drags, clamping the movement
 * to that overflow, and treats an up event with almost no movement as a click. The gesture code
 * and the drag code share the zoom factor, the overflow fields and touchMode.
 */
package com.garnelor.kumpooldriverapp.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {

    /**
     * The one transform for drawing; onMeasure, the drag code and ScaleListener all change it in
     * place.
     */
    private Matrix imageMatrix;

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Set to DRAG on the first finger, to ZOOM on a second finger or when a scale begins, and back
     * to NONE when any finger lifts.
     */
    private int touchMode = NONE;

    // Remember some things for zooming
    private PointF lastTouchPoint = new PointF();
    /**
     * Where the gesture started; only ACTION_UP reads it, to decide whether the touch was a tap.
     */
    private PointF downTouchPoint = new PointF();

    /**
     * Zoom relative to the fitted size. It is reset to 1 in onMeasure and changed only in onScale,
     * which accepts values strictly between 0.5 and 4.
     */
    private float currentScale = 1f;
    private ScaleGestureDetector scaleDetector;

    // Image dimensions
    private float fitImageWidth;
    /**
     * The drawable's size after the fit scale from onMeasure, before any pinch zoom.
     */
    private float fitImageHeight;

    // Image extra margins
    private float horizontalMargin;
    /**
     * The leftover view space after fitting; half of each margin is used to centre the image.
     */
    private float verticalMargin;

    // Maximum horizontal and vertical drag
    private float horizontalOverflow;
    /**
     * These equal the scaled image size minus the view size, so they are negative when the image
     * is smaller than the view. They stay 0 until the first pinch.
     */
    private float verticalOverflow;
    /**
     * Reused on every touch event to read the matrix translation without allocating.
     */
    private float[] matrixValues;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Returns 0 when no drawable is set.
     */
    private int getBmHeight() {
        Drawable d = getDrawable();
        return (null != d) ? d.getIntrinsicHeight() : 0;
    }

    private int getBmWidth() {
        Drawable d = getDrawable();
        return (null != d) ? d.getIntrinsicWidth() : 0;
    }

    private void initialize(Context context) {
        // Calls the superclass setter so the view is clickable and performClick dispatches, which
        // the tap detection in ACTION_UP relies on.
        super.setClickable(true);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];

        // Apply the Matrix to the ImageView
        setImageMatrix(imageMatrix);
        // With the MATRIX scale type the ImageView draws using imageMatrix instead of its own
        // fitting.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int bmHeight = getBmHeight();
        int bmWidth = getBmWidth();

        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();

        final float fitScale;
        // A landscape view fits the image by height, and any other view fits it by width. For
        // example, a 1080 by 1920 view with a 540 by 540 drawable gives fitScale 2, a 1080 by 1080
        // image, a vertical margin of 840 and a downward shift of 420.
        if (viewWidth > viewHeight) {
            fitScale = viewHeight / bmHeight;
        } else {
            fitScale = viewWidth / bmWidth;
        }
        // setScale replaces the whole transform, so each measure pass discards any earlier zoom
        // and pan.
        imageMatrix.setScale(fitScale, fitScale);

        currentScale = 1f;

        // Calculate some sizes
        fitImageWidth = bmWidth * fitScale;
        fitImageHeight = bmHeight * fitScale;
        verticalMargin = viewHeight - fitImageHeight;
        horizontalMargin = viewWidth - fitImageWidth;
        imageMatrix.postTranslate(horizontalMargin / 2f, verticalMargin / 2f);

        // Apply the Matrix to the ImageView
        this.setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that onScaleBegin can switch touchMode to ZOOM, and the
        // matrix is scaled, before the switch below reads them.
        scaleDetector.onTouchEvent(event);

        // The current translation is read so that a drag can be clamped against the image edges.
        imageMatrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];
        PointF currentTouchPoint = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {

            // A second finger starts zoom mode and restarts the reference point, so the pan delta
            // does not jump.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouchPoint.set(event.getX(), event.getY());

                downTouchPoint.set(lastTouchPoint);
                touchMode = ZOOM;

                break;

            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(event.getX(), event.getY());

                downTouchPoint.set(lastTouchPoint);
                touchMode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves pan the image in DRAG mode and also while pinching, following the first
                // pointer's position.
                if (touchMode == ZOOM
                        || (touchMode == DRAG && currentScale > 0.5f)) {
                    float deltaX = currentTouchPoint.x - lastTouchPoint.x;
                    float deltaY = currentTouchPoint.y - lastTouchPoint.y;

                    // The current image size is rounded before being compared with the view size
                    // to choose the clamping axes.
                    float scaleWidth = Math.round(fitImageWidth * currentScale);
                    float scaleHeight = Math.round(fitImageHeight * currentScale);

                    boolean limitX = false;
                    boolean limitY = false;

                    // Decide on which axes the drag is clamped to the image bounds

                    if (scaleWidth < getWidth() && scaleHeight < getHeight()) {
                        limitX = false;
                        limitY = false;
                    } else if (scaleWidth < getWidth()) {
                        limitY = true;
                        deltaX = 0;
                    } else if (scaleHeight < getHeight()) {
                        limitX = true;
                        deltaY = 0;
                    } else {
                        limitX = true;
                        limitY = true;
                    }

                    // This keeps the vertical translation between -verticalOverflow and 0. With an
                    // overflow of 300, y at -250 and deltaY at -100, the move would reach -350, so
                    // deltaY becomes -50 and the image stops at -300.
                    if (limitY) {
                        if (y + deltaY > 0) {
                            deltaY = -y;
                        } else if (y + deltaY < -verticalOverflow) {
                            deltaY = -(y + verticalOverflow);
                        }
                    }

                    // Same clamp horizontally: the translation is kept between -horizontalOverflow
                    // and 0.
                    if (limitX) {
                        if (x + deltaX > 0) {
                            deltaX = -x;
                        } else if (x + deltaX < -horizontalOverflow) {
                            deltaX = -(x + horizontalOverflow);
                        }
                    }

                    imageMatrix.postTranslate(deltaX, deltaY);
                    // Remember this point
                    lastTouchPoint.set(currentTouchPoint.x, currentTouchPoint.y);
                }
                break;

            // The touch counts as a tap only if it ended less than 3 pixels from where it started
            // on both axes.
            case MotionEvent.ACTION_UP:
                touchMode = NONE;
                int xComparison = (int) Math.abs(currentTouchPoint.x - downTouchPoint.x);
                int yComparison = (int) Math.abs(currentTouchPoint.y - downTouchPoint.y);
                if (xComparison < 3 && yComparison < 3) {
                    performClick();
                }
                break;

            // Lifting any finger ends panning until the next down event sets a mode again.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = NONE;

                break;
        }

        // Apply the Matrix to the ImageView
        setImageMatrix(imageMatrix);

        // Invalidate view
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // A step that would leave the range between 0.5 and 4 is dropped rather than clamped.
            // From 3.8 with a factor of 1.1 the result is 4.18, so the zoom stays at 3.8.
            float scale = currentScale * scaleFactor;

            // Keep the zoom between the minimum and maximum amount
            if (scale < 4f && scale > 0.5f) {
                currentScale = scale;

                float w = getWidth();
                float h = getHeight();

                // The overflow is recomputed from the new scale so that the drag clamps in
                // onTouchEvent match the zoomed size.
                horizontalOverflow = fitImageWidth
                        * currentScale - w;

                verticalOverflow = fitImageHeight
                        * currentScale - h;

                // Calculate scaled image size
                float scaledImageWidth = fitImageWidth * currentScale;
                float scaledImageHeight = fitImageHeight * currentScale;

                // Scale around the view center
                if (scaledImageWidth <= w
                        || scaledImageHeight <= h) {
                    imageMatrix.postScale(scaleFactor, scaleFactor, w / 2f, h / 2f);
                } else // Scale to focus
                {
                    imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                }

            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Set mode to zooming
            touchMode = ZOOM;
            return true;
        }
    }

}
