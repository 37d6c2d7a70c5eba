/*
 * Shows or hides the soft keyboard for a view, and turns stored phone strings into "+digits" for
 * the dialler, SMS and WhatsApp links.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the hide to
        // take effect.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * "60 012-345 6789", "+60 12 345 6789" and "60123456789" all give "+60123456789": the country
     * code before the first space, then the number without its trunk zero, digits only.
     */
    public static String toDialable(String phone) {
        // A limit of 2 splits at the first space only; phone must not be null, and a string
        // without spaces leaves parts.length at 1.
        String[] parts = phone.trim().split(" ", 2);
        String number = parts.length == 2 ? parts[0] + AppHelpers.normalizePhone(parts[1]) : parts[0];
        // The regex also strips any leading "+", so exactly one "+" starts the result.
        return "+" + number.replaceAll("[^0-9]", "");
    }
}
