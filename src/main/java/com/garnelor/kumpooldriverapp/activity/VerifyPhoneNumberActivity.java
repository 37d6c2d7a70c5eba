/*
 * A phone-number verification screen. The user picks a country prefix, enters a number and asks
 * the phone auth API to send a code by the chosen verification type, then types the six-digit code
 * into six one-character boxes and submits it. setStage is the state machine that drives every
 * visible change, and a CountDownTimer tracks how long the code stays valid. If the screen is
 * destroyed while a code is still valid, onDestroy writes the request to default SharedPreferences
 * as Gson JSON. onCreate reads it back, and onResume rebuilds the countdown from the saved
 * wall-clock start. On success the screen records the number in preferences and opens login or
 * password reset, depending on an intent extra.
 */
package com.garnelor.kumpooldriverapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.VerifyCodeRequest;
import com.garnelor.kumpooldriverapp.model.VerifyModel;
import com.garnelor.kumpooldriverapp.model.VerifyPhoneNumberRequest;
import com.garnelor.kumpooldriverapp.model.VerifyPhoneNumberResponse;

import app.ui.base.BaseActivity;
import app.driver.ui.AttributeIds;
import app.driver.ui.DimensionIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

import app.util.AppHelpers;
import app.util.KeyboardUtils;
import app.util.NetworkUtils;
import app.util.PhoneTextWatcher;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Views of the code layout stay null until showCodeLayout(true) first inflates its stub, so any
 * path that touches the code boxes, verifyButton or resendSwitcher needs stage 1 to have run
 * first.
 */
public class VerifyPhoneNumberActivity extends BaseActivity {
	private View containerView;
	private EditText phoneInput;
	private TextView countryCodeView;
	private View sendSmsButton;
	private View sendWhatsAppButton;
	private View progressView;
	private View codeLayout;
	private TextView hintView;
	private TextView signUpLink;
	/**
	 * Log tag shared by both request callbacks.
	 */
	private String tag = "Verify Phonenumber";
	private TextView codeSentLabel;
	private EditText codeDigit1;
	private EditText codeDigit2;
	private EditText codeDigit3;
	private EditText codeDigit4;
	private EditText codeDigit5;
	private EditText codeDigit6;
	private ViewSwitcher resendSwitcher;
	private TextView countdownView;
	private Button changeNumberButton;
	private View resendButton;
	private Button verifyButton;
	/**
	 * Default code validity of 120000 ms (2:00), used whenever the server gave no positive expiry.
	 */
	private final long codeTimeoutMillis = 120000;
	/**
	 * Expiry from the server in milliseconds; 0 means none was given, and any positive value
	 * overrides codeTimeoutMillis.
	 */
	private long expiresInMillis = 0;
	private CountDownTimer countDownTimer;
	/**
	 * countryCode holds the dial code without '+', e.g. "60". Each digitNText mirrors box N and is
	 * refreshed in its afterTextChanged, so the delete-key listeners and updateVerifyButton read
	 * the latest text without querying the views.
	 */
	private String countryCode = "", digit1Text = "", digit2Text = "", digit3Text = "", digit4Text = "", digit5Text = "", digit6Text = "";
	private String previousPhone = "";
	private String pendingPhone = "";
	private String phoneNumber = "";
	private String verificationMethod = "";
	/**
	 * Last stage recorded for back handling. setStage's parameter shadows this field, so most
	 * callers assign it themselves before calling setStage.
	 */
	private int stage;
	/**
	 * remainingMillis is refreshed on every tick, and a value above 0 marks an unfinished
	 * countdown. countDownStartTime is the wall-clock start that restoreCountdown uses to work out
	 * the time left.
	 */
	private long remainingMillis, countDownStartTime;
	private String countryLabel = "";
	private boolean isRestoringState;
	/**
	 * phoneVerified is set only on success; it lets back proceed and stops onDestroy from saving
	 * state. verificationInProgress is persisted and, after a restore, shows the progress overlay
	 * again.
	 */
	private boolean phoneVerified, verificationInProgress;
	/**
	 * Loaded by restoreSavedState in onCreate, then consumed and nulled by restoreCountdown on the
	 * first onResume.
	 */
	private VerifyModel savedVerification;
	private String requestId;
	/**
	 * Read from the "IsForgotPassword" extra; picks the screen opened after a successful
	 * verification.
	 */
	private boolean isForgotPassword;
	/**
	 * Removes both keys, so a later launch finds nothing to restore. apply() writes
	 * asynchronously.
	 */
	private void clearSavedState() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.remove("IS_VERIFYING_NUMBER");
		editor.remove("VERIFICATION_DATA");
		editor.apply();
	}
	private void resetToPhoneInput() {
		// The old code's countdown ends here, so a new number starts a fresh one.
		if (countDownTimer != null) countDownTimer.cancel();
		// Zero remaining time makes the next stage 1 start a full-length countdown and clear the
		// boxes (see setStage case 1).
		remainingMillis = 0;
		stage = 0;
		setStage(stage);
	}
	/**
	 * Only loads fields here; the UI is rebuilt later in restoreCountdown, which onResume calls
	 * after onCreate has finished.
	 */
	private void restoreSavedState() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		isRestoringState = preferences.getBoolean("IS_VERIFYING_NUMBER", false);
		if (isRestoringState) {
			String json = preferences.getString("VERIFICATION_DATA", "");
			// The JSON was written by onDestroy from the same VerifyModel fields that are copied
			// out below.
			savedVerification = new Gson().fromJson(json, VerifyModel.class);
			phoneNumber = savedVerification.PhoneNumber;
			countryCode = savedVerification.CountryCode;
			verificationInProgress = savedVerification.IsVerificationInProgress;
			requestId = savedVerification.RequestID;
			expiresInMillis = savedVerification.ExpiresInMillis;
		}
	}
	/**
	 * Finishing this screen means back from sign-up does not return here.
	 */
	private void goToSignUp() {
		Intent signUpActivity = new Intent(VerifyPhoneNumberActivity.this, SignUpActivity.class);
		startActivity(signUpActivity);
		finish();
		overridePendingTransition(AttributeIds.attributeThree, AttributeIds.attributeFour);
	}
	/**
	 * The region used for validation comes from the shown prefix: "+65" gives "SG" and anything
	 * else gives "MY". This local shadows the field, which instead receives the dial digits below.
	 */
	private void sendVerificationCode(TextView countryCodeView, String verificationType) {
		String countryCode = "MY";

		if (countryCodeView.getText().toString().equalsIgnoreCase("+65"))
		{
			countryCode = "SG";
		}

		// A failed validation goes to the toast branch, so an invalid number and an empty one get
		// the same prompt.
		if(AppHelpers.isValidPhoneNumber(phoneInput,countryCode)) {
			if (!phoneInput.getText().toString().isEmpty()) {
				showProgress(true);
				// "+65" becomes "65"; only the first '+' is removed.
				this.countryCode = this.countryCodeView.getText().toString().replaceFirst("\\+", "");
				phoneNumber = AppHelpers.getPhoneDigits(phoneInput);
				verificationMethod = verificationType;
				// Dial code plus national digits, e.g. "60" + "12345678" gives "6012345678".
				String mobileNumber = this.countryCode + phoneNumber;
				String salt = WebServiceUtils.phoneAuthApiSecretFromJNI();
				// The request signature is the SHA-256 of the secret joined with the full number;
				// verifyCode adds the entered code to the same scheme.
				String requestSignature = AppHelpers.sha256(salt + mobileNumber);
				VerifyPhoneNumberRequest requestParams = new VerifyPhoneNumberRequest(countryCode, mobileNumber, verificationType, requestSignature);
				Callback mCallBack = new Callback<VerifyPhoneNumberResponse>() {
					@Override
					public void success(VerifyPhoneNumberResponse verifyPhoneNumberResponse, Response response) {
						Log.d(tag, "onCodeSent:" + verifyPhoneNumberResponse.expiresIn);
						// expiresIn is in seconds, so 300 becomes 300000 ms. A non-positive value
						// leaves expiresInMillis unchanged, which is 0 at first and means the
						// 120000 default.
						if (verifyPhoneNumberResponse.expiresIn > 0) {
							expiresInMillis = (long) verifyPhoneNumberResponse.expiresIn * 1000L;
						}
						showProgress(false);
						// Stage 1 inflates the code layout if needed, fills the sent label and
						// starts the countdown.
						setStage(1);

					}

					@Override
					public void failure(RetrofitError error) {
						VerifyPhoneNumberResponse verifyPhoneNumberResponse = null;
						// A missing or unparsable body leaves the response null; any exception
						// here is swallowed so the dialog logic below still runs.
						try {
							verifyPhoneNumberResponse = (VerifyPhoneNumberResponse) error.getBodyAs(VerifyPhoneNumberResponse.class);
							Log.e(tag, verifyPhoneNumberResponse.errorCode);
						} catch (Exception ex) {
						}
							// The activity may be gone by the time the callback arrives, and a
							// dialog needs a live window.
							if (isFinishingOrDestroyed()) {
								return;
							}
							boolean errorShown = false;
							// INVALID_PHONE_NUMBER and TOO_MANY_REQUEST each get their own
							// message, and any other non-empty code gets the general failure text.
							// With no body or an empty code the fallback below shows the
							// invalid-number message.
							if (verifyPhoneNumberResponse != null) {
								if(verifyPhoneNumberResponse.errorCode != null && !verifyPhoneNumberResponse.errorCode.isEmpty()) {
									if (verifyPhoneNumberResponse.errorCode.equalsIgnoreCase("INVALID_PHONE_NUMBER")) {
										errorShown = true;
										showErrorDialog(null,getString(StringRes.invalidPhoneNumber),  "VerifyPhoneErrorDialog");
									}
									else if (verifyPhoneNumberResponse.errorCode.equalsIgnoreCase("TOO_MANY_REQUEST")) {
										errorShown = true;
										showErrorDialog(null,getString(StringRes.tooManyRequests),  "VerifyPhoneErrorDialog");
									}
									else{
										errorShown = true;
										showErrorDialog(null,getString(StringRes.verificationFailed),  "VerifyPhoneErrorDialog");
									}

								}
							}
							if (!errorShown) {
								showErrorDialog(null,getString(StringRes.invalidPhoneNumber),  "VerifyPhoneErrorDialog");
							}
					}
				};

					// The request runs asynchronously; success or failure arrives through
					// mCallBack.
					WebServiceUtils.getPhoneAuthApi(VerifyPhoneNumberActivity.this).verifyPhoneNumber(requestParams, mCallBack);
			}
		}
		else
		{
			// Reached for any number that fails validation; focus and keyboard go back to the
			// phone field.
			Toast.makeText(VerifyPhoneNumberActivity.this, "Please input mobile number", Toast.LENGTH_LONG).show();
			phoneInput.requestFocus();
			KeyboardUtils.showKeyboard(phoneInput);
		}
	}
	/**
	 * Stage 6 re-enables whichever input is visible, either the code boxes or the phone field with
	 * its send buttons.
	 */
	private void showCodeInput() {
		setStage(6);
	}
	/**
	 * Same as showCodeInput, but the code boxes get the error background.
	 */
	private void showCodeInputError() {
		setStage(5);
	}
	/**
	 * phoneVerified is set before finish() so that onDestroy clears the saved state instead of
	 * saving it. Stage 4 stops the countdown.
	 */
	private void onPhoneVerified() {
		phoneVerified = true;
		stage = 4;
		setStage(4);
 			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("phoneVerified", true);
		// Stored as "+<dial code> <digits>", e.g. "+60 12345678"; the same string is passed to the
		// reset screen.
		editor.putString("phoneNumber", String.format(Locale.ENGLISH,"+%s %s",countryCode,phoneNumber));
		editor.apply();
		if (!isForgotPassword) {
			Intent main = new Intent(VerifyPhoneNumberActivity.this, LoginActivity.class);
			startActivity(main);
		} else {

			Intent resetPassword = new Intent(this, ResetPasswordActivity.class);
			resetPassword.putExtra(ResetPasswordActivity.EXTRA_PHONE_NUMBER, String.format(Locale.ENGLISH,"+%s %s",countryCode,phoneNumber));
			startActivity(resetPassword);
		}
		overridePendingTransition(AttributeIds.attributeThree, AttributeIds.attributeFour);
		finish();

	}
	/**
	 * Each setText("") fires that box's watcher, so the digitNText mirrors are emptied too. The
	 * button stays disabled until all six boxes are filled again.
	 */
	private void clearCodeFields() {
		codeDigit1.setText("");
		codeDigit2.setText("");
		codeDigit3.setText("");
		codeDigit4.setText("");
		codeDigit5.setText("");
		codeDigit6.setText("");
		setCodeFieldsBackground(DimensionIds.codeBoxNormal);
		verifyButton.setEnabled(false);
		verifyButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Called on every onResume but acts only while savedVerification is set, which happens once
	 * after onCreate restored saved data.
	 */
	private void restoreCountdown() {
		if (savedVerification == null) {
			return;
		}
		long now = new Date().getTime();
		countDownStartTime = savedVerification.MlilisCountDownStartTime;
		long timeoutMillis = codeTimeoutMillis;
		// The same rule as setStage uses to pick the countdown length, so a restored countdown
		// ends where the original would have.
		if (expiresInMillis > 0) {
			timeoutMillis = expiresInMillis;
		}

		// Remaining time is the wall-clock start plus the timeout, minus now. For example, a start
		// at t with now at t+45000 and the default 120000 leaves 75000 ms (1:15). A length the server
		// gave comes back with the saved data, so it applies here after a restart too.
		remainingMillis = countDownStartTime + timeoutMillis - now;
		// Resuming with remainingMillis above 0 makes setStage keep that value instead of
		// restarting at full length, and keep the saved start time.
		if (remainingMillis > 0) {
			stage = 1;
			// The number's own country, which verifyCode reads back from the view.
			countryCodeView.setText("+" + savedVerification.CountryCode);
			phoneInput.setText(savedVerification.PhoneNumber);
			phoneNumber = savedVerification.PhoneNumber;
			requestId = savedVerification.RequestID;
			setStage(stage);
			// Removed once the countdown is back on screen; onDestroy writes it again if the code
			// is still valid then.
			clearSavedState();
			if (verificationInProgress) {
				showPendingVerification("+" + savedVerification.CountryCode + savedVerification.PhoneNumber);
			}
		} else {
			// The code has expired, so the saved request is dropped and the screen stays on phone
			// input.
			clearSavedState();
		}

		savedVerification = null;
	}
	/**
	 * Locks or unlocks the phone field for both touch and non-touch focus.
	 */
	private void setPhoneInputFocusable(boolean focusable) {
		phoneInput.setFocusableInTouchMode(focusable);
		phoneInput.setFocusable(focusable);
	}
	/**
	 * Applies one drawable to all six boxes; the DimensionIds constants select normal, checking,
	 * error or verified looks.
	 */
	private void setCodeFieldsBackground(@DrawableRes int resId) {
		codeDigit1.setBackgroundResource(resId);
		codeDigit2.setBackgroundResource(resId);
		codeDigit3.setBackgroundResource(resId);
		codeDigit4.setBackgroundResource(resId);
		codeDigit5.setBackgroundResource(resId);
		codeDigit6.setBackgroundResource(resId);
	}
	/**
	 * Called with false while a code is being checked, so the boxes cannot be edited until stage 5
	 * or 6 unlocks them.
	 */
	private void setCodeFieldsFocusable(boolean focusable) {
		codeDigit1.setFocusableInTouchMode(focusable);
		codeDigit1.setFocusable(focusable);
		codeDigit2.setFocusableInTouchMode(focusable);
		codeDigit2.setFocusable(focusable);
		codeDigit3.setFocusableInTouchMode(focusable);
		codeDigit3.setFocusable(focusable);
		codeDigit4.setFocusableInTouchMode(focusable);
		codeDigit4.setFocusable(focusable);
		codeDigit5.setFocusableInTouchMode(focusable);
		codeDigit5.setFocusable(focusable);
		codeDigit6.setFocusableInTouchMode(focusable);
		codeDigit6.setFocusable(focusable);
	}
	/**
	 * Set up once, when the code layout is first inflated. Each watcher mirrors its box into
	 * digitNText, moves focus forward when text is entered, and on emptying disables verify and
	 * resets the backgrounds. Boxes 2 to 6 also step back on delete.
	 */
	private void setupCodeFieldWatchers() {
		codeDigit1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				digit1Text = codeDigit1.getText().toString();
				// Box 1 only moves focus forward; the button state is re-evaluated from the later
				// boxes' watchers.
				if (s.length() > 0) {
					codeDigit2.requestFocus();
				} else {
					if (verifyButton.isEnabled()) {
						verifyButton.setEnabled(false);
						setCodeFieldsBackground(DimensionIds.codeBoxNormal);
					}
				}
			}
		});
		codeDigit2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				digit2Text = codeDigit2.getText().toString();
				if (s.length() > 0) {
					codeDigit3.requestFocus();

					updateVerifyButton();
				} else {
					if (verifyButton.isEnabled()) {
						verifyButton.setEnabled(false);
						setCodeFieldsBackground(DimensionIds.codeBoxNormal);
					}
				}
			}
		});
		codeDigit2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					// digit2Text holds the text after the last change, so a delete pressed in an
					// already empty box moves to box 1 with the cursor at its end.
					if (digit2Text.isEmpty()) {
						codeDigit1.requestFocus();
						codeDigit1.setSelection(digit1Text.length());
					}
				}
				// Returning false lets the delete key still reach the field's default handling.
				return false;
			}
		});
		codeDigit3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				digit3Text = codeDigit3.getText().toString();
				if (s.length() > 0) {
					codeDigit4.requestFocus();

					updateVerifyButton();
				} else {
					if (verifyButton.isEnabled()) {
						verifyButton.setEnabled(false);
						setCodeFieldsBackground(DimensionIds.codeBoxNormal);
					}
				}
			}
		});
		codeDigit3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (digit3Text.isEmpty()) {
						codeDigit2.requestFocus();
						codeDigit2.setSelection(digit2Text.length());
					}
				}
				return false;
			}
		});
		codeDigit4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				digit4Text = codeDigit4.getText().toString();
				if (s.length() > 0) {
					codeDigit5.requestFocus();

					updateVerifyButton();
				} else {
					if (verifyButton.isEnabled()) {
						verifyButton.setEnabled(false);
						setCodeFieldsBackground(DimensionIds.codeBoxNormal);
					}
				}
			}
		});
		codeDigit4.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (digit4Text.isEmpty()) {
						codeDigit3.requestFocus();
						codeDigit3.setSelection(digit3Text.length());
					}
				}
				return false;
			}
		});
		codeDigit5.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				digit5Text = codeDigit5.getText().toString();
				if (s.length() > 0) {
					codeDigit6.requestFocus();

					updateVerifyButton();
				} else {
					if (verifyButton.isEnabled()) {
						verifyButton.setEnabled(false);
						setCodeFieldsBackground(DimensionIds.codeBoxNormal);
					}
				}
			}
		});
		codeDigit5.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (digit5Text.isEmpty()) {
						codeDigit4.requestFocus();
						codeDigit4.setSelection(digit4Text.length());
					}
				}
				return false;
			}
		});
		codeDigit6.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				digit6Text = codeDigit6.getText().toString();
				if (s.length() > 0) {
					// Once box 6 is filled, focus jumps to the first empty box in order 1 to 5.
					// For example, with box 3 empty, typing in box 6 moves focus to box 3. With
					// all six filled, verify is enabled and the keyboard is hidden.
					if (digit1Text.isEmpty()) {
						codeDigit1.requestFocus();
					} else {
						if (digit2Text.isEmpty()) {
							codeDigit2.requestFocus();
						} else {
							if (digit3Text.isEmpty()) {
								codeDigit3.requestFocus();
							} else {
								if (digit4Text.isEmpty()) {
									codeDigit4.requestFocus();
								} else {
									if (digit5Text.isEmpty()) {
										codeDigit5.requestFocus();
									} else {
										if (digit6Text.isEmpty()) {
											codeDigit6.requestFocus();
										} else {
											verifyButton.setEnabled(true);
											KeyboardUtils.hideKeyboard(containerView);
										}
									}
								}
							}
						}
					}

					// Re-derives the button state from all six mirrors, whichever branch ran
					// above.
					updateVerifyButton();
				} else {
					// Unlike the other boxes, this always disables and resets, even when verify
					// was already disabled.
					verifyButton.setEnabled(false);
					setCodeFieldsBackground(DimensionIds.codeBoxNormal);
				}


			}
		});
		codeDigit6.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (digit6Text.isEmpty()) {
						codeDigit5.requestFocus();
						codeDigit5.setSelection(digit5Text.length());
					}
				}
				return false;
			}
		});
		// Done on the last box submits directly, with the same locking and checking look as the
		// verify button. Returning false leaves the IME to its default handling.
		codeDigit6.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					setCodeFieldsFocusable(false);
					setCodeFieldsBackground(DimensionIds.codeBoxChecking);
					verifyCode();
				}
				return false;
			}
		});
	}
	/**
	 * Inflates the stub on the first request to show it; a request to hide before inflation does
	 * nothing, because codeLayout is still null.
	 */
	private void showCodeLayout(boolean visible) {
		if (codeLayout != null) {
			codeLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		} else if (visible) {
			ViewStub stub = findViewById(ViewIds.codeLayoutStub);
			codeLayout = stub.inflate();
			codeSentLabel = codeLayout.findViewById(ViewIds.codeSentLabel);
			codeDigit1 = codeLayout.findViewById(ViewIds.codeDigit1);
			codeDigit2 = codeLayout.findViewById(ViewIds.codeDigit2);
			codeDigit3 = codeLayout.findViewById(ViewIds.codeDigit3);
			codeDigit4 = codeLayout.findViewById(ViewIds.codeDigit4);
			codeDigit5 = codeLayout.findViewById(ViewIds.codeDigit5);
			codeDigit6 = codeLayout.findViewById(ViewIds.codeDigit6);
			verifyButton = codeLayout.findViewById(ViewIds.verifyButton);
			verifyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Disabled at once so that a second tap cannot send a duplicate request while
					// this one is pending.
					verifyButton.setEnabled(false);
					setCodeFieldsFocusable(false);
					setCodeFieldsBackground(DimensionIds.codeBoxChecking);
					verifyCode();
				}
			});
			resendSwitcher = codeLayout.findViewById(ViewIds.resendSwitcher);
			countdownView = codeLayout.findViewById(ViewIds.countdownText);
			changeNumberButton = codeLayout.findViewById(ViewIds.changeNumberButton);
			changeNumberButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancels the countdown and returns to stage 0, so the next request starts a
					// full countdown.
					resetToPhoneInput();
				}
			});
			resendButton = codeLayout.findViewById(ViewIds.resendButton);
			resendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stage 3 hides the code layout and then, through showCodeInput, re-enables
					// the phone field and send buttons for a new request.
					stage = 3;
					setStage(stage);
				}
			});
			setupCodeFieldWatchers();
		}
	}
	/**
	 * A touch-down outside the focused EditText clears its focus; the phone field's focus listener
	 * then hides the keyboard.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final View view = getCurrentFocus();
			if (view instanceof EditText) {
				Rect outRect = new Rect();
				view.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					view.clearFocus();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onBackPressed() {
		// Once verified, default back handling runs first, before the stage checks below.
		if (phoneVerified) {
			super.onBackPressed();
		}
		// Stage 1 (code sent) asks for confirmation, stage 2 (expired) goes back to phone input,
		// and any other stage leaves for the landing screen.
		if (stage == 1) {
			LayoutInflater inflater = getLayoutInflater();
			final View layout = inflater.inflate(LayoutIds.confirmExitDialog, null);
			final TextView text = layout.findViewById(ViewIds.dialogMessage);
			Button btnYes = layout.findViewById(ViewIds.dialogYesButton);
			Button btnNo = layout.findViewById(ViewIds.dialogNoButton);
			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setView(layout);
			// Not cancelable, so only the Yes or No button closes the dialog.
			dialog.setCancelable(false);
			final AlertDialog alert = dialog.show();
			text.setText(getString(StringRes.confirmExit));
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goToLanding();
				}
			});
			btnNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					alert.dismiss();
				}
			});

		} else if (stage == 2) {
			// In stage 2 the code layout is visible, so this resets to phone input; showCodeInput
			// then re-enables the phone field.
			if (codeLayout.getVisibility() == View.VISIBLE) {
				resetToPhoneInput();
			}
			showCodeInput();
		} else {
			goToLanding();
		}


	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.white);


		setContentView(LayoutIds.verifyPhoneNumber);
		// The extras can be absent, in which case isForgotPassword keeps its false default.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			isForgotPassword = bundle.getBoolean("IsForgotPassword",false);
		}
		View softKeyView = getLayoutInflater().inflate(LayoutIds.softKeyView,null);
		// Back is consumed in every stage. Stage 1 goes through the confirmation in onBackPressed,
		// and stage 2 re-enables input.
		softKeyView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(stage == 1){
						onBackPressed();
					}else if(stage == 2){
						showCodeInput();
					}

					return true;
				} else {
					return false;
				}
			}
		});
		((LinearLayout)findViewById(ViewIds.softKeyContainer)).addView(softKeyView);
		containerView = findViewById(ViewIds.container);
		phoneInput = findViewById(ViewIds.phoneInput);
		countryCodeView = findViewById(ViewIds.countryCode);
		countryCodeView.setText("+60");
		// The network country ISO picks the default: "sg" puts +65 first and selects it, and any
		// other value selects +60. Menu item ids are 0 for +60 and 1 for +65, which the click
		// listener below relies on.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = telephonyManager.getNetworkCountryIso();

		final PopupMenu popupMenu = new PopupMenu(VerifyPhoneNumberActivity.this, countryCodeView);

		if (simCountry.equalsIgnoreCase("SG")) {
			popupMenu.getMenu().add(0, 1, 0, "+65 Singapore");
			popupMenu.getMenu().add(0, 0, 1, "+60 Malaysia");
			countryLabel="Singapore";
			countryCodeView.setText("+65");
		}else{
			popupMenu.getMenu().add(0, 0, 0, "+60 Malaysia");
			popupMenu.getMenu().add(0, 1, 1, "+65 Singapore");
			countryLabel="+60";
			countryCodeView.setText("+60");
		}



		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The text is cleared and then set again so that the prefix-aware PhoneTextWatcher
				// formats it once more under the new country code.
				String phoneInputText = phoneInput.getText().toString();
				phoneInput.setText("");
				switch (item.getItemId()) {
					case 0: {
						countryCodeView.setText("+60");
						phoneInput.setText(phoneInputText);

						return true;
					}
					case 1: {
						countryCodeView.setText("+65");
						phoneInput.setText(phoneInputText);
						return true;
					}
					default:
						return false;

				}
			}
		});
		countryCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
			}
		});
		sendSmsButton = findViewById(ViewIds.sendSmsButton);
		sendWhatsAppButton = findViewById(ViewIds.sendWhatsAppButton);
		phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput, new PhoneTextWatcher.OnFormattedListener() {
			@Override
			public void onFormatted() {

				// The send buttons are enabled only while the formatted field has any text.
				boolean enableSendButtons = phoneInput.getText().length() > 0;
				sendSmsButton.setEnabled(enableSendButtons);
				sendWhatsAppButton.setEnabled(enableSendButtons);
			}
		},countryCodeView));
		phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done is always consumed; the keyboard is hidden only when the field has
					// text.
					if (phoneInput.length() == 0) {
						return true;
					}
					KeyboardUtils.hideKeyboard(v);
					return true;
				}
				return false;
			}
		});
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					KeyboardUtils.hideKeyboard(v);
				}
			}
		});
		sendSmsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(v);
				sendVerificationCode(countryCodeView,"SMS");
			}
		});
		sendWhatsAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(v);
				sendVerificationCode(countryCodeView,"WHATSAPP");
			}
		});
		// Both send buttons start disabled until the phone watcher sees input.
		sendSmsButton.setEnabled(false);
		sendWhatsAppButton.setEnabled(false);
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so the two calls pair over the activity's
		// lifetime.
		registerReceiver(connectivityReceiver, intentFilter);

		hintView = findViewById(ViewIds.hintText);
		signUpLink = findViewById(ViewIds.signUpLink);
		hintView.setVisibility(View.VISIBLE);
		signUpLink.setVisibility(View.VISIBLE);

		signUpLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSignUp();
			}
		});
		// Runs last; only the data is loaded here, and the visible restore happens in onResume.
		restoreSavedState();

	}

	@Override
	protected void onDestroy() {
		// Must match the registerReceiver call in onCreate.
		unregisterReceiver(connectivityReceiver);
		// The countdown dies with the screen; the time left is saved below.
		if (countDownTimer != null) countDownTimer.cancel();
		// Saves only a live request: not verified, code layout shown, switcher still on the
		// countdown child (0) rather than the resend one, and time left. Saving the start time
		// instead of remainingMillis lets the next launch subtract the time spent away.
		if (!phoneVerified
				&& codeLayout != null
				&& codeLayout.getVisibility() == View.VISIBLE
				&& resendSwitcher.getDisplayedChild() == 0
				&& remainingMillis > 0) {
			// Verification code has been sent but hasn't timed out. Save the verification data.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			VerifyModel data = new VerifyModel();
			data.CountryCode = countryCode;
			data.PhoneNumber = phoneNumber;
			data.MlilisCountDownStartTime = countDownStartTime;
			data.IsVerificationInProgress = verificationInProgress;
			data.RequestID = requestId;
			data.ExpiresInMillis = expiresInMillis;
			String json = new Gson().toJson(data);
			editor.putBoolean("IS_VERIFYING_NUMBER", true);
			editor.putString("VERIFICATION_DATA", json);
			editor.apply();
		} else {
			clearSavedState();
		}
		super.onDestroy();
	}
	private void verifyCode() {
		// Joins the six boxes in order, e.g. "1","2","3","4","5","6" gives "123456".
		String code = codeDigit1.getText().toString()
				+ codeDigit2.getText().toString()
				+ codeDigit3.getText().toString()
				+ codeDigit4.getText().toString()
				+ codeDigit5.getText().toString()
				+ codeDigit6.getText().toString();
		// The prefix and number are re-read from the views, which is why restoreCountdown writes
		// the saved values back into them.
		this.countryCode = this.countryCodeView.getText().toString().replaceFirst("\\+", "");
		this.phoneNumber = AppHelpers.getPhoneDigits(phoneInput);
		String mobileNumber = this.countryCode + phoneNumber;
		String salt = WebServiceUtils.phoneAuthApiSecretFromJNI();
		// Same scheme as the send request, with the code appended to what is hashed.
		String requestSignature = AppHelpers.sha256(salt + mobileNumber + code);
		VerifyCodeRequest verifyRequestParams = new VerifyCodeRequest(code, mobileNumber, this.verificationMethod, requestSignature);

		Callback mCallBack = new Callback<VerifyPhoneNumberResponse>() {
			@Override
			public void success(VerifyPhoneNumberResponse vphoneResponse, Response response) {
				// The toast needs a live activity, but onPhoneVerified runs in either case.
				showProgress(false);
				Log.d(tag, "signInWithCredential:success");
				if (!isFinishingOrDestroyed()) {
					Toast.makeText(VerifyPhoneNumberActivity.this, getString(StringRes.phoneVerified), Toast.LENGTH_SHORT).show();
				}
				onPhoneVerified();

			}

			@Override
			public void failure(RetrofitError error) {
				VerifyPhoneNumberResponse vphoneresponse = null;
				try {
					vphoneresponse = (VerifyPhoneNumberResponse) error.getBodyAs(VerifyPhoneNumberResponse.class);
					Log.e(tag, vphoneresponse.errorCode);
				} catch (Exception ex) {
				}
					if (isFinishingOrDestroyed()) {
						return;
					}
					boolean errorShown = false;
					if (vphoneresponse != null) {
						if(vphoneresponse.errorCode != null && !vphoneresponse.errorCode.isEmpty()) {
							// INVALID_CODE shows a titled invalid-code dialog, TOO_MANY_REQUEST
							// the rate message, and other codes the general failure. No body or an
							// empty code falls back to the invalid-code dialog.
							if (vphoneresponse.errorCode.equalsIgnoreCase("INVALID_CODE")) {
								errorShown = true;
								showErrorDialog(getString(StringRes.invalidCodeTitle), getString(StringRes.invalidCodeMessage), "VerifyPhoneErrorDialog");
							}
							else if (vphoneresponse.errorCode.equalsIgnoreCase("TOO_MANY_REQUEST")) {
								errorShown = true;
								showErrorDialog(null, getString(StringRes.tooManyRequests), "VerifyPhoneErrorDialog");
							}
							else{
								errorShown = true;
								showErrorDialog(null, getString(StringRes.verificationFailed), "VerifyPhoneErrorDialog");
							}
						}
					}
					if (!errorShown) {
						showErrorDialog(getString(StringRes.invalidCodeTitle), getString(StringRes.invalidCodeMessage), "VerifyPhoneErrorDialog");
					}
					// Stage 5 unlocks the boxes, re-enables verify and marks the boxes with the
					// error background so the code can be corrected.
					showCodeInputError();
					return;
			}
		};
			WebServiceUtils.getPhoneAuthApi(VerifyPhoneNumberActivity.this).verifyCode(verifyRequestParams, mCallBack);

	}
	/**
	 * Inflates the progress stub on first show; hiding before that is a no-op because progressView
	 * is still null.
	 */
	private void showProgress(boolean visible) {
		if (progressView != null) {
			progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else if (visible) {
			ViewStub stub = findViewById(ViewIds.progressStub);
			progressView = stub.inflate();
		}

	}
	/**
	 * Finishes this screen so it is not left on the back stack behind the landing screen.
	 */
	private void goToLanding() {
		Intent landingActivity = new Intent(VerifyPhoneNumberActivity.this, LandingActivity.class);
				startActivity(landingActivity);
				finish();
				overridePendingTransition(AttributeIds.attributeOne, AttributeIds.attributeTwo);
	}
	/**
	 * Verify is enabled only when every mirror is non-empty; one empty box disables it.
	 */
	private void updateVerifyButton() {
		if (digit1Text.isEmpty()
				|| digit2Text.isEmpty()
				|| digit3Text.isEmpty()
				|| digit4Text.isEmpty()
				|| digit5Text.isEmpty()
				|| digit6Text.isEmpty()) {
			verifyButton.setEnabled(false);
		} else {
			verifyButton.setEnabled(true);
		}
	}
	// Stages: 0 phone input, 1 code sent, 2 code expired, 3 back to phone input,
	// 4 verified, 5 code rejected, 6 input enabled again.
	private void setStage(int stage) {
		if (isFinishingOrDestroyed()) {
			return;
		}
		switch (stage) {
			case 0:
				showCodeLayout(false);
				clearCodeFields();
				sendWhatsAppButton.setEnabled(true);
				sendSmsButton.setEnabled(true);
				break;
			case 1:
				showCodeLayout(true);
				showProgress(false);
				// The format receives the code length 6 and a string such as " (+60)12345678".
				codeSentLabel.setText(String.format(this.getResources().getString(StringRes.codeSentFormat),6," (+"+countryCode+")"+phoneNumber));

				resendSwitcher.setDisplayedChild(0);
				this.stage = 1;
				setCodeFieldsBackground(DimensionIds.codeBoxNormal);
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Keep the remaining time of an unfinished countdown.
				if (remainingMillis <= 0) {
					// A new countdown takes the server length if given, e.g. 300000, or else
					// 120000, and clears any old code.
					remainingMillis = expiresInMillis > 0 ? expiresInMillis : codeTimeoutMillis;
					clearCodeFields();
				}
				// The countdown ticks once per second, and each tick stores the time left for
				// onDestroy and back handling.
				countDownTimer = new CountDownTimer(remainingMillis, 1000L) {
					@Override
					public void onTick(long millisUntilFinished) {
						remainingMillis = millisUntilFinished;
						// Formats m:ss after removing whole hours: 75000 ms gives 1 minute and 75
						// - 60 = 15 seconds, so "1:15".
						String countdownText = String.format(
								Locale.ENGLISH,
								"%01d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(remainingMillis) - TimeUnit.HOURS.toMinutes(
										TimeUnit.MILLISECONDS.toHours(remainingMillis)),
								TimeUnit.MILLISECONDS.toSeconds(remainingMillis) - TimeUnit.MINUTES.toSeconds(
										TimeUnit.MILLISECONDS.toMinutes(remainingMillis)));
						countdownView.setText(countdownText);
					}
					@Override
					public void onFinish() {
						// Zero time left means onDestroy will not save; stage 2 then shows the
						// expired state.
						remainingMillis = 0;
						VerifyPhoneNumberActivity.this.stage = 2;
						setStage(2);
					}
				};
				countDownTimer.start();
				// countDownStartTime is only refreshed when the countdown starts at its full length,
				// the server's or the default. A resumed countdown keeps its earlier start time.
				if (remainingMillis == (expiresInMillis > 0 ? expiresInMillis : codeTimeoutMillis)) {
					countDownStartTime = (new Date()).getTime();
				}
				break;
			case 2:
				codeSentLabel.setText(StringRes.codeExpired);
				// Child 1 replaces the countdown, which also makes onDestroy's child-0 check fail.
				resendSwitcher.setDisplayedChild(1);
				break;
			case 3:
				showCodeLayout(false);
				showCodeInput();
				break;
			case 5:
			// Both stages unlock what the user was last editing: with the code layout visible, the
			// boxes are unlocked, focus goes to box 6 with the cursor at its end, and the
			// background is red for stage 5. Otherwise the phone field and send buttons are
			// enabled.
			case 6:
				showProgress(false);
				if (codeLayout != null && codeLayout.getVisibility() == View.VISIBLE) {
					setCodeFieldsFocusable(true);
					verifyButton.setEnabled(true);
					codeDigit6.requestFocus();
					codeDigit6.setSelection(codeDigit6.getText().length());
					setCodeFieldsBackground(stage == 5 ? DimensionIds.codeBoxError : DimensionIds.codeBoxNormal);
				} else {
					setPhoneInputFocusable(true);
					sendSmsButton.setEnabled(true);
					sendWhatsAppButton.setEnabled(true);
				}
				break;
			case 4:
				// Stops the countdown and zeroes the time left, so neither onFinish nor the saving
				// in onDestroy can act after verification.
				if (countDownTimer != null) {
					countDownTimer.cancel();
					remainingMillis = 0;
				}
				if (codeLayout != null && codeLayout.getVisibility() == View.VISIBLE) {
					setCodeFieldsBackground(DimensionIds.codeBoxVerified);
				}
				break;
		}
	}
	/**
	 * Marks a request as pending and shows the progress overlay; the flag is persisted by
	 * onDestroy.
	 */
	public void showPendingVerification(String fullPhoneNumber) {
		verificationInProgress = true;
		showProgress(true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restores first, so the online state is applied to the rebuilt screen.
		restoreCountdown();
		setOnline(NetworkUtils.isConnected(this));
	}
	@Override
	protected void onStop() {
		// Hides the progress overlay whenever the screen stops being visible.
		showProgress(false);
		super.onStop();
	}
}
