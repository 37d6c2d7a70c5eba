/*
 * Login screen: it restores the last email and, if remembered, the password, sends them to the
 * Kdbs login service and routes the driver by the reply. A successful login is stored in
 * SessionManager, then a default vehicle is picked and reported Online through the fleet service
 * before MainActivity opens; without a usable vehicle the vehicle chooser opens instead. A 409
 * reply asks for confirmation and repeats the login with force set. The preference keys
 * lastEmailAddress, lastPassword and lastlogincheckboxstate link onCreate to doLogin, and the
 * remembered password is sealed with a keystore key under the alias lastPassword.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverVehicle;
import com.garnelor.kumpooldriverapp.model.DriverVehicleResponse;
import com.garnelor.kumpooldriverapp.model.LoginRequest;
import com.garnelor.kumpooldriverapp.model.LoginResponse;

import app.driver.ui.AttributeIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;

import app.util.AppHelpers;
import app.util.ErrorLogger;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;

import app.ui.base.BaseActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity {

    /**
     * formView and progressView are cross-faded by showProgress; loginButton is enabled only while
     * both text fields are non-empty.
     */
    private View formView, progressView, loginButton;

    private EditText emailField, passwordField;

    private CheckBox rememberCheckBox;

    private TextView forgotPasswordText;

    /**
     * Opens MainActivity asking it to show the vehicle choice, then finishes this screen; used
     * whenever no default vehicle can be set.
     */
    private void openVehicleChooser() {
        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
        mainIntent.putExtra("CHOOSE_VEHICLE", true);
        startActivity(mainIntent);
        overridePendingTransition(AttributeIds.attributeThree, AttributeIds.attributeFour);
        finish();
    }

    /**
     * An AES-GCM cipher under the app's own key in the Android keystore, made on first use, so the
     * remembered password is never stored in plain text. The iv is null for encryption.
     */
    private static Cipher passwordCipher(int mode, byte[] iv) throws Exception {
        // Before API 23 this throws, so sealPassword stores an empty string and nothing is
        // remembered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            throw new GeneralSecurityException("No keystore keys before Android 6");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The keystore must be loaded before aliases or keys can be read; the key is generated
        // only when the alias is absent, so every later call reuses the same key.
        keyStore.load(null);
        if (!keyStore.containsAlias("lastPassword")) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("lastPassword", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            keyGenerator.generateKey();
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // With a null iv the cipher picks a fresh IV, which sealPassword reads back with getIV;
        // decryption must pass that same IV, and the 128-bit tag is checked then.
        cipher.init(mode, keyStore.getKey("lastPassword", null), iv == null ? null : new GCMParameterSpec(128, iv));
        return cipher;
    }

    /**
     * "iv:ciphertext" in Base64; without a keystore key nothing is remembered.
     */
    private static String sealPassword(String pass) {
        try {
            Cipher cipher = passwordCipher(Cipher.ENCRYPT_MODE, null);
            // GCM appends the 16-byte tag, so an 8-byte password seals to 24 bytes, or 32 Base64
            // characters. NO_WRAP keeps each part on one line, and Base64 has no colon, so the
            // stored value splits into exactly two parts.
            byte[] sealed = cipher.doFinal(pass.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including the pre-Android 6 case, yields an empty string, which doLogin
            // stores just as it does when remember is off.
            return "";
        }
    }

    /**
     * Empty when nothing is remembered or the value can't be opened (e.g. one stored in plain text
     * by an older version).
     */
    private static String openPassword(String stored) {
        try {
            // parts[0] is the IV and parts[1] the ciphertext with its tag; a value without a colon
            // fails on parts[1], and a different key or altered bytes fail the tag check, all
            // ending in the empty result.
            String[] parts = stored.split(":");
            Cipher cipher = passwordCipher(Cipher.DECRYPT_MODE, Base64.decode(parts[0], Base64.NO_WRAP));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public void showForgotPasswordDialog() {
        // An email is required before confirming; this activity is not finished, so going back
        // from phone verification returns here.
        String email = emailField.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            View dialogView = getLayoutInflater().inflate(LayoutIds.confirmDialog, null);
            TextView msg = dialogView.findViewById(ViewIds.confirmMessage);
            Button btnOK = dialogView.findViewById(ViewIds.confirmOkButton);
            Button btnCancel = dialogView.findViewById(ViewIds.confirmCancelButton);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogView);
            // Not cancelable, so only OK or Cancel closes the dialog.
            alertDialogBuilder.setCancelable(false);

            final AlertDialog confirmDialog = alertDialogBuilder
                    .show();


            msg.setText(String.format(getString(StringRes.forgotPasswordConfirm), email));

            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    confirmDialog.dismiss();
                    Intent verifyIntent = new Intent(LoginActivity.this, VerifyPhoneNumberActivity.class);
                    verifyIntent.putExtra("IsForgotPassword", true);
                    startActivity(verifyIntent);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        } else
            showErrorDialog("Message", getString(StringRes.emailRequired), "Message");
    }

    public void attemptLogin() {
        doLogin(false);
    }

    /**
     * force is false for a first attempt and true when repeating after a 409 confirmation. The
     * email, and either the sealed password or an empty one, are saved before the request, so they
     * persist whatever the outcome.
     */
    public void doLogin(final boolean force) {
        String user = emailField.getText().toString();
        String pass = passwordField.getText().toString();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastEmailAddress", user);

        if (rememberCheckBox.isChecked())
            editor.putString("lastPassword", sealPassword(pass));
        else
            editor.putString("lastPassword", "");

        editor.apply();

        final String version = "1.9.8";

        // Progress is hidden again only on the error paths; a successful login leaves it showing
        // while the screen moves on and finishes.
        showProgress(true);

        WebServiceUtils.getKdbsApi(this).login(new LoginRequest(user, pass, version, 106, force), new Callback<LoginResponse>() {
            @Override
            public void success(final LoginResponse loginResponse, Response response) {
                // Retrofit delivers the reply on the main thread, possibly after the user has
                // left; this guard keeps dialogs and navigation off a finishing activity.
                if (isFinishingOrDestroyed())
                    return;

                if (loginResponse.getReturnCode() == 200) {
                    SessionManager sessionManager = SessionManager.getInstance(LoginActivity.this);
                    // The login is applied and persisted before any vehicle step, so the session
                    // survives even if the vehicle update fails.
                    sessionManager.applyLogin(loginResponse);
                    SessionManager.save(LoginActivity.this);

                    String defaultVehicle = null;
                    // A non-empty server default wins; otherwise a single-vehicle list supplies
                    // it. An empty default with one vehicle picks that vehicle, while an empty
                    // default with two vehicles leaves null and opens the chooser.
                    if (loginResponse.getDefaultVehicleID() != null && !loginResponse.getDefaultVehicleID().isEmpty())
                        defaultVehicle = loginResponse.getDefaultVehicleID();
                    else if (loginResponse.getVehicleList().size() == 1)
                        defaultVehicle = loginResponse.getVehicleList().get(0).getVehicleID();

                    if (defaultVehicle != null && !defaultVehicle.isEmpty()) {
                        final String finalDefaultVehicle = defaultVehicle;

                        WebServiceUtils.getFleetApi(LoginActivity.this).updateDriverVehicle(new DriverVehicle(sessionManager.getDriverId(),
                                        defaultVehicle, "Online", 26, ""), new Callback<DriverVehicleResponse>() {
                                    @Override
                                    public void success(DriverVehicleResponse driverVehicleResponse, Response response) {
                                        // A null body or code 400 means the vehicle was not
                                        // accepted, so the driver chooses one; any other code
                                        // stores the vehicle and opens MainActivity with LOGIN
                                        // set.
                                        if (driverVehicleResponse == null || driverVehicleResponse.getReturnCode() == 400) {
                                            openVehicleChooser();
                                        } else {

                                            SessionManager.getInstance(LoginActivity.this).setVehicleId(finalDefaultVehicle);
                                            SessionManager.save(LoginActivity.this);

                                            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                            mainIntent.putExtra("LOGIN", true);
                                            startActivity(mainIntent);
                                        }
                                        overridePendingTransition(AttributeIds.attributeThree, AttributeIds.attributeFour);
                                        finish();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // A failed vehicle update still leaves the driver logged
                                        // in and sends them to the chooser.
                                        openVehicleChooser();
                                    }
                                }
                        );
                    } else
                        openVehicleChooser();
                } else {
                    showProgress(false);
                    // A 409 shows the server's message; OK repeats the login through relogin with
                    // force true, and Cancel leaves the form as it is.
                    if (loginResponse.getReturnCode() == 409) {
                        View dialogView = getLayoutInflater().inflate(LayoutIds.confirmDialog, null);
                        TextView msg = dialogView.findViewById(ViewIds.confirmMessage);
                        Button btnOK = dialogView.findViewById(ViewIds.confirmOkButton);
                        Button btnCancel = dialogView.findViewById(ViewIds.confirmCancelButton);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                        alertDialogBuilder.setView(dialogView);

                        final AlertDialog confirmDialog = alertDialogBuilder
                                .show();


                        msg.setText(loginResponse.getReturnDesc());

                        btnOK.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                confirmDialog.dismiss();
                                relogin();
                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        });
                    } else {
                        String msgText = loginResponse.getReturnDesc();
                        String title = "Login Error";
                        String logError = "Login Error";
                        showErrorDialog(title, msgText, logError);
                    }
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                if (isFinishingOrDestroyed())
                    return;

                showProgress(false);

                // The shown text comes from AppHelpers with a fixed fallback, and the same text is
                // logged along with the error.
                String msgText = AppHelpers.errorMessage(error, "Login failed.");
                String logError = "Login";

                ErrorLogger.log(logError, error, msgText);

                String title = "";
                showErrorDialog(title, msgText, "LoginError");
            }
        });
    }

    public void relogin() {
        doLogin(true);
    }

    /**
     * Cross-fades the form and the spinner over the platform's short animation time. Visibility is
     * set at once and again when each fade ends; the form becomes INVISIBLE, keeping its space,
     * while the spinner becomes GONE.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        formView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.INVISIBLE
                        : View.VISIBLE);
            }
        });

        progressView.setVisibility(show ? View.VISIBLE
                : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE
                        : View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoginActivity.this, LandingActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(AttributeIds.attributeOne, AttributeIds.attributeTwo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(ThemeResources.resourceTwo);
        setContentView(LayoutIds.loginActivity);

        View view = getLayoutInflater().inflate(LayoutIds.loginContent, null);

        LinearLayout mainlayout = findViewById(ViewIds.mainLayout);
        mainlayout.addView(view);


        formView = findViewById(ViewIds.loginForm);
        emailField = findViewById(ViewIds.emailField);
        passwordField = findViewById(ViewIds.passwordField);

        loginButton = findViewById(ViewIds.loginButton);
        progressView = findViewById(ViewIds.loginProgress);

        rememberCheckBox = findViewById(ViewIds.rememberCheckBox);
        // The checkbox state is saved on each toggle, separately from any login attempt; it
        // defaults to checked on first run.
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("lastlogincheckboxstate", isChecked);
                editor.apply();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only while both fields hold text; whitespace counts here, unlike in the
                // DONE check below.
                loginButton.setEnabled(emailField.length() > 0 && passwordField.length() > 0);
            }
        };

        emailField.addTextChangedListener(textWatcher);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Puts the cursor at the end of the password; returning false lets the default
                    // action still move focus.
                    passwordField.setSelection(passwordField.getText().length());
                }
                return false;
            }
        });

        passwordField.addTextChangedListener(textWatcher);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty or blank field gets focus instead of a login attempt; returning
                    // true consumes DONE in every case.
                    if (emailField.length() == 0 || emailField.getText().toString().trim().length() == 0) {
                        emailField.requestFocus();
                    } else if (passwordField.length() == 0 || passwordField.getText().toString().trim().length() == 0) {
                        passwordField.requestFocus();
                    } else {
                        KeyboardUtils.hideKeyboard(view);
                        attemptLogin();
                    }
                    return true;
                }
                return false;
            }
        });

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lastEmailAddress = sharedPreferences.getString("lastEmailAddress", "");
        // The watchers are attached above, so restoring saved text fires afterTextChanged and sets
        // the login button's state; a password that can't be opened restores as empty and leaves
        // the button disabled.
        emailField.setText(lastEmailAddress);
        emailField.setSelection(emailField.getText().length());
        String lastPassword = sharedPreferences.getString("lastPassword", "");
        passwordField.setText(openPassword(lastPassword));
        boolean lastLoginCheckBoxState = sharedPreferences.getBoolean("lastlogincheckboxstate", true);
        rememberCheckBox.setChecked(lastLoginCheckBoxState);

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(view);
                attemptLogin();
            }
        });

        forgotPasswordText = findViewById(ViewIds.forgotPasswordText);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, since
        // unregistering a receiver that is not registered throws.
        registerReceiver(connectivityReceiver, filter);


        AppHelpers.setupHideKeyboardOnTouch(getWindow().getDecorView(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Online state is refreshed from the current connection on every resume, not only when a
        // connectivity broadcast arrives.
        setOnline(NetworkUtils.isConnected(getApplicationContext()));
    }
}
