/*
 * Exercises the landing screen with Robolectric. Each click is followed by reading the next intent
 * the activity started and checking its target class, data and extras. The sign-up helper opens a
 * fresh landing for every choice, because picking a sign-up finishes that landing.
 */
package com.garnelor.kumpooldriverapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import app.driver.ui.ViewIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import support.AppTest;

public class LandingActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so its views can be clicked at
     * once.
     */
    private static LandingActivity open(Intent intent) {
        return Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
    }

    /** Opens the register dialog and picks one of its two sign-ups. */
    private static Intent signUp(int choice) {
        LandingActivity landing = open(new Intent());
        landing.findViewById(ViewIds.registerButton).performClick();
        // The dialog is the latest one Robolectric recorded, and the id of the clicked button
        // decides which sign-up follows.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        assertTrue(landing.isFinishing());
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsFromLandingActivity", false));
        return next;
    }

    @Test
    public void landingOffersLoginSignUpAndTheTermsAndPrivacyPages() {
        LandingActivity landing = open(new Intent());
        assertEquals("Version 1.9.8", ((TextView) landing.findViewById(ViewIds.versionText)).getText().toString());

        landing.findViewById(ViewIds.termsLink).performClick();
        Intent tab = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.driverapp.example/terms-and-conditions/", tab.getDataString());
        // The link opens as a custom tab: a plain ACTION_VIEW intent that carries the tab's
        // session extra.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        landing.findViewById(ViewIds.privacyLink).performClick();
        assertEquals("https://www.driverapp.example/privacy-policy/", shadowOf(landing).getNextStartedActivity().getDataString());

        landing.findViewById(ViewIds.landingLoginButton).performClick();
        assertEquals(LaunchActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(landing.isFinishing());

        // The positive choice sends tnc 0 and the negative sends 1. The default of -1 makes a
        // missing extra fail the check.
        assertEquals(0, signUp(ViewIds.positiveButton).getIntExtra("tnc", -1));
        assertEquals(1, signUp(ViewIds.negativeButton).getIntExtra("tnc", -1));
    }

    @Test
    public void loggedInDriverIsTakenToTheDeepLinkedScreen() {
        loggedIn("amir@driver.example");
        // With a saved session, the deep link's screen parameter, 7, reaches main as the SCREEN
        // extra together with the vehicle-choice flag.
        LandingActivity landing = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.driverapp.example/app?screen=7")));
        Intent main = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("7", main.getStringExtra("SCREEN"));
        assertTrue(main.getBooleanExtra("CHOOSE_VEHICLE", false));
        assertTrue(landing.isFinishing());
    }
}
