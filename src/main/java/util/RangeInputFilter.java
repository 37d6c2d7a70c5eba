/*
 * An InputFilter that rebuilds the text an edit would produce and accepts or rejects the whole
 * edit by parsing it against bounds fixed at construction.
 */
package util;

import android.text.InputFilter;
import android.text.Spanned;

/** Accepts an edit only when the field's resulting text is a whole number within [min, max]. */
public class RangeInputFilter implements InputFilter {
    private final int min, max;

    public RangeInputFilter(String min, String max) {
        // The bounds arrive as strings and are parsed once. Non-numeric bounds throw
        // NumberFormatException here.
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Splices the edit into the old text. For example, dest "12" with "5" typed at position 2
        // gives "125".
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) return null;
        } catch (NumberFormatException e) {
            // An emptied field is allowed; other text is refused below.
            if (result.isEmpty()) return null;
        }
        // An empty replacement drops the edit, while null keeps it as typed.
        return "";
    }
}
