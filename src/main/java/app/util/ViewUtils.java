/*
 * Enlarges the tappable area of child views by installing one composite TouchDelegate on their
 * parent. The composite holds one delegate per widened child and offers each touch to them in
 * turn.
 */
package app.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    /**
     * Widens the touch area of target by px on every side, within its ancestor parent. Several
     * targets may share one parent: each call adds a delegate once the layout is done.
     */
    public static void expandTouchArea(final View target, final View parent, final float px) {
        // Posted so that it runs after the pending layout pass, when the target has its real size;
        // before that its rect can still be empty.
        parent.post(() -> {
            Rect bounds = new Rect();
            target.getDrawingRect(bounds);
            ((ViewGroup) parent).offsetDescendantRectToMyCoords(target, bounds);
            // Negative insets grow the rect. With px 8.7, which truncates to 8, a 100x40 drawing
            // rect at (10, 20) becomes (2, 12)-(118, 68).
            bounds.inset(-(int) px, -(int) px);
            TouchDelegate current = parent.getTouchDelegate();
            // Any other kind of TouchDelegate already set on parent is replaced by a new
            // composite, not added to it.
            Delegates delegates = current instanceof Delegates ? (Delegates) current : new Delegates(parent);
            delegates.list.add(new TouchDelegate(bounds, target));
            parent.setTouchDelegate(delegates);
        });
    }

    private static class Delegates extends TouchDelegate {
        final List<TouchDelegate> list = new ArrayList<>();

        Delegates(View parent) {
            super(new Rect(), parent);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Delegates are tried in the order they were added, and the first one that handles the
            // event wins.
            for (TouchDelegate delegate : list) {
                // Each delegate gets its own copy, since a delegate moves the event it forwards.
                MotionEvent copy = MotionEvent.obtain(event);
                boolean handled = delegate.onTouchEvent(copy);
                copy.recycle();
                if (handled) return true;
            }
            return false;
        }
    }
}
