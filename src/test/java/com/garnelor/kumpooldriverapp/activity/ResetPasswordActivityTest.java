/*
 * Opens the reset-password screen for a phone number passed as an extra and waits for the matching
 * user name to appear. It then submits a new password and its confirmation. On success a dialog's
 * positive button opens login exactly once, and the new password is then used for a real login.
 * Mismatched entries and unknown numbers end in error dialogs instead.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import support.AppTest;

public class ResetPasswordActivityTest extends AppTest {

    private static ResetPasswordActivity open(String phone) {
        return Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra(ResetPasswordActivity.EXTRA_PHONE_NUMBER, phone)).setup().get();
    }

    private static void submit(ResetPasswordActivity reset, String password, String confirmation) {
        ((EditText) reset.findViewById(ViewIds.passwordField)).setText(password);
        ((EditText) reset.findViewById(ViewIds.confirmPasswordField)).setText(confirmation);
        reset.findViewById(ViewIds.submitButton).performClick();
    }

    private static String userName(ResetPasswordActivity reset) {
        return ((TextView) reset.findViewById(ViewIds.userNameText)).getText().toString();
    }

    @Test
    public void newPasswordIsSavedAndLoginOpens() {
        ResetPasswordActivity reset = open("+60 123456789");
        // The user name is filled in asynchronously from the phone number, so the test waits for
        // it before submitting.
        waitUntil(() -> userName(reset).equals("amir.hassan"));

        submit(reset, "newpass99", "newpass99");
        waitUntil(() -> reset.getSupportFragmentManager().findFragmentByTag("resetPasswordSuccess") != null);
        assertEquals("Password updated", dialogText(androidx.appcompat.R.id.alertTitle));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
        // Running any queued main-thread work and then finding no further start shows that the
        // button opens login only once.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("login opens once", shadowOf(reset).peekNextStartedActivity());
        assertTrue(reset.isFinishing());

        // A real login with the new password shows that the backend stored it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(ViewIds.emailField)).setText("amir@driver.example");
        ((EditText) login.findViewById(ViewIds.passwordField)).setText("newpass99");
        login.findViewById(ViewIds.loginButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void passwordsMustMatchExactlyAndTheServiceRefusalIsShown() {
        ResetPasswordActivity reset = open("+60 123456789");
        // The two entries differ only in the case of the first letter, and that alone must count
        // as a mismatch.
        submit(reset, "Newpass99", "newpass99");
        // The local mismatch dialog is tagged "LoginError", while the service refusal below is
        // tagged "Login Error".
        waitUntil(() -> reset.getSupportFragmentManager().findFragmentByTag("LoginError") != null);
        assertEquals(app.getString(StringRes.passwordMismatch), dialogText(android.R.id.message));

        ResetPasswordActivity unknown = open("+60 111111111");
        submit(unknown, "newpass99", "newpass99");
        waitUntil(() -> unknown.getSupportFragmentManager().findFragmentByTag("Login Error") != null);
        assertEquals("No driver has this phone number.", dialogText(android.R.id.message));
        // For an unknown number no user name is ever shown, and the service's refusal text appears
        // in the dialog.
        assertEquals("", userName(unknown));
    }
}
