/*
 * Routing screen with no layout: it picks the next activity from the session and saved
 * preferences, starts it, and always finishes itself, so it never stays in the back stack. A
 * logged-out driver goes to login if the phone was verified before and to phone verification
 * otherwise, while a logged-in one goes to MainActivity.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.driver.ui.SessionManager;

public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager sessionManager = SessionManager.getInstance(this);

        if (!sessionManager.isLoggedIn()) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            if (sharedPrefs.getBoolean("phoneVerified", false)) {
                Intent loginIntent = new Intent(LaunchActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            } else {
                Intent verifyIntent = new Intent(LaunchActivity.this, VerifyPhoneNumberActivity.class);
                startActivity(verifyIntent);
            }
        } else {
            Intent mainIntent = new Intent(LaunchActivity.this, MainActivity.class);

            if (sessionManager.getVehicleList().size() > 1 && sessionManager.getVehicle() == null)
                mainIntent.putExtra("CHOOSE_VEHICLE", true);

            Bundle extras = getIntent().getExtras();

            // Incoming extras are added after CHOOSE_VEHICLE, so an incoming extra of the same
            // name replaces it.
            if (extras != null)
                mainIntent.putExtras(extras);

            startActivity(mainIntent);
        }

        finish();
    }
}
