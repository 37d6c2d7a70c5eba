/*
 * Tests the login screen end to end against the fake backend. The helper types the credentials and
 * presses login, and each test then reads the next started activity, the SessionManager state and
 * the stored preferences. SessionManager.clear empties only the local session, so a later login
 * with the same account meets whatever the first login left on the server. Backend.start() resets
 * the accounts partway through a test, and a direct Retrofit call sets up a vehicle conflict
 * before the final login.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

import backend.Backend;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverVehicle;
import com.garnelor.kumpooldriverapp.model.DriverVehicleResponse;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import support.AppTest;

public class LoginActivityTest extends AppTest {

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
    }

    /**
     * Reads a view's current text, so it works for both EditText fields and plain TextViews.
     */
    private static String field(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /** Types the email and password, presses login and returns the screen. */
    private static LoginActivity logIn(String email, String password) {
        LoginActivity login = open();
        ((EditText) login.findViewById(ViewIds.emailField)).setText(email);
        ((EditText) login.findViewById(ViewIds.passwordField)).setText(password);
        login.findViewById(ViewIds.loginButton).performClick();
        return login;
    }

    @Test
    public void loginSavesTheSessionRegistersTheDefaultVehicleAndOpensMain() {
        LoginActivity login = logIn("amir@driver.example", "amir1234");
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("LOGIN", false));
        assertTrue(login.isFinishing());

        SessionManager.load(app);
        // Once loaded, the saved session must hold driver id 501 and the default vehicle WXY 1234.
        SessionManager session = SessionManager.getInstance(app);
        assertTrue(session.isLoggedIn());
        assertEquals(501, session.getDriverId());
        assertEquals("WXY 1234", session.getVehicle().getVehicleID());

        // Remember me (on by default) fills both fields next time; the password is not kept in plain text.
        SessionManager.clear(app);
        LoginActivity again = open();
        assertEquals("amir@driver.example", field(again, ViewIds.emailField));
        assertEquals("amir1234", field(again, ViewIds.passwordField));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("lastPassword", "").contains("amir1234"));
    }

    @Test
    public void loginElsewhereAsksAndThenLogsInWithForce() {
        // The first login only creates a session on the server. Its started intent is consumed so
        // that the second login's intent is the next one read.
        nextStarted(logIn("amir@driver.example", "amir1234"));
        SessionManager.clear(app);

        LoginActivity login = logIn("amir@driver.example", "amir1234");
        // The question arrives after the login request returns, so the test waits for the dialog
        // to be showing before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("This account is logged in on another device. Log out there and log in here?", dialogText(ViewIds.confirmMessage));
        // Confirming must end the same way as a plain login: main opened with the LOGIN flag.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirmOkButton).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("LOGIN", false));
    }

    @Test
    public void wrongPasswordIsRefusedAndNotRememberedWithoutRememberMe() {
        // Remember me is unticked before the failed attempt. The next screen must still show the
        // email, but with an empty password and an unticked box.
        LoginActivity login = open();
        ((CheckBox) login.findViewById(ViewIds.rememberCheckBox)).setChecked(false);
        ((EditText) login.findViewById(ViewIds.emailField)).setText("amir@driver.example");
        ((EditText) login.findViewById(ViewIds.passwordField)).setText("amir4321");
        login.findViewById(ViewIds.loginButton).performClick();
        // A refused login shows an error dialog tagged "Login Error" with the server's message,
        // and no session is created.
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Login Error") != null);
        assertEquals("Login Error", dialogText(androidx.appcompat.R.id.alertTitle));
        assertEquals("Invalid email or password.", dialogText(android.R.id.message));
        assertFalse(SessionManager.getInstance(app).isLoggedIn());

        LoginActivity again = open();
        assertEquals("amir@driver.example", field(again, ViewIds.emailField));
        assertEquals("", field(again, ViewIds.passwordField));
        assertFalse(((CheckBox) again.findViewById(ViewIds.rememberCheckBox)).isChecked());
    }

    @Test
    public void onlyVehicleIsRegisteredAndAVehicleInUseLeadsToTheVehicleChoice() throws Exception {
        Intent main = nextStarted(logIn("lim@driver.example", "lim12345"));
        assertTrue(main.getBooleanExtra("LOGIN", false));
        // After this login, the backend record must name PJD 2233 as the account's default
        // vehicle.
        assertEquals("PJD 2233", backend.driver("lim@driver.example").get("DefaultVehicleID").getAsString());

        // The accounts start afresh; then another driver takes Lim's vehicle online.
        Backend.start();
        SessionManager.clear(app);
        AtomicInteger taken = new AtomicInteger();
        // Driver 501 claims PJD 2233 as Online through the fleet API. A return code of 200
        // confirms the vehicle is now in use by another driver.
        WebServiceUtils.getFleetApi(app).updateDriverVehicle(new DriverVehicle(501, "PJD 2233", "Online", 26, ""),
                new Callback<DriverVehicleResponse>() {
                    @Override
                    public void success(DriverVehicleResponse reply, Response response) {
                        taken.set(reply.getReturnCode());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        taken.set(-1);
                    }
                });
        waitUntil(() -> taken.get() != 0);
        assertEquals(200, taken.get());

        // With the vehicle taken, login opens main for a vehicle choice instead, so the LOGIN
        // extra is absent.
        main = nextStarted(logIn("lim@driver.example", "lim12345"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("CHOOSE_VEHICLE", false));
        assertFalse(main.hasExtra("LOGIN"));
    }

    @Test
    public void forgotPasswordNeedsTheEmailAndThenVerifiesThePhone() {
        LoginActivity login = open();
        login.findViewById(ViewIds.forgotPasswordText).performClick();
        // An empty email field yields only the emailRequired message. Once an email is entered, a
        // confirmation naming that address comes first.
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("Message") != null);
        assertEquals(app.getString(StringRes.emailRequired), dialogText(android.R.id.message));

        ((EditText) login.findViewById(ViewIds.emailField)).setText("amir@driver.example");
        login.findViewById(ViewIds.forgotPasswordText).performClick();
        assertEquals(app.getString(StringRes.forgotPasswordConfirm, "amir@driver.example"), dialogText(ViewIds.confirmMessage));
        ShadowDialog.getLatestDialog().findViewById(ViewIds.confirmOkButton).performClick();
        Intent verify = nextStarted(login);
        // Confirming opens phone verification with IsForgotPassword set to true.
        assertEquals(VerifyPhoneNumberActivity.class.getName(), verify.getComponent().getClassName());
        assertTrue(verify.getBooleanExtra("IsForgotPassword", false));
    }
}
