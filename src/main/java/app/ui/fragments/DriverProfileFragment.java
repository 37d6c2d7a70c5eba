/*
 * Shows the signed-in driver's profile: onViewCreated binds every view, loads the profile picture
 * URL stored in the session, makes the picture and the edit icon open the activity's image picker,
 * and then starts one asynchronous profile request. The Retrofit callback hides the loading view.
 * For each optional field, it fills in the value and shows the label/value pair when the field is
 * non-null, or hides both when it is null. The country code "SG" switches the ID and PSV labels to
 * their SG strings. reloadProfilePicture refreshes only the picture from the session, without
 * sending the profile request again.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.ui.DrawableIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.ImageLoader;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverProfileResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DriverProfileFragment extends BaseFragment {

	/**
	 * Takes no arguments, because everything shown is read from SessionManager or fetched by
	 * driver id.
	 */
	public static DriverProfileFragment newInstance() {
		return new DriverProfileFragment();
	}

	/**
	 * The profile is requested once from onViewCreated rather than on resume, so this returns
	 * false.
	 */
	@Override
	protected boolean shouldLoadOnResume() {
		return false;
	}

	// UI
	private View					loadingView;
	private ImageView				profileImage, profileEditIcon;
	private TextView				nameText, myKadLabel, myKadText, phoneText, emailLabel, emailText, bankLabel, bankText, psvLabel, psvExpiryText, vehicleRegLabel, vehicleRegText, roadtaxLabel, roadtaxText, insuranceLabel, insuranceText;
	private TextView				licenseLabel, licenseText, vocationalLabel, vocationalText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.FRAGMENT_DRIVER_PROFILE, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// *** UI ***//
		profileImage = view.findViewById(ViewIds.PROFILE_IMAGE);
		profileEditIcon = view.findViewById(ViewIds.PROFILE_EDIT_ICON);
		nameText = view.findViewById(ViewIds.NAME_TEXT);
		myKadLabel = view.findViewById(ViewIds.MYKAD_LABEL);
		myKadText = view.findViewById(ViewIds.MYKAD_TEXT);
		phoneText = view.findViewById(ViewIds.PHONE_TEXT);
		emailLabel = view.findViewById(ViewIds.EMAIL_LABEL);
		emailText = view.findViewById(ViewIds.EMAIL_TEXT);
		bankLabel = view.findViewById(ViewIds.BANK_LABEL);
		bankText = view.findViewById(ViewIds.BANK_TEXT);
		psvLabel = view.findViewById(ViewIds.PSV_LABEL);
		psvExpiryText = view.findViewById(ViewIds.PSV_EXPIRY_TEXT);
		vehicleRegLabel = view.findViewById(ViewIds.VEHICLE_REG_LABEL);
		vehicleRegText = view.findViewById(ViewIds.VEHICLE_REG_TEXT);
		roadtaxLabel = view.findViewById(ViewIds.ROADTAX_LABEL);
		roadtaxText = view.findViewById(ViewIds.ROADTAX_TEXT);
		insuranceLabel = view.findViewById(ViewIds.INSURANCE_LABEL);
		insuranceText = view.findViewById(ViewIds.INSURANCE_TEXT);
		loadingView = view.findViewById(ViewIds.LOADING_VIEW);
		licenseLabel = view.findViewById(ViewIds.LICENSE_LABEL);
		licenseText = view.findViewById(ViewIds.LICENSE_TEXT);
		vocationalLabel = view.findViewById(ViewIds.VOCATIONAL_LABEL);
		vocationalText = view.findViewById(ViewIds.VOCATIONAL_TEXT);

		// The picture comes from the session's member info, not from the profile response; a null
		// or invalid URL leaves the layout's image unchanged.
		String profilePicUrl = SessionManager.getInstance(activity).getMemberInfo().getProfilePicture();
		if (profilePicUrl != null && URLUtil.isValidUrl(profilePicUrl)) {
			ImageLoader.load(this, profileImage, profilePicUrl);
		}

		// The image and the edit icon open the picker with the same request code, so tapping
		// either one does the same thing.
		profileImage.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showImagePicker(234);
			}
		});
		profileEditIcon.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showImagePicker(234);
			}
		});
		// This must run after every view field is bound, because the request shows loadingView at
		// once and the callback writes to the other fields.
		loadDriverProfile();
	}

	private void loadDriverProfile() {
		// Both the success and failure paths hide this again, unless the fragment is no longer
		// ready.
		loadingView.setVisibility(View.VISIBLE);
		SessionManager session = SessionManager.getInstance(activity);
		WebServiceUtils.getFleetApi(activity).getDriverProfile(26, session.getDriverId(), new Callback<DriverProfileResponse>() {

			@Override
			public void success(DriverProfileResponse response, Response myResponse) {
				// The response can arrive after the view is gone; when isFragmentReady is false,
				// nothing is touched, including the loading view.
				if (!isFragmentReady()) return;
				loadingView.setVisibility(View.GONE);

				// A null response only hides the loader and leaves every field as the layout
				// defines it; a non-null response is assumed to carry a non-null Item.
				if (response != null) {
					Log.d("getMyProfile", "success: yes:" + response.Item.DriverName);

					nameText.setText(response.Item.DriverName);
					phoneText.setText(response.Item.DriverPhoneNo);

					// SHOW / HIDE MYKAD/IC/ID
					if (response.Item.DriverMyKadNo != null) {
						myKadText.setText(response.Item.DriverMyKadNo);
						// setText based on country code
						if(response.Item.DriverCountryCode != null && response.Item.DriverCountryCode.equalsIgnoreCase("SG")) {
							myKadLabel.setText(StringRes.ID_LABEL_SG);
						}
						else {
							myKadLabel.setText(StringRes.ID_LABEL);
						}

						myKadLabel.setVisibility(View.VISIBLE);
						myKadText.setVisibility(View.VISIBLE);
					}
					else {
						myKadLabel.setVisibility(View.GONE);
						myKadText.setVisibility(View.GONE);
					}

					// SHOW / HIDE Email
					if (response.Item.DriverEmail != null) {
						emailText.setText(response.Item.DriverEmail);

						emailLabel.setVisibility(View.VISIBLE);
						emailText.setVisibility(View.VISIBLE);
					}
					else {
						emailLabel.setVisibility(View.GONE);
						emailText.setVisibility(View.GONE);
					}

					// SHOW / HIDE Bank Account
					if (response.Item.DriverBankAccount != null) {
						bankText.setText(response.Item.DriverBankAccount);

						bankLabel.setVisibility(View.VISIBLE);
						bankText.setVisibility(View.VISIBLE);
					}
					else {
						bankLabel.setVisibility(View.GONE);
						bankText.setVisibility(View.GONE);
					}

					// SHOW / HIDE PSV EXPIRY DATE
					if (response.Item.DriverPsvExpiryDate != null) {
						psvExpiryText.setText(response.Item.DriverPsvExpiryDate);

						psvLabel.setVisibility(View.VISIBLE);
						psvExpiryText.setVisibility(View.VISIBLE);
					}
					else {
						psvLabel.setVisibility(View.GONE);
						psvExpiryText.setVisibility(View.GONE);
					}

					// SHOW / HIDE VEHICLE REG NO
					if (response.Item.DriverVehicleRegNo != null) {
						vehicleRegText.setText(response.Item.DriverVehicleRegNo);

						vehicleRegLabel.setVisibility(View.VISIBLE);
						vehicleRegText.setVisibility(View.VISIBLE);
						// A non-null registration number shows the OKU icon as a right-side
						// compound drawable when IsOkuVehicle is true; passing 0 on every side
						// removes any drawable.
						if(response.Item.IsOkuVehicle)
							vehicleRegText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.OKU_ICON, 0);
						else
							vehicleRegText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					else {
						vehicleRegLabel.setVisibility(View.GONE);
						vehicleRegText.setVisibility(View.GONE);
						// The drawable is also cleared on the hidden path, so a hidden row never
						// keeps the icon.
						vehicleRegText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}

					// SHOW / HIDE ROADTAX
					if (response.Item.DriverVehicleRoadtaxExpiryDate != null) {
						roadtaxText.setText(response.Item.DriverVehicleRoadtaxExpiryDate);

						roadtaxLabel.setVisibility(View.VISIBLE);
						roadtaxText.setVisibility(View.VISIBLE);
					}
					else {
						roadtaxLabel.setVisibility(View.GONE);
						roadtaxText.setVisibility(View.GONE);
					}

					// SHOW / HIDE INSURANCE
					if (response.Item.DriverVehicleInsuranceExpiryDate != null) {
						insuranceText.setText(response.Item.DriverVehicleInsuranceExpiryDate);

						insuranceLabel.setVisibility(View.VISIBLE);
						insuranceText.setVisibility(View.VISIBLE);
					}
					else {
						insuranceLabel.setVisibility(View.GONE);
						insuranceText.setVisibility(View.GONE);
					}

					// set LABEL PSV
					String countryCode = response.Item.DriverCountryCode;
					if (countryCode != null) {
						if (countryCode.equalsIgnoreCase("SG")) {
							psvLabel.setText(StringRes.PSV_LABEL_SG);
						}
						else {
							psvLabel.setText(StringRes.PSV_LABEL);
						}
					}
					else {
						psvLabel.setText(StringRes.PSV_LABEL);
					}

					// driver license class
					if (response.Item.DriverLicenseClass != null) {
						licenseText.setText(response.Item.DriverLicenseClass);

						licenseLabel.setVisibility(View.VISIBLE);
						licenseText.setVisibility(View.VISIBLE);
					}
					else {
						licenseLabel.setVisibility(View.GONE);
						licenseText.setVisibility(View.GONE);
					}

					// driver vocational type
					if (response.Item.DriverVocationalType != null) {
						vocationalText.setText(response.Item.DriverVocationalType);

						vocationalLabel.setVisibility(View.VISIBLE);
						vocationalText.setVisibility(View.VISIBLE);
					}
					else {
						vocationalLabel.setVisibility(View.GONE);
						vocationalText.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void failure(RetrofitError e) {
				// On failure, the loader is only hidden: fields keep their layout content, and
				// there is no retry or message.
				if (!isFragmentReady()) return;
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * profileImage must already be bound by onViewCreated; like the initial load, this skips a
	 * null or invalid URL.
	 */
	public void reloadProfilePicture() {
		String profilePicUrl = SessionManager.getInstance(activity).getMemberInfo().getProfilePicture();
		if (profilePicUrl != null && URLUtil.isValidUrl(profilePicUrl)) {
			ImageLoader.load(this, profileImage, profilePicUrl);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The title is set on every resume, so it comes back when the user returns to this
		// fragment.
		setActionBarTitle(10);
	}

}
