/*
 * Robolectric tests drive the phone-verification screen against a fake backend, from typing a
 * local number through entering the six-digit code to the screen that opens next. Each test builds
 * the activity with an intent, types a number and taps the SMS or WhatsApp button to reach the
 * code boxes, then reads the real code from backend.lastCode for the full number without a plus.
 * Failures are read from the screen's error dialog, one at a time, through nextError. The
 * remaining tests cover the 120-second expiry, resending, changing the number, the back-button
 * confirmation and rebuilding the activity while a code is pending.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

public class VerifyPhoneNumberActivityTest extends AppTest {
    /**
     * Key the backend stores sent codes under: the country code 60 followed by the local number
     * 123456789, with no plus or spaces.
     */
    private static final String AMIR = "60123456789";

    private ActivityController<VerifyPhoneNumberActivity> controller;
    private VerifyPhoneNumberActivity activity;

    /**
     * The controller is kept in a field because the recreation tests call controller.recreate and
     * must then read the new instance from it.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * The cast to T is unchecked, so a wrong view type at a call site only fails when the caller
     * uses the result.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * isShown is true only when the verify button and all of its ancestors are visible, so it
     * tells whether the code-entry part of the screen is on display, not merely whether the button
     * exists.
     */
    private boolean codeShown() {
        View verify = view(ViewIds.verifyButton);
        return verify != null && verify.isShown();
    }

    /** Types the number and asks for a code by SMS or WhatsApp; waits for the code boxes. */
    private void requestCode(String number, int sendButton) {
        ((EditText) view(ViewIds.phoneInput)).setText(number);
        view(sendButton).performClick();
        // Sending a code is asynchronous, so the helper blocks until the code boxes appear rather
        // than assuming the click finished at once.
        waitUntil(this::codeShown);
    }

    private void enterCode(String code) {
        // The code must have at least six characters, or substring throws; each character goes
        // into its own box in order.
        int[] boxes = {ViewIds.codeDigit1, ViewIds.codeDigit2, ViewIds.codeDigit3, ViewIds.codeDigit4, ViewIds.codeDigit5, ViewIds.codeDigit6};
        for (int i = 0; i < 6; i++) {
            ((EditText) view(boxes[i])).setText(code.substring(i, i + 1));
        }
        // The verify button is expected to be enabled only once all six boxes hold a digit, so
        // this checks that the screen accepted the typed code.
        assertTrue(view(ViewIds.verifyButton).isEnabled());
        view(ViewIds.verifyButton).performClick();
    }

    /** Waits for the next error dialog of this screen and returns its message. */
    private String nextError() {
        // Waiting on the dialog's fragment tag makes the helper work for errors that arrive after
        // an asynchronous backend reply.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("VerifyPhoneErrorDialog") != null);
        String message = dialogText(android.R.id.message);
        ShadowDialog.getLatestDialog().dismiss();
        // Idling after the dismiss lets the dialog fragment be removed before the next call,
        // otherwise the next wait would find the old fragment and return a stale message.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void smsCodeVerifiesTheNumberAndOpensLogin() {
        open(new Intent());
        // With no network country set, the country code defaults to +60, and sending stays
        // disabled until a number is typed.
        assertEquals("+60", text(ViewIds.countryCode));
        assertFalse(view(ViewIds.sendSmsButton).isEnabled());

        requestCode("123456789", ViewIds.sendSmsButton);
        // The typed 123456789 is regrouped as 2-3-4 digits for +60.
        assertEquals("12 345 6789", text(ViewIds.phoneInput));
        // The label argument is the code length, 6, and the number shown as " (+60)123456789".
        assertEquals(app.getString(StringRes.codeSentFormat, 6, " (+60)123456789"), text(ViewIds.codeSentLabel));

        enterCode(backend.lastCode(AMIR));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Success stores the number with a space between country code and local part, as "+60
        // 123456789".
        assertTrue(prefs.getBoolean("phoneVerified", false));
        assertEquals("+60 123456789", prefs.getString("phoneNumber", ""));
    }

    @Test
    public void forgottenPasswordGoesOnToResetWithTheVerifiedNumber() {
        // With IsForgotPassword set, success leads to password reset instead of login, and the
        // verified number travels as an extra.
        open(new Intent().putExtra("IsForgotPassword", true));
        requestCode("123456789", ViewIds.sendWhatsAppButton);
        enterCode(backend.lastCode(AMIR));
        Intent reset = nextStarted(activity);
        assertEquals(ResetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("+60 123456789", reset.getStringExtra(ResetPasswordActivity.EXTRA_PHONE_NUMBER));
    }

    @Test
    public void singaporeNetworkStartsAtPlus65AndTheNumberIsFormattedPerCountry() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's network country ISO is what chooses +65 as the starting country code.
        shadowOf(telephony).setNetworkCountryIso("sg");
        open(new Intent());
        assertEquals("+65", text(ViewIds.countryCode));
        ((EditText) view(ViewIds.phoneInput)).setText("91234567");
        assertEquals("9123 4567", text(ViewIds.phoneInput));

        view(ViewIds.countryCode).performClick();
        PopupMenu countries = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 0 is +60 (id 1 is +65, as the last test shows); switching regroups the same
        // eight digits from 4-4 into 2-3-3.
        shadowOf(countries).getOnMenuItemClickListener().onMenuItemClick(countries.getMenu().findItem(0));
        assertEquals("+60", text(ViewIds.countryCode));
        assertEquals("91 234 567", text(ViewIds.phoneInput));
    }

    @Test
    public void mistakesAndRefusalsShowTheirMessages() {
        open(new Intent());
        ((EditText) view(ViewIds.phoneInput)).setText("12");
        view(ViewIds.sendSmsButton).performClick();
        // Two digits are rejected on the device with a toast, before any request is made, so the
        // code boxes never appear.
        assertEquals("Please input mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(codeShown());

        // A valid Malaysian landline, which the sign-in service cannot text.
        ((EditText) view(ViewIds.phoneInput)).setText("321234567");
        view(ViewIds.sendSmsButton).performClick();
        // This number passes the local check but the backend refuses it, which arrives as the
        // invalid-number error dialog.
        assertEquals(app.getString(StringRes.invalidPhoneNumber), nextError());

        requestCode("123456789", ViewIds.sendSmsButton);
        // Picks whichever of two fixed codes differs from the real one, so the wrong code is never
        // right by chance.
        String wrong = backend.lastCode(AMIR).equals("000000") ? "111111" : "000000";
        enterCode(wrong);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("VerifyPhoneErrorDialog") != null);
        // The title is read before nextError, because nextError dismisses the dialog.
        assertEquals(app.getString(StringRes.invalidCodeTitle), dialogText(androidx.appcompat.R.id.alertTitle));
        assertEquals(app.getString(StringRes.invalidCodeMessage), nextError());
        // The boxes are open again for another try; after five tries the service refuses.
        for (int i = 2; i <= 5; i++) {
            // Tries two to five resubmit the same wrong digits, which stay in the boxes after each
            // error.
            assertTrue(view(ViewIds.verifyButton).isEnabled());
            view(ViewIds.verifyButton).performClick();
            assertEquals(app.getString(StringRes.invalidCodeMessage), nextError());
        }
        // The sixth try is refused as too many requests rather than as a wrong code.
        view(ViewIds.verifyButton).performClick();
        assertEquals(app.getString(StringRes.tooManyRequests), nextError());

        // Codes sent too often are refused as well.
        for (int sent = 2; sent <= 5; sent++) {
            view(ViewIds.changeNumberButton).performClick();
            requestCode("123456789", ViewIds.sendSmsButton);
        }
        view(ViewIds.changeNumberButton).performClick();
        // Only a click here, not requestCode, because the sixth send is refused and the code boxes
        // never open.
        view(ViewIds.sendSmsButton).performClick();
        assertEquals(app.getString(StringRes.tooManyRequests), nextError());
    }

    @Test
    public void expiredCodeCanBeSentAgainAndTheNumberChanged() {
        open(new Intent());
        requestCode("123456789", ViewIds.sendSmsButton);
        String first = backend.lastCode(AMIR);

        // 121 seconds is just past the code's 120-second lifetime, shown by the "2:00" countdown
        // of a fresh code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(app.getString(StringRes.codeExpired), text(ViewIds.codeSentLabel));
        // Child 1 of the switcher is the resend button, and child 0 is the countdown, as the check
        // after resending shows.
        assertEquals(1, ((ViewSwitcher) view(ViewIds.resendSwitcher)).getDisplayedChild());
        view(ViewIds.resendButton).performClick();
        // Resending goes back to number entry with both send buttons ready, not straight to a new
        // code.
        assertFalse(codeShown());
        assertTrue(view(ViewIds.sendWhatsAppButton).isEnabled());

        view(ViewIds.sendWhatsAppButton).performClick();
        waitUntil(this::codeShown);
        assertEquals(0, ((ViewSwitcher) view(ViewIds.resendSwitcher)).getDisplayedChild());
        assertNotEquals(first, backend.lastCode(AMIR));

        // Thirty seconds pass so that the fresh countdown after changing number can be told apart
        // from a running one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        view(ViewIds.changeNumberButton).performClick();
        assertFalse(codeShown());
        assertTrue(view(ViewIds.sendSmsButton).isEnabled());
        requestCode("198765432", ViewIds.sendSmsButton);
        assertEquals(app.getString(StringRes.codeSentFormat, 6, " (+60)198765432"), text(ViewIds.codeSentLabel));
        // A new number gets a full 2:00 countdown, not the 1:30 left on the code before it.
        assertEquals("2:00", text(ViewIds.countdownText));
        // The backend key is again 60 followed by the new local number.
        enterCode(backend.lastCode("60198765432"));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingAPendingCode() {
        open(new Intent());
        requestCode("123456789", ViewIds.sendSmsButton);
        // With a code pending, back opens a confirmation instead of leaving; No closes it and
        // keeps the activity.
        activity.onBackPressed();
        assertEquals(app.getString(StringRes.confirmExit), dialogText(ViewIds.dialogMessage));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogNoButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Yes leaves for the landing screen and finishes this one.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogYesButton).performClick();
        assertEquals(LandingActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingCodeIsShownAgainAfterTheScreenIsRecreated() {
        open(new Intent());
        requestCode("123456789", ViewIds.sendSmsButton);

        controller.recreate();
        // recreate replaces the instance, so the field must be read again or later lookups would
        // use the destroyed activity.
        activity = controller.get();
        assertTrue(codeShown());
        assertEquals(app.getString(StringRes.codeSentFormat, 6, " (+60)123456789"), text(ViewIds.codeSentLabel));
        enterCode(backend.lastCode(AMIR));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aPendingCodeKeepsItsCountryAndTheServicesLengthWhenTheScreenIsRecreated() {
        // The backend gives codes 300 seconds here, so the countdown can show whether the screen
        // keeps the backend's length instead of its own 120 seconds.
        backend.codeSeconds(300);
        open(new Intent());
        view(ViewIds.countryCode).performClick();
        PopupMenu countries = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 1 switches to +65 before the code is requested.
        shadowOf(countries).getOnMenuItemClickListener().onMenuItemClick(countries.getMenu().findItem(1));
        requestCode("91234567", ViewIds.sendSmsButton);

        controller.recreate();
        activity = controller.get();
        assertTrue(codeShown());
        shadowOf(Looper.getMainLooper()).idle();
        // A countdown starting with "4:" after recreation means it still counts down from 300
        // seconds, with under a minute gone; a 120-second default would show "1:" or "2:".
        assertTrue(text(ViewIds.countdownText), text(ViewIds.countdownText).startsWith("4:"));
        assertEquals("+65", text(ViewIds.countryCode));
        enterCode(backend.lastCode("6591234567"));
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
