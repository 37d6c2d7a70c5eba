/*
 * First screen for a driver who is not logged in: it offers login and sign-up, opens the terms and
 * privacy pages, and shows the app version. Login goes through LaunchActivity, while sign-up asks
 * in a dialog and opens SignUpActivity with a tnc flag of 0 or 1 depending on the button pressed.
 * Every move to another screen finishes this one through startActivityAndFinish. On each resume, a
 * logged-in session skips the screen and forwards to MainActivity, carrying a deep-link screen
 * parameter and the vehicle-choice flag.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import app.ui.base.BaseActivity;

import app.driver.ui.AttributeIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

public class LandingActivity extends BaseActivity {

    /**
     * Starts the next screen, removes this one from the back stack, and applies attributeThree as
     * the enter and attributeFour as the exit animation; overridePendingTransition must follow
     * startActivity to apply to it.
     */
    private void startActivityAndFinish(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(AttributeIds.attributeThree, AttributeIds.attributeFour);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        setContentView(LayoutIds.landingActivity);
        
        
        ViewGroup vg = findViewById(android.R.id.content);
        // Inflated against the content root only to get its layout params and not attached there;
        // it then gets full-size params and is added to mainLayout.
        View view = getLayoutInflater().inflate(LayoutIds.landingContent, vg, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout mainlayout = findViewById(ViewIds.mainLayout);
        mainlayout.addView(view);

        final Button loginButton = findViewById(ViewIds.landingLoginButton);
        Button registerButton = findViewById(ViewIds.registerButton);

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LandingActivity.this, LaunchActivity.class);
                
                startActivityAndFinish(intent);
            }

        });
        registerButton.setVisibility(View.VISIBLE);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog's buttons are found before show and wired after it, because their
                // listeners need the shown dialog in order to dismiss it.
                View dialogView = getLayoutInflater().inflate(LayoutIds.registerDialog, null);
                Button positiveBtn = dialogView.findViewById(ViewIds.positiveButton);
                Button negativeBtn = dialogView.findViewById(ViewIds.negativeButton);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LandingActivity.this);
                alertDialogBuilder.setView(dialogView);

                final AlertDialog dialog = alertDialogBuilder
                        .show();

                // Both buttons lead to sign-up and finish this screen; only the tnc extra differs,
                // 0 here and 1 for the negative button.
                positiveBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(LandingActivity.this, SignUpActivity.class);
                        intent.putExtra("IsFromLandingActivity", true);
                        intent.putExtra("tnc", 0);
                        startActivityAndFinish(intent);
                    }
                });

                negativeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(LandingActivity.this, SignUpActivity.class);
                        intent.putExtra("IsFromLandingActivity", true);
                        intent.putExtra("tnc", 1);
                        startActivityAndFinish(intent);
                    }
                });

            }
        });

        // Looked up from the content root, which holds the inflated landing content as well as the
        // base layout.
        TextView appVersion = vg.findViewById(ViewIds.versionText);
        appVersion.setText(getString(StringRes.versionFormat, "1.9.8"));

        TextView tncLink = findViewById(ViewIds.termsLink);
        tncLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page in a Custom Tab; this activity stays open underneath.
                CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
                customTabsBuilder.build().launchUrl(LandingActivity.this, Uri.parse("https://www.driverapp.example/terms-and-conditions/"));
            }
        });

        TextView privacy = findViewById(ViewIds.privacyLink);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
                customTabsBuilder.build().launchUrl(LandingActivity.this, Uri.parse("https://www.driverapp.example/privacy-policy/"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager sessionManager = SessionManager.getInstance(this);
        // Checked on every resume, not only on create, so coming back here with a session also
        // forwards. A deep link's screen query parameter passes to MainActivity as SCREEN only
        // when present.
        if (sessionManager.isLoggedIn()) {
            Uri data = getIntent().getData();
            Intent mainIntent = new Intent(LandingActivity.this, MainActivity.class);

            if (data != null) {
                String screen = data.getQueryParameter("screen");
                if (screen != null) {
                    mainIntent.putExtra("SCREEN", screen);
                }
            }

            // Vehicle choice is requested only when there is more than one vehicle and none is
            // selected: three vehicles and none set adds CHOOSE_VEHICLE, one vehicle never does.
            if (sessionManager.getVehicleList().size() > 1 && sessionManager.getVehicle() == null)
                mainIntent.putExtra("CHOOSE_VEHICLE", true);

            startActivityAndFinish(mainIntent);
        }
    }
}
