/*
 * Lets a user set a new password for the phone number passed in the launching intent. onCreate
 * builds the screen, reads that number into phoneNumber, and wires both password fields, their
 * Done keys and the submit button to resetPassword. onStart uses the same number to fetch the
 * driver profile and show the user name. resetPassword compares the two fields, shows the progress
 * view through setLoading, and sends the reset request. On success a dialog's OK opens the login
 * screen and finishes this activity. Because phoneNumber is read in onCreate and used in onStart
 * and resetPassword, the extra must be present when the activity is created.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.ForgotPasswordRequest;
import com.garnelor.kumpooldriverapp.model.LoginResponse;
import com.garnelor.kumpooldriverapp.model.ResetPasswordRequest;

import app.ui.base.BaseActivity;

import app.driver.ui.AttributeIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.StringRes;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;

import app.ui.fragments.MessageDialogFragment;

import app.util.AppHelpers;
import app.util.ErrorLogger;
import app.util.KeyboardUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPasswordActivity extends BaseActivity
{
    /**
     * Intent extra key under which the caller supplies the phone number.
     */
    public static String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

    /**
     * Starts empty rather than null so onStart can call isEmpty directly; it is replaced only when
     * the intent has the extra.
     */
    private String phoneNumber = "";

    // ui
    private View formView;
    private View progressView;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private View submitButton;
    private TextView userNameText;

    /**
     * Looks up the profile by phone number and writes the user name into userNameText only when
     * the return code is 200. Other codes and network failures are only logged, so the form still
     * works without a name.
     */
    private void loadDriverInfo(String phoneNumber) {
        WebServiceUtils.getKdbsApi(this).selectDriverProfileByPhoneNumber(new ForgotPasswordRequest(phoneNumber), new Callback<LoginResponse>()
        {
            @Override
            public void success(LoginResponse profileResponse, Response response)
            {
                // A null response body is ignored without logging.
                if (profileResponse != null) {
                    if(profileResponse.getReturnCode()==200)
                    {
                        userNameText.setText(profileResponse.getInfo().getUserName());
                    } else {
                        Log.e("xxx", String.valueOf(profileResponse.getReturnCode()));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures go to ErrorLogger under the getDriverInfo tag and to logcat; nothing is
                // shown to the user.
                final String errorMessage = AppHelpers.errorMessage(error, "selectDriverProfileByPhoneNumber failed.");
                ErrorLogger.log("getDriverInfo", error, errorMessage);
                Log.e("xxx", errorMessage);
            }
        });

    }
    /**
     * Both fields are trimmed before comparing, and the trimmed password is what is sent, so "abc
     * " and "abc" count as a match. On a mismatch only an error dialog appears and no request is
     * made. Otherwise setLoading(true) hides the form until one of the callbacks calls
     * setLoading(false).
     */
    public void resetPassword()
    {

        final String password = passwordField.getText().toString().trim();
        final String confirmPass = confirmPasswordField.getText().toString().trim();
        if(!password.equals(confirmPass)){
            showErrorDialog("", getString(StringRes.passwordMismatch),"LoginError");
        } else {
            setLoading(true);
            WebServiceUtils.getKdbsApi(this).resetPassword(new ResetPasswordRequest(phoneNumber,password), new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse resetResponse, Response response)
                {
                    // A response can arrive after the activity is closing, so it returns before
                    // touching views or showing dialogs.
                    if(isFinishingOrDestroyed()) return;
                    setLoading(false);
                    // Only return code 200 is success; any other code shows the server's
                    // description text instead.
                    if(resetResponse.getReturnCode() == 200){
                        MessageDialogFragment.newMessageWithCallback("Password updated", "Your password has been changed successfully. Use your new password to login.",
                                new MessageDialogFragment.MessageDialogListener()
                                {
                                    @Override
                                    public void onConfirm()
                                    {
                                        // Login is opened and this activity finished, so Back from
                                        // login does not return to the reset form.
                                        startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                                        ResetPasswordActivity.this.finish();
                                        overridePendingTransition(AttributeIds.enterAnimation, AttributeIds.exitAnimation);

                                    }

                                    @Override
                                    public void onDismissed()
                                    {
                                        // OK is the only way out (not cancelable) and onConfirm already opened login.
                                    }
                                })
                                .show(getSupportFragmentManager(), "resetPasswordSuccess");
                    } else {
                        showErrorDialog("Error", resetResponse.getReturnDesc(),"Login Error");
                    }
                }

                @Override
                public void failure(RetrofitError error)
                {
                    // Same guard as in success, since the failure can also arrive after the
                    // activity is closing.
                    if(isFinishingOrDestroyed()) return;
                    setLoading(false);
                    // Transport-level failures are logged and also shown in an error dialog,
                    // unlike the profile lookup.
                    final String errorMessage = AppHelpers.errorMessage(error, "Login failed.");
                    ErrorLogger.log("Login", error, errorMessage);
                    showErrorDialog("",errorMessage, "LoginError");

                }
            });
        }
    }

    /**
     * Cross-fades between the form and the progress view using the system short animation time.
     * Visibility is set both before the fade and again in onAnimationEnd, so the final state holds
     * once the animation ends. For example, with loading true the form becomes INVISIBLE and fades
     * to alpha 0, while progress becomes VISIBLE and fades to alpha 1.
     */
    public void setLoading(final boolean loading)
    {
        // Retrieve and cache the system's default "short" animation time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        formView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime).alpha(
                loading ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // The progress view uses GONE when idle so it takes no space, while the form only goes
        // INVISIBLE and keeps its place in the layout.
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                loading ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        getWindow().setBackgroundDrawableResource(ThemeResources.windowBackground);
        setContentView(LayoutIds.resetPasswordActivity);
        // The form content is inflated without a parent and appended to contentContainer; the
        // findViewById calls below only find the form views after this addView.
        View inflatted = this.getLayoutInflater().inflate(LayoutIds.resetPasswordContent,null);
        LinearLayout layout = findViewById(ViewIds.contentContainer);
        layout.addView(inflatted);

        formView = findViewById(ViewIds.formView);
        userNameText = findViewById(ViewIds.userNameText);
        passwordField = findViewById(ViewIds.passwordField);
        confirmPasswordField = findViewById(ViewIds.confirmPasswordField);
        submitButton = findViewById(ViewIds.submitButton);
        progressView = findViewById(ViewIds.progressView);

        // Without the extra, phoneNumber stays empty and onStart skips the profile lookup.
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PHONE_NUMBER))
            phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);

        // One watcher shared by both fields keeps submit enabled only while both have at least one
        // character. It checks raw length, so a field holding only spaces still enables the
        // button, though resetPassword trims it.
        TextWatcher tw = new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                submitButton.setEnabled(passwordField.length() > 0 && confirmPasswordField.length() > 0 );
            }
        };
        passwordField.addTextChangedListener(tw);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done on the password field submits when the password has non-blank text and
                // otherwise puts focus back on it. Either branch returns true to consume the key,
                // while any other action returns false for default handling. An empty confirm
                // field is caught by the mismatch check in resetPassword.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (passwordField.length() != 0 && passwordField.getText().toString().trim().length() != 0 )
                    {
                        KeyboardUtils.hideKeyboard(v);
                        resetPassword();
                        return true;
                    }
                    else
                    {
                        passwordField.requestFocus();
                        return true;
                    }
                }

                return false;
            }
        });
       confirmPasswordField.addTextChangedListener(tw);
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Done on the confirm field checks the password first, then the confirm field, and
                // moves focus to the first one that is blank. Only when both have non-blank text
                // does it hide the keyboard and submit.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    if (passwordField.length() != 0 && passwordField.getText().toString().trim().length() != 0 )
                    {
                        if (confirmPasswordField.length() != 0 && confirmPasswordField.getText().toString().trim().length() != 0 ) {
                            KeyboardUtils.hideKeyboard(v);
                            resetPassword();
                            return true;
                        } else {
                            confirmPasswordField.requestFocus();
                            return true;
                        }
                    }
                    else
                    {
                        passwordField.requestFocus();
                        return true;
                    }
                }

                return false;
            }
        });

        // The keyboard is hidden before submitting so it does not cover the progress view or the
        // dialog that follows.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                KeyboardUtils.hideKeyboard(v);
                resetPassword();

            }
        });
        // connectivityReceiver comes from BaseActivity and reacts to network change broadcasts.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);

        // Applied to the window's decor view so that touches anywhere on the screen are covered.
        AppHelpers.setupHideKeyboardOnTouch(getWindow().getDecorView(), this);
    }

    /**
     * Runs every time the activity becomes visible, so the profile is fetched again after each
     * return to the foreground.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if(!phoneNumber.isEmpty())
        {
            loadDriverInfo(phoneNumber);
        }
        else
        {
            Log.e("xxx", " mPhoneNumber empty");
        }
    }
}
