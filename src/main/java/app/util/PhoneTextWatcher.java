/*
 * Reformats a phone EditText as the user types by grouping digits with spaces. When the separate
 * country-code view reads +65 the grouping is four digits then the rest; otherwise it is two,
 * three, then the rest. afterTextChanged strips spaces, rebuilds the grouped text and writes it
 * back with this watcher detached, so the write does not start another round. beforeTextChanged
 * marks a backspace that would only delete an inserted space, and the next pass then removes one
 * more character. The listener is told after each regrouping pass.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class PhoneTextWatcher implements TextWatcher {
    private EditText editText;
    private TextView countryCodeView;
    private OnFormattedListener listener;
    /**
     * Set by beforeTextChanged and cleared by the next afterTextChanged.
     */
    private boolean ignoreChange;

    public PhoneTextWatcher(EditText editText, OnFormattedListener listener, TextView countryCodeView) {
        this.editText = editText;
        this.listener = listener;
        this.countryCodeView = countryCodeView;
    }

    private void notifyListener() {
        if (listener != null) listener.onFormatted();
    }

    /**
     * Detaching first stops setText from calling afterTextChanged again. The cursor goes to the
     * end, capped at index 15.
     */
    private void setTextWithoutRecursion(String text) {
        editText.removeTextChangedListener(this);
        editText.setText(text);
        editText.setSelection(text.length() > 15 ? 15 : text.length());
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This pass only trims the last character; no regrouping or listener call happens.
        if (ignoreChange) {
            ignoreChange = false;
            String cleanText = s.toString();
            setTextWithoutRecursion(cleanText.substring(0, cleanText.length() - 1));
        } else {
            boolean isSingapore = countryCodeView.getText().toString().equalsIgnoreCase("+65");
            if (isSingapore) {
                String typedText = s.toString();
                if (typedText.length() > 0) {
                    String phone = typedText.replace(" ", "");

                    // "91234567" becomes "9123 4567". Exactly four digits give "9123 " with a
                    // trailing space.
                    String partOne = phone.length() >= 4 ? phone.substring(0, 4) : phone;
                    String partTwo = "";
                    if (phone.length() >= 8) {
                        partTwo = phone.substring(4, phone.length());
                    } else if (phone.length() > 4) {
                        partTwo = phone.substring(4);
                    }

                    StringBuilder phoneBuilder = new StringBuilder();
                    if (partOne.length() > 0) {
                        phoneBuilder.append(partOne);
                        if (partOne.length() == 4) {
                            phoneBuilder.append(" ");
                        }
                    }
                    if (partTwo.length() > 0) {
                        phoneBuilder.append(partTwo);
                    }
                    setTextWithoutRecursion(phoneBuilder.toString());
                } else {
                    setTextWithoutRecursion("");
                }
            } else {
                String typedText = s.toString();
                if (typedText.length() > 0) {
                    String phone = typedText.replace(" ", "");

                    // "123456789" becomes "12 345 6789". A space follows each full group even when
                    // nothing comes after it, so "12" becomes "12 ".
                    String partOne = phone.length() >= 2 ? phone.substring(0, 2) : phone;
                    String partTwo = "";
                    String partThree = "";
                    if (phone.length() >= 5) {
                        partTwo = phone.substring(2, 5);
                        partThree = phone.substring(5);
                    } else if (phone.length() > 2) {
                        partTwo = phone.substring(2);
                    }

                    StringBuilder phoneBuilder = new StringBuilder();
                    if (partOne.length() > 0) {
                        phoneBuilder.append(partOne);
                        if (partOne.length() == 2) {
                            phoneBuilder.append(" ");
                        }
                    }
                    if (partTwo.length() > 0) {
                        phoneBuilder.append(partTwo);
                        if (partTwo.length() == 3) {
                            phoneBuilder.append(" ");
                        }
                    }
                    if (partThree.length() > 0) {
                        phoneBuilder.append(partThree);
                    }
                    setTextWithoutRecursion(phoneBuilder.toString());
                } else {
                    setTextWithoutRecursion("");
                }
            }
            // Runs after both country branches, including when the field was cleared.
            notifyListener();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        String formattedSoFar = s.toString();
        // Set when one character is about to be deleted while the text ends in an auto-inserted
        // space. Backspace then also removes the digit before it: "12 " becomes "1".
        if (formattedSoFar.length() > 1 && count==1 && after==0 && formattedSoFar.charAt(formattedSoFar.length() - 1) == ' ') {
            ignoreChange = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Called after each regrouping pass; the listener may be null.
     */
    public interface OnFormattedListener {
        void onFormatted();
    }
}
