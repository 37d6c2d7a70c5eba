/*
 * Edit text that drops its focus when the user finishes input. Input counts as finished on a done
 * or next IME action, or on an Enter key release, and focus is also cleared when Back is released
 * or Enter is pressed before the keyboard handles the key.
 */
package com.garnelor.kumpooldriverapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEditorActionListener();
    }

    /**
     * The listener returns false, so the platform's default editor action, such as moving to the
     * next field, still runs after focus is cleared.
     */
    private void setupEditorActionListener() {
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                        (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Remove focus from the EditText once input is finished
                    v.clearFocus();
                }
                // Return false so other handlers will receive event.
                return false;
            }

        });

    }

    /**
     * Back clears focus only on key release, while Enter clears it on both press and release. The
     * event is then passed to super.dispatchKeyEvent, not super.onKeyPreIme, and that result is
     * returned.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            clearFocus();
        }
        return super.dispatchKeyEvent(event);
    }

}
