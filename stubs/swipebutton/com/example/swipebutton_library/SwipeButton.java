// Stand-in for the swipe-button library (com.example.swipebutton_library), which no registry serves:
// a bar with a centred text (android:text in a layout, or setInnerText) and a knob at its start. A drag
// that starts on the knob moves it with the finger; let go at the end, it fires the OnActiveListener.
// performClick() does the same, as a swipe to the end. A disabled button fires nothing.
package com.example.swipebutton_library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SwipeButton extends FrameLayout {
    private final TextView text;
    private final View knob;
    private OnActiveListener listener;

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMinimumHeight(size);
        setBackgroundColor(0xFFE0E0E0);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFF212121);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        text.setText(a.getText(0));
        a.recycle();
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        knob = new View(context);
        knob.setBackgroundColor(0xFF1565C0);
        addView(knob, new LayoutParams(size, LayoutParams.MATCH_PARENT));
    }

    public void setInnerText(String innerText) {
        text.setText(innerText);
    }

    public void setOnActiveListener(OnActiveListener onActiveListener) {
        listener = onActiveListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float end = getWidth() - knob.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return event.getX() <= knob.getWidth();
            case MotionEvent.ACTION_MOVE:
                knob.setTranslationX(Math.max(0, Math.min(end, event.getX() - knob.getWidth() / 2f)));
                return true;
            case MotionEvent.ACTION_UP:
                boolean atEnd = knob.getTranslationX() >= end;
                knob.setTranslationX(0);
                if (atEnd) performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                knob.setTranslationX(0);
                return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!isEnabled() || listener == null) return false;
        listener.onActive();
        return true;
    }
}
