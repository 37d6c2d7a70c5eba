/*
 * Runs a driver sign-up form whose visible fields depend on the chosen country and on a sign-up
 * type read from the fragment arguments. onViewCreated binds the views and starts eight list
 * requests that fill spinners. It also wires image slots, document pickers, date pickers and
 * delayed brand and model lookups, and last restores a draft kept as JSON in a file. A country
 * change runs resetFormVisibility and then updateCountryFields, which shows a cross-border
 * Singapore set, a plain Singapore set, or the set for any other country. submitSignUp builds a
 * SignUpRequest from every field, runs ordered checks that stop at the first failure, and posts
 * it, while onStop saves the same request as a draft unless a sign-up succeeded. The host
 * SignUpActivity passes picked photos and documents back through setSlotBitmaps and
 * setDocumentImage by request code, and ImageSlot maps a slot number to that slot's views and
 * photo adapter.
 */
package app.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.browser.customtabs.CustomTabsIntent;
import app.driver.ui.BankAdapter;
import app.driver.ui.DimenResources;
import app.driver.ui.FilterableStringAdapter;
import app.driver.ui.LayoutIds;
import app.driver.ui.PhotoAdapter;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.AppHelpers;
import app.util.ErrorLogger;
import app.util.FileUtils;
import app.util.PhoneTextWatcher;
import util.RangeInputFilter;
import app.util.ViewUtils;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.activity.SignUpActivity;
import com.garnelor.kumpooldriverapp.model.Bank;
import com.garnelor.kumpooldriverapp.model.BankListResponse;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.CountryListResponse;
import com.garnelor.kumpooldriverapp.model.RegionListResponse;
import com.garnelor.kumpooldriverapp.model.SgBankListResponse;
import com.garnelor.kumpooldriverapp.model.SgLicenseClassListResponse;
import com.garnelor.kumpooldriverapp.model.SignUpRequest;
import com.garnelor.kumpooldriverapp.model.VehicleBrandListResponse;
import com.garnelor.kumpooldriverapp.model.VehicleManufactYearListResponse;
import com.garnelor.kumpooldriverapp.model.VehicleModelListResponse;
import com.garnelor.kumpooldriverapp.model.VehicleType;
import com.garnelor.kumpooldriverapp.model.VehicleTypeListResponse;
import com.garnelor.kumpooldriverapp.model.VlTypeListResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpFragment extends Fragment {
    /**
     * One yyyy-MM-dd format shared by every instance and fixed to Locale.ENGLISH, so the digits
     * the date pickers write and isExpiredDate parses don't change with the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Cleared only after a successful sign-up. onStop saves the draft while this is true and wipes it
     * otherwise.
     */
    private boolean keepDraft = true;
    private Spinner countrySpinner;
    private EditText fullNameInput;
    private EditText emailInput;
    private EditText mobileInput;
    /**
     * The host, cast to SignUpActivity in onAttach and set back to null in onDetach; the picker,
     * dialog and progress calls all go through it.
     */
    private SignUpActivity activity;
    private View submitButton;
    private TextView countryCodeLabel;
    private TextView idLabel;
    private TextView regionLabel;
    private TextView titleLabel;
    private CheckBox termsCheckBox;
    private TextView icLabel;
    private EditText icNumberInput;
    private EditText bankAccountInput;
    private EditText vehicleIdInput;
    private TextView licenseClassLabel;
    private TextView vocationalLabel;
    private TextView bankLabel;
    private Spinner sgBankSpinner;
    private TextView bankSectionLabel;
    private Spinner bankSpinner;
    private AppCompatAutoCompleteTextView vehicleBrandInput;
    private AppCompatAutoCompleteTextView vehicleModelInput;
    private Spinner vocationalSpinner;
    private Spinner regionSpinner;
    /**
     * Each photo slot has an image view, a remove view, a label view bound by setupImageSlot and a
     * PhotoAdapter created in onViewCreated; ImageSlot maps the numbers 1 to 6 and 9 to these
     * fields.
     */
    private ImageView slot1Image;
    private TextView slot1Label;
    private ImageView slot1Remove;
    private PhotoAdapter slot1Adapter;
    private ImageView slot2Image;
    private TextView slot2Label;
    private ImageView slot2Remove;
    private PhotoAdapter slot2Adapter;
    private ImageView slot3Image;
    private TextView slot3Label;
    private ImageView slot3Remove;
    private PhotoAdapter slot3Adapter;
    private ImageView slot4Image;
    private TextView slot4Label;
    private ImageView slot4Remove;
    private PhotoAdapter slot4Adapter;
    private ImageView slot5Image;
    private TextView slot5Label;
    private ImageView slot5Remove;
    private PhotoAdapter slot5Adapter;
    /**
     * Date fields filled by the picker from createDateClickListener in the shared yyyy-MM-dd
     * format.
     */
    private EditText psvExpiryInput, carRegistrationInput;
    private Spinner vehicleTypeSpinner;
    private TextView vehicleTypeLabel;
    private View progressView;
    private TextView manufactYearLabel;
    private Spinner manufactYearSpinner;
    private View carGrantSection;
    private RecyclerView carGrantRecycler;
    private TextView carRegistrationLabel;
    private TextView chassisLabel;
    private TextView icNumberLabel;
    private TextView addressLabel;
    private EditText addressInput;
    private TextView demeritLabel;
    private EditText demeritInput;
    private TextView accidentsLabel;
    private EditText accidentsInput;
    private Spinner licenseClassSpinner;
    private TextView logcardLabel;
    private View logcardSection;
    private EditText chassisInput;
    private EditText insuranceCompanyInput;
    private TextView insuranceCompanyLabel;
    private EditText insuranceExpiryInput;
    private TextView insuranceExpiryLabel;
    private View psvSection;
    private RecyclerView psvRecycler;
    private TextView psvExpiryLabel;
    private TextView ownershipLabel;
    private View ownershipSection;
    private ImageView slot6Image;
    private TextView slot6Label;
    private ImageView slot6Remove;
    private PhotoAdapter slot6Adapter;
    private View icSection;
    private RecyclerView icRecycler;
    private View drivingLicenseSection;
    private RecyclerView drivingLicenseRecycler;
    private View insuranceSection;
    private RecyclerView insuranceRecycler;
    private String savedSignUpData = "";
    /**
     * Values restored from the draft or set by UI events. The spinner loaders read them to
     * preselect an entry when their lists arrive, and buildSignUpRequest sends countryValue,
     * logcardValue and ownershipValue as they are, the last two holding document data from
     * setDocumentImage.
     */
    private String countryValue = "", regionValue = "", vehicleTypesValue = "",
            bankCodeValue = "", manufactYearValue = "", licenseClassValue = "",
            vocationalTypeValue = "", logcardValue = "",
            ownershipValue = "", bankNameValue = "";
    private TextView slot9Label;
    private ImageView slot9Remove;
    private ImageView slot9Image;
    private PhotoAdapter slot9Adapter;
    private View taxiOperatorSection;
    private RecyclerView taxiOperatorRecycler;
    /**
     * Main-looper handler that runs brand and model lookups after a pause in typing; created in
     * onViewCreated.
     */
    private Handler searchHandler;
    /**
     * Suggestion adapters for the brand and model inputs; the lookup callbacks replace their
     * items.
     */
    private FilterableStringAdapter brandAdapter;
    private FilterableStringAdapter modelAdapter;
    /**
     * Brand taken from the last suggestion click; the next click compares against it to decide
     * whether the model text must be cleared.
     */
    private String previousBrandValue = "";
    /**
     * One calendar shared by all three date fields. Each pick overwrites it, so a field without a
     * parsable date opens the picker at the last date picked in any field, or at the time the
     * fragment was created if none was picked.
     */
    final Calendar calendar = Calendar.getInstance();
    private TextView termsLink;
    /**
     * Counts list replies, successes and failures alike, for hideProgressIfDone; only that method
     * changes it, and only by adding one.
     */
    private int listReplyCount = 0;
    private int signUpType = 0; // 1: cross-border taxi sign-up
    /**
     * Vehicle type sent for sign-up type 1, where updateCountryFields hides the vehicle type
     * spinner.
     */
    private String taxiVehicleType = "Taxi";

    /**
     * Refills the form from the draft in signup_data.txt. Spinner-backed fields are not selected
     * here: only their value fields change, and each list loader picks the matching entry from
     * them when its reply is handled.
     */
    private void restoreSavedData() {
        String savedData = FileUtils.readFile(activity, "signup_data.txt");
        try {
            // The draft is written by onStop. Each key is read with get, which throws JSONException
            // when the key is missing. The catch then stops the restore at that key, so earlier
            // fields stay filled and later ones stay untouched. Content that does not parse as a
            // JSON object restores nothing.
            JSONObject obj = new JSONObject(savedData);

            fullNameInput.setText(obj.get("FullName").toString());
            // The mobile field is emptied first; the saved number goes back in only if every key
            // before Mobile was read, since Mobile is among the last keys taken.
            mobileInput.setText("");
            emailInput.setText(obj.get("Email").toString());
            icNumberInput.setText(obj.get("ICNumber").toString());
            bankAccountInput.setText(obj.get("BankAccountNumber").toString());
            vehicleIdInput.setText(obj.get("VehicleID").toString());
            // Bank code, country, region, vehicle type, year, license class, vocational type,
            // document data and bank name go into value fields that the spinner loaders and
            // buildSignUpRequest read, not straight into views.
            bankCodeValue = obj.get("BankCode").toString();
            countryValue = obj.get("Country").toString();
            regionValue = obj.get("Region").toString();
            vehicleTypesValue = obj.get("VehicleTypes").toString();
            // The brand and model watchers from onViewCreated are already attached, so setting
            // this text also queues a delayed suggestion lookup for the restored brand and model.
            vehicleBrandInput.setText(obj.get("VehicleBrand").toString());
            vehicleModelInput.setText(obj.get("VehicleModel").toString());
            insuranceCompanyInput.setText(obj.get("CarInsuranceCompany").toString());
            insuranceExpiryInput.setText(obj.get("CarInsuranceExpiryDate").toString());
            manufactYearValue = obj.get("CarManufacturedYear").toString();
            carRegistrationInput.setText(obj.get("CarRegistrationDate").toString());
            chassisInput.setText(obj.get("ChassisNumber").toString());
            psvExpiryInput.setText(obj.get("PSVExpiryDate").toString());
            addressInput.setText(obj.get("Address").toString());
            demeritInput.setText(obj.get("DemeritPoints").toString());
            accidentsInput.setText(obj.get("Accidents").toString());
            licenseClassValue = obj.get("LicenseClass").toString();
            vocationalTypeValue = obj.get("VocationalType").toString();
            logcardValue = obj.get("VehicleLogcard").toString();
            ownershipValue = obj.get("VehicleOwnership").toString();
            bankNameValue = obj.get("BankName").toString();

            // The code label comes back from the draft, but updateCountryFields writes it again
            // each time it runs.
            countryCodeLabel.setText(obj.get("CountryCode").toString());
            String savedMobile = obj.get("Mobile").toString();
            // The stored digits pass through AppHelpers.normalizePhone; the PhoneTextWatcher added
            // in onViewCreated is already attached and sees this text.
            mobileInput.setText(AppHelpers.normalizePhone(savedMobile));

        } catch (JSONException e) {
        }
    }

    /**
     * Fills the bank spinner shown in the non-Singapore layout. A blank Bank is put first so index
     * 0 means no choice, and a saved bankCodeValue is matched against each bank's ID, keeping 0
     * when nothing matches.
     */
    private void loadBanks() {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getKdbsApi(activity).getBankList(new Callback<BankListResponse>() {
            @Override
            public void success(BankListResponse bankListResponse, Response response) {
                // Each reply checks isFragmentReady first, so a reply that lands after the view is
                // gone neither counts toward the progress tally nor touches views.
                if (!isFragmentReady()) return;
                // Counted before the body, so the progress view can still hide on the eighth reply
                // even when this one carries no list.
                hideProgressIfDone();
                if (bankListResponse != null && bankListResponse.List != null) {
                    Bank defaultBank = new Bank("", "");
                    // Inserted into the response list itself, which moves every server entry up by
                    // one position.
                    bankListResponse.List.add(0, defaultBank);
                    ArrayAdapter<Bank> bankSpinnerAdapter = new BankAdapter(activity, LayoutIds.spinnerItem, bankListResponse.List);
                    bankSpinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);

                    bankSpinner.setAdapter(bankSpinnerAdapter);

                    if (bankCodeValue != null && !bankCodeValue.isEmpty()) {
                        int i = 0;
                        int pos = 0;
                        for (Bank b : bankListResponse.List) {
                            // Compared exactly with the bank ID. Example: a saved code that
                            // matches the third bank from the server gives pos 3, because the
                            // blank at 0 is counted too.
                            if (bankCodeValue.equals(b.getBankID())) {
                                pos = i;
                                break;
                            }
                            i++;
                        }
                        // A saved code that matches nothing selects the blank at 0.
                        bankSpinner.setSelection(pos);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure still counts as a reply so the progress view can hide.
                if (!isFragmentReady()) return;
                hideProgressIfDone();
            }

        });
    }

    /**
     * Fills the Singapore bank name spinner with plain names, blank first, and preselects
     * bankNameValue by name.
     */
    private void loadSgBanks() {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getKdbsApi(activity).getSgBankList(new Callback<SgBankListResponse>() {
            @Override
            public void success(SgBankListResponse bankListResponse, Response response) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
                if (bankListResponse != null && bankListResponse.List != null) {
                    bankListResponse.List.add(0, "");
                    ArrayAdapter<String> bankSpinnerAdapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem, bankListResponse.List);
                    bankSpinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);

                    sgBankSpinner.setAdapter(bankSpinnerAdapter);

                    if (bankNameValue != null && !bankNameValue.isEmpty()) {
                        int i = 0;
                        int pos = 0;
                        for (String b : bankListResponse.List) {
                            // Matched by name ignoring case, where loadBanks matches the ID
                            // exactly.
                            if (bankNameValue.equalsIgnoreCase(b)) {
                                pos = i;
                                break;
                            }
                            i++;
                        }
                        sgBankSpinner.setSelection(pos);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
            }

        });
    }

    /**
     * Fills the country spinner and chooses its first selection. A saved country selects its match
     * ignoring case, or the first country when nothing matches, because no blank entry is added
     * here; without a saved country the network country decides.
     */
    private void loadCountries(final View view) {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getKdbsApi(activity).getCountryList(new Callback<CountryListResponse>() {
            @Override
            public void success(CountryListResponse listResponse, Response response) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
                if (listResponse != null && listResponse.List != null) {

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem, listResponse.List);
                    spinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
                    countrySpinner.setAdapter(spinnerAdapter);
                    if (countryValue != null && !countryValue.isEmpty()) {
                        int i = 0;
                        int pos = 0;
                        for (String s : listResponse.List) {
                            if (countryValue.equalsIgnoreCase(s)) {
                                pos = i;
                                break;
                            }
                            i++;
                        }
                        // When the spinner reports this selection, its listener from onViewCreated
                        // sets countryValue from the item text and reruns updateCountryFields.
                        countrySpinner.setSelection(pos);
                    } else {
                        // no saved country: preselect from the network's country
                        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        // getNetworkCountryIso gives the ISO code of the current network's
                        // country; SG picks Singapore and any other result picks Malaysia.
                        String countryCode = tm.getNetworkCountryIso();
                        if (countryCode.equalsIgnoreCase("SG")) {
                            countryCodeLabel.setText("+65");
                            // getPosition looks up the entry by its exact text, so the server list
                            // must hold this spelling for the position to be found.
                            int pos = spinnerAdapter.getPosition("Singapore");
                            countrySpinner.setSelection(pos);
                            countryValue = "Singapore";
                        } else {
                            countryCodeLabel.setText("+60");
                            int pos = spinnerAdapter.getPosition("Malaysia");
                            countrySpinner.setSelection(pos);
                            countryValue = "Malaysia";
                        }

                        // Called directly as well as through the spinner listener, so the layout
                        // and code label already match the chosen default when this reply is
                        // handled.
                        updateCountryFields(countryValue);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
            }

        });
    }

    /**
     * Fills the license class spinner, blank first, and preselects licenseClassValue ignoring
     * case; only the plain Singapore branch of updateCountryFields shows this spinner.
     */
    private void loadLicenseClasses(final View view) {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getKdbsApi(activity).getLicenseClassList(new Callback<SgLicenseClassListResponse>() {
            @Override
            public void success(SgLicenseClassListResponse listResponse, Response response) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
                if (listResponse != null && listResponse.List != null) {
                    listResponse.List.add(0, "");
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem, listResponse.List);
                    spinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
                    licenseClassSpinner.setAdapter(spinnerAdapter);
                    if (licenseClassValue != null && !licenseClassValue.isEmpty()) {
                        int i = 0;
                        int pos = 0;
                        for (String s : listResponse.List) {
                            if (licenseClassValue.equalsIgnoreCase(s)) {
                                pos = i;
                                break;
                            }
                            i++;
                        }
                        licenseClassSpinner.setSelection(pos);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
            }

        });
    }

    /**
     * Fills the manufacture year spinner from the fleet service. Unlike the other loaders it acts
     * only on a return code of 200 and adds the years one by one to an empty adapter.
     */
    private void loadManufactYears() {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getFleetApi(activity).getManufactYearList(new Callback<VehicleManufactYearListResponse>() {
            @Override
            public void success(VehicleManufactYearListResponse manufactYearListResponse, Response response) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
                if (manufactYearListResponse.getReturnCode() == 200) {
                    ArrayAdapter<String> manufactYearSpinnerAdapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem);
                    manufactYearSpinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);

                    int selIndex = 0;
                    int i = 0;
                    if (manufactYearListResponse.List != null) {
                        // The blank goes in before the loop, so i counts it and stays equal to the
                        // adapter position. Example: a saved year equal to the second server entry
                        // gives selIndex 2.
                        manufactYearListResponse.List.add(0, "");
                        for (String year : manufactYearListResponse.List) {
                            manufactYearSpinnerAdapter.add(year);
                            // There is no break, so if the list holds the same year twice the last
                            // match wins.
                            if (manufactYearValue != null && !manufactYearValue.isEmpty() && manufactYearValue.equals(year)) {
                                selIndex = i;
                            }
                            i++;
                        }
                    }
                    // With a null list the adapter stays empty and selIndex 0 is still applied.
                    manufactYearSpinner.setAdapter(manufactYearSpinnerAdapter);
                    manufactYearSpinner.setSelection(selIndex);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
            }

        });
    }

    /**
     * Fills the region spinner, blank first, and preselects regionValue ignoring case; regions
     * appear only in the non-Singapore layout.
     */
    private void loadRegions() {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getKdbsApi(activity).getRegionList(new Callback<RegionListResponse>() {
            @Override
            public void success(RegionListResponse listResponse, Response response) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
                if (listResponse != null && listResponse.List != null) {
                    listResponse.List.add(0, "");
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem, listResponse.List);
                    spinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
                    regionSpinner.setAdapter(spinnerAdapter);
                    if (regionValue != null && !regionValue.isEmpty()) {
                        int i = 0;
                        int pos = 0;
                        for (String s : listResponse.List) {
                            if (regionValue.equalsIgnoreCase(s)) {
                                pos = i;
                                break;
                            }
                            i++;
                        }
                        regionSpinner.setSelection(pos);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
            }

        });
    }

    /**
     * Asks the fleet service for brands matching the typed text and puts them into brandAdapter.
     * Failures and null replies keep the old suggestions, and these replies are not counted toward
     * the progress tally.
     */
    private void loadVehicleBrands(String query) {
        WebServiceUtils.getFleetApi(activity).getVehicleBrandList(26, query, new Callback<VehicleBrandListResponse>() {
            @Override
            public void success(VehicleBrandListResponse vehicleBrandListResponse, Response response) {
                if (!isFragmentReady() || vehicleBrandListResponse == null)
                    return;
                // notifyDataSetChanged follows setItems so the dropdown redraws with the new
                // entries.
                brandAdapter.setItems(vehicleBrandListResponse.List);
                brandAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
            }

        });
    }

    /**
     * Works like loadVehicleBrands, but for models of the given brand filtered by the typed model
     * text, and feeds modelAdapter.
     */
    private void loadVehicleModels(String brand, String query) {
        WebServiceUtils.getFleetApi(activity).getVehicleModelList(26, brand, query, new Callback<VehicleModelListResponse>() {
            @Override
            public void success(VehicleModelListResponse vehicleListResponse, Response response) {
                if (!isFragmentReady() || vehicleListResponse == null) return;
                modelAdapter.setItems(vehicleListResponse.List);
                modelAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
            }

        });
    }

    /**
     * Builds its own list: a blank, then each type name. i starts at 1 because of the blank, so
     * pos matches adapter positions, and a saved type matched ignoring case selects it, the last
     * match winning. Example: types Car then Taxi with a saved value of taxi give the list blank,
     * Car, Taxi and pos 2.
     */
    private void loadVehicleTypes() {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getFleetApi(activity).getVehicleTypeList(26, new Callback<VehicleTypeListResponse>() {
            @Override
            public void success(VehicleTypeListResponse vehicleTypeListResponse, Response response) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
                if (vehicleTypeListResponse != null && vehicleTypeListResponse.List != null) {
                    List<String> list = new ArrayList<>();
                    int pos = 0;
                    int i = 1;
                    list.add("");
                    for (VehicleType vt : vehicleTypeListResponse.List) {
                        list.add(vt.getTypeName());
                        if (vehicleTypesValue != null && !vehicleTypesValue.isEmpty() && vt.getTypeName().equalsIgnoreCase(vehicleTypesValue)) {
                            pos = i;
                        }
                        i++;
                    }

                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem, list);
                    spinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
                    vehicleTypeSpinner.setAdapter(spinnerAdapter);
                    vehicleTypeSpinner.setSelection(pos);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
            }

        });
    }

    /**
     * Fills the vocational type spinner, blank first, and preselects vocationalTypeValue ignoring
     * case; only the plain Singapore layout shows it.
     */
    private void loadVocationalTypes(final View view) {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getKdbsApi(activity).getVocationalTypeList(new Callback<VlTypeListResponse>() {
            @Override
            public void success(VlTypeListResponse listResponse, Response response) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
                if (listResponse != null && listResponse.List != null) {
                    listResponse.List.add(0, "");
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItem, listResponse.List);
                    spinnerAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
                    vocationalSpinner.setAdapter(spinnerAdapter);
                    if (vocationalTypeValue != null && !vocationalTypeValue.isEmpty()) {
                        int i = 0;
                        int pos = 0;
                        for (String s : listResponse.List) {
                            if (vocationalTypeValue.equalsIgnoreCase(s)) {
                                pos = i;
                                break;
                            }
                            i++;
                        }
                        vocationalSpinner.setSelection(pos);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                hideProgressIfDone();
            }

        });
    }

    /**
     * Flips a slot between normal and selection mode. Selection mode shows the image view, which
     * deletes the selected photos on click, and the remove view, which leaves the mode, and hides
     * the label; leaving reverses that. Returns true only when it left selection mode, and a slot
     * number without views returns false.
     */
    private boolean toggleSlotView(int slot) {
        ImageSlot targetSlot = new ImageSlot(slot).bindViews();
        View imageView = targetSlot.getImageView();
        View deleteButton = targetSlot.getRemoveView();
        View addButton = targetSlot.getLabelView();
        PhotoAdapter photoAdapter = targetSlot.getAdapter();

        if (imageView != null) {
            boolean isImageVisible = isSlotVisible(slot);

            if (isImageVisible) {
                imageView.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                addButton.setVisibility(View.VISIBLE);
                // Keeps the adapter's selection mode in step with the slot's views.
                photoAdapter.setSelectionMode(false);
                return true;
            } else {
                imageView.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.INVISIBLE);
                photoAdapter.setSelectionMode(true);
            }
        }
        return false;
    }

    /**
     * Passes the pick to the activity with the request code; setDocumentImage handles 354 as the
     * logcard and 355 as the ownership document.
     */
    private void openDocumentPicker(final Activity activity, int requestcode) {
        ((SignUpActivity) activity).launchPdfPicker(requestcode);
    }

    // the progress view hides once all eight list requests have answered
    private void hideProgressIfDone() {
        // Pre-increment, so the eighth reply makes the count 8 and hides the view, while every
        // earlier reply keeps it visible. Example: after seven replies the view still shows, and
        // the eighth hides it.
        if (8 == ++listReplyCount) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves selection mode only when the slot is in it; otherwise it does nothing and returns
     * false, so handleBackPress moves on to the next slot.
     */
    private boolean maybeToggleSlotView(int slot) {
        if (isSlotVisible(slot)) {
            return toggleSlotView(slot);
        }
        return false;
    }

    /**
     * Builds a click listener that opens a date picker for the given field and writes the
     * confirmed date back in yyyy-MM-dd.
     */
    private View.OnClickListener createDateClickListener(final EditText dateInput) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int month, int day) {
                        // DatePicker months start at 0 like Calendar.MONTH, so the values go into
                        // the calendar unchanged.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // The shared calendar keeps this pick, which becomes the starting date for
                        // the next field opened without a parsable date.
                        dateInput.setText(dateFormat.format(calendar.getTime()));
                    }
                };
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                String selectedDate = dateInput.getText().toString();
                // A field that already holds a parsable date opens the picker at that date;
                // unparsable text is ignored and the calendar's values are used.
                if (selectedDate != null && !selectedDate.isEmpty()) {
                    try {
                        Date d = dateFormat.parse(selectedDate);
                        Calendar c = Calendar.getInstance();
                        c.setTime(d);
                        year = c.get(Calendar.YEAR);
                        month = c.get(Calendar.MONTH);
                        day = c.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                    }
                }
                // The listener writes to the field only when the user confirms a date in this
                // dialog.
                new DatePickerDialog(getActivity(), listener, year, month, day).show();
            }
        };
    }

    /**
     * Collects every field whether or not the current layout shows it, so hidden fields still go
     * out with their last values. onStop calls this too, for the draft.
     */
    private SignUpRequest buildSignUpRequest() {
        // Gives back a blank request once isFragmentReady is false, so no view is read after the
        // view is gone.
        if (!isFragmentReady()) return new SignUpRequest();

        String fullname = fullNameInput.getText().toString().trim();
        String cc = countryCodeLabel.getText().toString();
        String phone = AppHelpers.getPhoneDigits(mobileInput);
        // Example: label +60 and digits 123456789 give +60 123456789 with one space between.
        String mobilephone = cc + " " + phone;


        String email = emailInput.getText().toString();
        String ic = icNumberInput.getText().toString().trim();
        String vehicleId = vehicleIdInput.getText().toString().trim();
        String vehbrand = vehicleBrandInput.getText().toString().trim();
        String vehmodel = vehicleModelInput.getText().toString().trim();
        String bankAccount = bankAccountInput.getText().toString().trim();
        // Type 1 always sends taxiVehicleType; other types send the spinner's text, or an empty
        // string when the spinner has no selection.
        String vehicletypes = signUpType == 1 ? taxiVehicleType : (vehicleTypeSpinner.getSelectedItem() != null ? vehicleTypeSpinner.getSelectedItem().toString() : "");
        // getSelectedItem returns the Bank object here, so the code sent is that object's toString
        // text.
        String bankcode = bankSpinner.getSelectedItem() != null ? bankSpinner.getSelectedItem().toString() : "";
        // Each slot adapter gives its photos as Base64 strings: slot 1 IC, 2 driving license, 3
        // bank, 4 PSV and 5 insurance cover note.
        List<String> icImages = slot1Adapter.getBase64Photos();
        List<String> drivingImages = slot2Adapter.getBase64Photos();
        List<String> bankImages = slot3Adapter.getBase64Photos();
        String region = regionSpinner.getSelectedItem() != null ? regionSpinner.getSelectedItem().toString().trim() : "";
        List<String> psvImages = slot4Adapter.getBase64Photos();
        String psvDate = psvExpiryInput.getText().toString();
        String carRegDate = carRegistrationInput.getText().toString();
        String carYear = manufactYearSpinner.getSelectedItem() != null ? manufactYearSpinner.getSelectedItem().toString() : "";
        String chassis = chassisInput.getText().toString();
        String cinsComp = insuranceCompanyInput.getText().toString();
        String cinsExpDate = insuranceExpiryInput.getText().toString();

        List<String> vehDocImages = slot5Adapter.getBase64Photos();
        List<String> jpjDoc = slot6Adapter.getBase64Photos();
        // Only the first photo of slot 6 and of slot 9 is sent, as one string; a null list sends
        // an empty string.
        String jpjDocBase64 = jpjDoc != null ? jpjDoc.get(0) : "";
        List<String> taxiOperatorDoc = slot9Adapter.getBase64Photos();
        String taxiOperatorDocBase64 = taxiOperatorDoc != null ? taxiOperatorDoc.get(0) : "";
        // Country comes from countryValue, which the spinner listener and loadCountries keep
        // current, not from reading the spinner here.
        String country = countryValue;
        String demerit = demeritInput.getText().toString();
        String address = addressInput.getText().toString();
        String accidents = accidentsInput.getText().toString();
        String licenseType = licenseClassSpinner.getSelectedItem() != null ? licenseClassSpinner.getSelectedItem().toString() : "";
        String vocationalType = vocationalSpinner.getSelectedItem() != null ? vocationalSpinner.getSelectedItem().toString() : "";
        // Document fields carry the data set by setDocumentImage, or an empty string after
        // clearDocumentImage.
        String logcard = logcardValue;
        String ownership = ownershipValue;
        String bankName = sgBankSpinner.getSelectedItem() != null ? sgBankSpinner.getSelectedItem().toString().trim() : "";
        // Arguments are positional and many are plain strings, so two swapped values would still
        // compile; keep this order matched to the SignUpRequest constructor.
        SignUpRequest request = new SignUpRequest(fullname, mobilephone, email,
                vehicletypes, region,
                ic, icImages,
                drivingImages, bankcode,
                bankAccount, bankImages, vehicleId, vehbrand,
                vehmodel, psvImages,
                psvDate, carRegDate,
                carYear, chassis,
                cinsComp, cinsExpDate,
                vehDocImages, jpjDocBase64,
                logcard, ownership,
                country, demerit,
                address, accidents,
                licenseType, vocationalType, bankName, taxiOperatorDocBase64, signUpType);
        return request;
    }

    /**
     * Binds one photo slot inside its section. It assigns the slot's image, remove and label
     * fields from the slot view, sets the heading, gives the list a horizontal layout with the
     * adapter and wires the three buttons. The slot number must be 1 to 6 or 9, because ImageSlot
     * below reads the fields this branch assigns.
     */
    private void setupImageSlot(View sectionView, int slotId, int recyclerId,
                                PhotoAdapter adapter, final int slot) {
        View slotView = sectionView.findViewById(slotId);

        if (slot == 1) {
            //SLOT 1: IC
            slot1Image = slotView.findViewById(ViewIds.slotImage);
            slot1Remove = slotView.findViewById(ViewIds.removeButton);
            slot1Label = slotView.findViewById(ViewIds.slotLabel);
            TextView slotHeading = slotView.findViewById(ViewIds.slotHeading);
            slotHeading.setText(StringRes.icPhotoTitle);
        } else if (slot == 2) {
            //SLOT 2: DRIVING LICENSE
            slot2Image = slotView.findViewById(ViewIds.slotImage);
            slot2Remove = slotView.findViewById(ViewIds.removeButton);
            slot2Label = slotView.findViewById(ViewIds.slotLabel);
            TextView slotHeading = slotView.findViewById(ViewIds.slotHeading);
            slotHeading.setText(StringRes.drivingLicensePhotoTitle);
        } else if (slot == 3) {
            //SLOT 3: BANK DETAILS
            slot3Image = slotView.findViewById(ViewIds.slotImage);
            slot3Remove = slotView.findViewById(ViewIds.removeButton);
            slot3Label = slotView.findViewById(ViewIds.slotLabel);
            TextView slotHeading = slotView.findViewById(ViewIds.slotHeading);
            slotHeading.setText(StringRes.bankPhotoTitle);
        } else if (slot == 4) {
            //SLOT 4: PSV
            slot4Image = slotView.findViewById(ViewIds.slotImage);
            slot4Remove = slotView.findViewById(ViewIds.removeButton);
            slot4Label = slotView.findViewById(ViewIds.slotLabel);
            TextView slotHeading = slotView.findViewById(ViewIds.slotHeading);
            slotHeading.setText(StringRes.psvPhotoTitle);

        } else if (slot == 5) {
            //SLOT 5: CAR INSURANCE COVER NOTE
            slot5Image = slotView.findViewById(ViewIds.slotImage);
            slot5Remove = slotView.findViewById(ViewIds.removeButton);
            slot5Label = slotView.findViewById(ViewIds.slotLabel);
            TextView slotHeading = slotView.findViewById(ViewIds.slotHeading);
            slotHeading.setText(StringRes.insurancePhotoTitle);

        } else if (slot == 6) {
            //SLOT 6: JPJ Car Grant
            slot6Image = slotView.findViewById(ViewIds.slotImage);
            slot6Remove = slotView.findViewById(ViewIds.removeButton);
            slot6Label = slotView.findViewById(ViewIds.slotLabel);
            TextView slotHeading = slotView.findViewById(ViewIds.slotHeading);
            slotHeading.setText(StringRes.carGrantPhotoTitle);
        } else if (slot == 9) {
            //SLOT 9: Taxi Operator Card
            slot9Image = slotView.findViewById(ViewIds.slotImage);
            slot9Remove = slotView.findViewById(ViewIds.removeButton);
            slot9Label = slotView.findViewById(ViewIds.slotLabel);
            TextView slotHeading = slotView.findViewById(ViewIds.slotHeading);
            slotHeading.setText(StringRes.taxiOperatorPhotoTitle);
        }

        RecyclerView recyclerView = sectionView.findViewById(recyclerId);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        // Reads back the fields just assigned in the branch above, so it must come after that
        // branch.
        ImageSlot targetSlot = new ImageSlot(slot).bindViews();
        View imageView = targetSlot.getImageView();
        View deleteButton = targetSlot.getRemoveView();

        View addButton = targetSlot.getLabelView();
        // Every slot starts in normal mode with label, image and remove views hidden;
        // setSlotBitmaps shows the label once photos arrive.
        addButton.setVisibility(View.INVISIBLE);

        recyclerView.setAdapter(adapter);

        // In this layout the image view is the delete action: a click removes the photos selected
        // in the adapter.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedPhotos(slot);
            }
        });
        imageView.setVisibility(View.INVISIBLE);
        // The remove view leaves selection mode and does nothing outside it.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeToggleSlotView(slot);
            }
        });
        deleteButton.setVisibility(View.INVISIBLE);
        // The label calls toggleSlotView, which enters selection mode from normal mode.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlotView(slot);
            }
        });
    }

    /**
     * An unparsable date counts as not expired; only a parsed date that AppHelpers.isPast reports
     * as past is expired.
     */
    private boolean isExpiredDate(String dateStr) {
        Date d = null;
        try {
            d = dateFormat.parse(dateStr);
        } catch (ParseException e) {
        }
        return d != null && AppHelpers.isPast(d);
    }

    /**
     * The sign-up type goes into the arguments under "tnc". onCreate reads it back, defaulting to 0 when
     * it is missing.
     */
    public static SignUpFragment newInstance(int type) {
        final SignUpFragment fragment = new SignUpFragment();

        Bundle args = new Bundle();
        args.putInt("tnc", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the country-specific layout. resetFormVisibility hides every optional part first,
     * then one of three branches shows its set: type 1 with Singapore, plain Singapore, or every
     * other country including an empty value. Type 1 also hides the vehicle type spinner, as
     * buildSignUpRequest sends taxiVehicleType for that type.
     */
    private void updateCountryFields(String country) {
        resetFormVisibility();
        if (signUpType == 1) {
            vehicleTypeSpinner.setVisibility(View.GONE);
            vehicleTypeLabel.setVisibility(View.GONE);
        }
        // Cross-border Singapore shows only the taxi operator card section beyond the common
        // fields. The IC, license, PSV and insurance sections stay hidden, matching the checks
        // that submitSignUp skips.
        if (signUpType == 1 && country != null && country.equalsIgnoreCase("Singapore")) {
            // The cross-border branch sets only the code label and shows the taxi operator slot,
            // slot 9.
            countryCodeLabel.setText("+65");
            taxiOperatorSection.setVisibility(View.VISIBLE);
            taxiOperatorRecycler.setVisibility(View.VISIBLE);
        } else if (country != null && country.equalsIgnoreCase("Singapore")) {
            // Singapore set: IC, address, demerit, accidents, license class, vocational type,
            // logcard, ownership, bank name, driving license, PSV and insurance parts.
            countryCodeLabel.setText("+65");
            idLabel.setText(StringRes.idTitleSg);
            icNumberLabel.setText(StringRes.icNumberLabelSg);
            icSection.setVisibility(View.VISIBLE);
            icNumberInput.setVisibility(View.VISIBLE);
            icLabel.setVisibility(View.VISIBLE);
            icRecycler.setVisibility(View.VISIBLE);
            addressLabel.setVisibility(View.VISIBLE);
            addressInput.setVisibility(View.VISIBLE);
            demeritLabel.setVisibility(View.VISIBLE);
            demeritInput.setVisibility(View.VISIBLE);
            accidentsLabel.setVisibility(View.VISIBLE);
            accidentsInput.setVisibility(View.VISIBLE);
            licenseClassLabel.setVisibility(View.VISIBLE);
            licenseClassSpinner.setVisibility(View.VISIBLE);
            vocationalLabel.setVisibility(View.VISIBLE);
            vocationalSpinner.setVisibility(View.VISIBLE);
            logcardLabel.setVisibility(View.VISIBLE);
            logcardSection.setVisibility(View.VISIBLE);
            ownershipLabel.setVisibility(View.VISIBLE);
            ownershipSection.setVisibility(View.VISIBLE);
            bankLabel.setVisibility(View.VISIBLE);
            sgBankSpinner.setVisibility(View.VISIBLE);
            drivingLicenseSection.setVisibility(View.VISIBLE);
            drivingLicenseRecycler.setVisibility(View.VISIBLE);
            psvSection.setVisibility(View.VISIBLE);
            psvRecycler.setVisibility(View.VISIBLE);
            psvExpiryLabel.setVisibility(View.VISIBLE);
            psvExpiryInput.setVisibility(View.VISIBLE);
            insuranceCompanyLabel.setVisibility(View.VISIBLE);
            insuranceCompanyInput.setVisibility(View.VISIBLE);
            insuranceExpiryLabel.setVisibility(View.VISIBLE);
            insuranceExpiryInput.setVisibility(View.VISIBLE);
            // The IC field takes text with capitalised words here and numbers only in the other
            // branch.
            icNumberInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            // The PSV heading and expiry label get Singapore wording here; the other branch puts
            // the default wording back.
            TextView vehicleSlotHeading = psvSection.findViewById(ViewIds.slotHeading);
            vehicleSlotHeading.setText(StringRes.psvPhotoTitleSg);
            psvExpiryLabel.setVisibility(View.VISIBLE);
            psvExpiryInput.setVisibility(View.VISIBLE);
            psvExpiryLabel.setText(StringRes.psvExpiryLabelSg);
            insuranceSection.setVisibility(View.VISIBLE);
            insuranceRecycler.setVisibility(View.VISIBLE);
        } else {
            // Any country other than Singapore, including the empty countryValue before a
            // selection: region, car registration, manufacture year, chassis, car grant and bank
            // code parts, plus the IC, driving license, PSV and insurance parts.
            countryCodeLabel.setText("+60");
            idLabel.setText(StringRes.idTitleMy);
            icNumberLabel.setText(StringRes.icNumberLabelMy);
            icSection.setVisibility(View.VISIBLE);
            icNumberInput.setVisibility(View.VISIBLE);
            icLabel.setVisibility(View.VISIBLE);
            icRecycler.setVisibility(View.VISIBLE);
            regionLabel.setVisibility(View.VISIBLE);
            regionSpinner.setVisibility(View.VISIBLE);
            carRegistrationLabel.setVisibility(View.VISIBLE);
            carRegistrationInput.setVisibility(View.VISIBLE);
            manufactYearLabel.setVisibility(View.VISIBLE);
            manufactYearSpinner.setVisibility(View.VISIBLE);
            chassisLabel.setVisibility(View.VISIBLE);
            chassisInput.setVisibility(View.VISIBLE);
            carGrantSection.setVisibility(View.VISIBLE);
            carGrantRecycler.setVisibility(View.VISIBLE);
            bankSectionLabel.setVisibility(View.VISIBLE);
            bankSpinner.setVisibility(View.VISIBLE);
            drivingLicenseSection.setVisibility(View.VISIBLE);
            drivingLicenseRecycler.setVisibility(View.VISIBLE);
            psvSection.setVisibility(View.VISIBLE);
            psvRecycler.setVisibility(View.VISIBLE);
            psvExpiryLabel.setVisibility(View.VISIBLE);
            psvExpiryInput.setVisibility(View.VISIBLE);
            insuranceCompanyLabel.setVisibility(View.VISIBLE);
            insuranceCompanyInput.setVisibility(View.VISIBLE);
            insuranceExpiryLabel.setVisibility(View.VISIBLE);
            insuranceExpiryInput.setVisibility(View.VISIBLE);
            icNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            TextView vehicleSlotHeading = psvSection.findViewById(ViewIds.slotHeading);
            vehicleSlotHeading.setText(StringRes.psvPhotoTitle);
            psvExpiryLabel.setVisibility(View.VISIBLE);
            psvExpiryInput.setVisibility(View.VISIBLE);
            psvExpiryLabel.setText(StringRes.psvExpiryLabelMy);
            insuranceSection.setVisibility(View.VISIBLE);
            insuranceRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deletes the photos selected in the slot's adapter. On success the slot leaves selection mode
     * and the label shows, unless the adapter then holds exactly one item; with nothing deleted a
     * toast asks for a selection and the mode stays.
     */
    private void deleteSelectedPhotos(final int slot) {
        ImageSlot targetSlot = new ImageSlot(slot).bindViews();
        View imageView = targetSlot.getImageView();
        View deleteButton = targetSlot.getRemoveView();
        View addButton = targetSlot.getLabelView();
        PhotoAdapter photoAdapter = targetSlot.getAdapter();

        if (photoAdapter != null) {
            boolean deleteSucess = photoAdapter.deleteSelected();
            if (deleteSucess) {
                imageView.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                if (photoAdapter.getItemCount() == 1) {
                    addButton.setVisibility(View.INVISIBLE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(activity, "Please select photo(s)", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure with a toast, mostly
     * focusing the field concerned. Most checks apply only to type 0, or type 1 with Malaysia;
     * type 1 with Singapore skips them and needs the taxi operator card instead. Name, email
     * format, mobile number, vehicle type, brand, model and vehicle ID apply to every type, and
     * the request is posted only when all pass and the terms box is ticked.
     */
    private void submitSignUp() {
        SignUpRequest signUpRequest = buildSignUpRequest();
        if (signUpRequest.getFullName().isEmpty()) {
            AppHelpers.selectAllAndFocus(fullNameInput);
            Toast.makeText(getActivity(), getString(StringRes.errorFullNameRequired), Toast.LENGTH_SHORT).show();
            return;
        }
        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getICNumber().isEmpty()) {
                AppHelpers.selectAllAndFocus(icNumberInput);
                Toast.makeText(getActivity(), getString(StringRes.errorIcRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        int icLength = 9;
        // Expected IC length is 9 for Singapore and 12 for any other country. Example: a Malaysia
        // entry of 11 digits fails with the Malaysian length message.
        if (!signUpRequest.getCountry().equalsIgnoreCase("Singapore")) icLength = 12;
        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getICNumber().length() != icLength) {
                AppHelpers.selectAllAndFocus(icNumberInput);
                Toast.makeText(getActivity(), getString(signUpRequest.getCountry().equalsIgnoreCase("Singapore") ? StringRes.errorIcLengthSg : StringRes.errorIcLengthMy), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getICImageList() == null || signUpRequest.getICImageList().size() == 0) {
                Toast.makeText(getActivity(), getString(StringRes.errorIcPhotoRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Email is optional: only a non-empty value is checked for format.
        if (signUpRequest.getEmail() != null && !signUpRequest.getEmail().isEmpty() && !AppHelpers.isValidEmail(signUpRequest.getEmail())) {
            AppHelpers.selectAllAndFocus(emailInput);
            Toast.makeText(getActivity(), getString(StringRes.errorInvalidEmail), Toast.LENGTH_SHORT).show();
            return;

        }
        // The phone check uses SG for Singapore and MY for any other country, and reads the mobile
        // field itself rather than the request.
        String isoCode = signUpRequest.getCountry().equalsIgnoreCase("Singapore") ? "SG" : "MY";
        if (!AppHelpers.isValidPhoneNumber(mobileInput, isoCode)) {
            AppHelpers.selectAllAndFocus(mobileInput);
            Toast.makeText(getActivity(), getString(StringRes.errorInvalidMobile), Toast.LENGTH_SHORT).show();
            return;
        }
        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Malaysia") && signUpRequest.getRegion().isEmpty()) {
                Toast.makeText(getActivity(), getString(StringRes.errorRegionRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Inside this guard a Singapore country can only mean type 0, so this and the other
        // Singapore-only checks below apply to plain Singapore sign-ups alone.
        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Singapore") && signUpRequest.getAddress().isEmpty()) {
                AppHelpers.selectAllAndFocus(addressInput);
                Toast.makeText(getActivity(), getString(StringRes.errorAddressRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Singapore") && signUpRequest.getDemeritPoints().isEmpty()) {
                AppHelpers.selectAllAndFocus(demeritInput);
                Toast.makeText(getActivity(), getString(StringRes.errorDemeritRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Singapore") && signUpRequest.getLicenseClass().isEmpty()) {
                Toast.makeText(getActivity(), getString(StringRes.errorLicenseClassRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getDrivingLicenseImageList() == null || signUpRequest.getDrivingLicenseImageList().size() == 0) {
                Toast.makeText(getActivity(), getString(StringRes.errorDrivingLicensePhotoRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Singapore") && signUpRequest.getVocationalType().isEmpty()) {
                Toast.makeText(getActivity(), getString(StringRes.errorVocationalTypeRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getPSVLicenseImageList() == null || signUpRequest.getPSVLicenseImageList().size() == 0) {
                Toast.makeText(getActivity(), getString(signUpRequest.getCountry().equalsIgnoreCase("Singapore") ? StringRes.errorPsvPhotoRequiredSg : StringRes.errorPsvPhotoRequiredMy), Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // The expiry must be present and not in the past; a date that doesn't parse passes the
        // expiry test.
        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getPSVExpiryDate().isEmpty()) {
                AppHelpers.selectAllAndFocus(psvExpiryInput);
                Toast.makeText(getActivity(), getString(signUpRequest.getCountry().equalsIgnoreCase("Singapore") ? StringRes.errorPsvExpiryRequiredSg : StringRes.errorPsvExpiryRequiredMy), Toast.LENGTH_SHORT).show();
                return;
            } else if (isExpiredDate(signUpRequest.getPSVExpiryDate())) {
                AppHelpers.selectAllAndFocus(psvExpiryInput);
                Toast.makeText(getActivity(), getString(signUpRequest.getCountry().equalsIgnoreCase("Singapore") ? StringRes.errorPsvExpiredSg : StringRes.errorPsvExpiredMy), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // For type 1 this check passes every time, since the request carries taxiVehicleType.
        if (signUpRequest.getVehicleTypes().isEmpty()) {
            Toast.makeText(getActivity(), getString(StringRes.errorVehicleTypeRequired), Toast.LENGTH_SHORT).show();
            return;
        }
        if (signUpRequest.getVehicleBrand().isEmpty()) {
            AppHelpers.selectAllAndFocus(vehicleBrandInput);
            Toast.makeText(getActivity(), getString(StringRes.errorVehicleBrandRequired), Toast.LENGTH_SHORT).show();
            return;
        }
        if (signUpRequest.getVehicleModel().isEmpty()) {
            AppHelpers.selectAllAndFocus(vehicleModelInput);
            Toast.makeText(getActivity(), getString(StringRes.errorVehicleModelRequired), Toast.LENGTH_SHORT).show();
            return;
        }
        if (signUpRequest.getVehicleID().isEmpty()) {
            AppHelpers.selectAllAndFocus(vehicleIdInput);
            Toast.makeText(getActivity(), getString(StringRes.errorVehicleIdRequired), Toast.LENGTH_SHORT).show();
            return;
        }
        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Malaysia") && signUpRequest.getCarRegistrationDate().isEmpty()) {
                AppHelpers.selectAllAndFocus(carRegistrationInput);
                Toast.makeText(getActivity(), getString(StringRes.errorCarRegistrationDateRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Malaysia") && signUpRequest.getCarManufacturedYear().isEmpty()) {
                Toast.makeText(getActivity(), getString(StringRes.errorManufactYearRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Malaysia") && signUpRequest.getChassisNumber().isEmpty()) {
                AppHelpers.selectAllAndFocus(chassisInput);
                Toast.makeText(getActivity(), getString(StringRes.errorChassisRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The car grant is the first slot 6 photo, and Malaysia requires it.
        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Malaysia")
                    && (signUpRequest.getJPJCarGrant() == null
                    || signUpRequest.getJPJCarGrant().isEmpty())) {
                Toast.makeText(getActivity(), getString(StringRes.errorCarGrantRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCarInsuranceCompany().isEmpty()) {
                AppHelpers.selectAllAndFocus(insuranceCompanyInput);
                Toast.makeText(getActivity(), getString(StringRes.errorInsuranceCompanyRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCarInsuranceExpiryDate().isEmpty()) {
                AppHelpers.selectAllAndFocus(insuranceExpiryInput);
                Toast.makeText(getActivity(), getString(StringRes.errorInsuranceExpiryRequired), Toast.LENGTH_SHORT).show();
                return;
            } else if (isExpiredDate(signUpRequest.getCarInsuranceExpiryDate())) {
                AppHelpers.selectAllAndFocus(insuranceExpiryInput);
                Toast.makeText(getActivity(), getString(StringRes.errorInsuranceExpired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCovernoteCarInsuranceImageList() == null || signUpRequest.getCovernoteCarInsuranceImageList().size() == 0) {
                Toast.makeText(getActivity(), getString(StringRes.errorInsurancePhotoRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 0 || (signUpType == 1 && signUpRequest.getCountry().equalsIgnoreCase("Malaysia"))) {
            if (signUpRequest.getCountry().equalsIgnoreCase("Singapore") && signUpRequest.getVehicleOwnership().isEmpty()) {
                Toast.makeText(getActivity(), getString(StringRes.errorOwnershipRequired), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (signUpType == 1 && Objects.equals(signUpRequest.getCountry(), "Singapore") && (signUpRequest.getTaxiOperatorCard() == null || signUpRequest.getTaxiOperatorCard().isEmpty())) {
            Toast.makeText(getActivity(), getString(StringRes.errorTaxiOperatorCardRequired), Toast.LENGTH_SHORT).show();
            return;
        }

        // An unticked terms box stops here with a toast, and the request built above is dropped.
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(getActivity(), getString(StringRes.errorTermsNotAccepted), Toast.LENGTH_SHORT).show();
        } else {
            // The button stays disabled while the request runs and after a success; failures turn
            // it back on.
            submitButton.setEnabled(false);
            activity.setProgressVisible(true);

            WebServiceUtils.getTssApi(activity).registerDriver(signUpRequest, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    // A reply after the view is gone returns here and changes nothing.
                    if (!isFragmentReady()) return;
                    activity.setProgressVisible(false);
                    // Only a non-null reply with return code 200 is a success; any other reply is
                    // logged and its description shown in an error dialog.
                    if (baseResponse != null && baseResponse.getReturnCode() == 200) {
                        activity.showRequestSubmittedDialog();
                        // Clearing keepDraft makes onStop wipe the saved draft instead of saving over
                        // it.
                        keepDraft = false;
                    } else {
                        submitButton.setEnabled(true);
                        // The server description is added when there is one, so a null reply shows
                        // just the generic text.
                        String message = "Error submitting request, please try again later. " + ((baseResponse != null) ? baseResponse.getReturnDesc() : "");
                        ErrorLogger.log("signUp", (baseResponse != null) ? baseResponse.toString() : "null", message);
                        showErrorDialog("", message, "SignUpDialog");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isFragmentReady()) return;

                    submitButton.setEnabled(true);
                    activity.setProgressVisible(false);
                    String message = AppHelpers.errorMessage(error, "Error submitting request, please try again later.");
                    ErrorLogger.log("signUp", error, message);
                    showErrorDialog("", message, "SignUpDialog");
                }
            });
        }
    }

    /**
     * Forgets a picked document: 354 clears the logcard and 355 the ownership document, the name
     * text goes back to the select-file prompt and its remove button hides; other codes do
     * nothing.
     */
    private void clearDocumentImage(final Activity activity, int requestcode) {
        if (requestcode == 354) {
            logcardValue = "";
            TextView tv = logcardSection.findViewById(ViewIds.documentName);
            ImageView deleteButton = logcardSection.findViewById(ViewIds.removeButton);
            deleteButton.setVisibility(View.INVISIBLE);
            tv.setText(StringRes.selectFile);

        } else if (requestcode == 355) {
            ownershipValue = "";
            TextView tv = ownershipSection.findViewById(ViewIds.documentName);
            ImageView deleteButton = ownershipSection.findViewById(ViewIds.removeButton);
            deleteButton.setVisibility(View.INVISIBLE);
            tv.setText(StringRes.selectFile);
        }
    }

    /**
     * Hides every country-specific part and empties the code label so updateCountryFields starts
     * from a known state. Vehicle type is shown again because only type 1 hides it, and common
     * fields such as name, email and mobile are not touched.
     */
    private void resetFormVisibility() {
        countryCodeLabel.setText("");
        icLabel.setVisibility(View.GONE);
        icNumberInput.setVisibility(View.GONE);
        icSection.setVisibility(View.GONE);
        icRecycler.setVisibility(View.GONE);
        regionLabel.setVisibility(View.GONE);
        regionSpinner.setVisibility(View.GONE);
        addressLabel.setVisibility(View.GONE);
        addressInput.setVisibility(View.GONE);
        demeritLabel.setVisibility(View.GONE);
        demeritInput.setVisibility(View.GONE);
        accidentsLabel.setVisibility(View.GONE);
        accidentsInput.setVisibility(View.GONE);
        licenseClassLabel.setVisibility(View.GONE);
        licenseClassSpinner.setVisibility(View.GONE);
        drivingLicenseSection.setVisibility(View.GONE);
        drivingLicenseRecycler.setVisibility(View.GONE);
        vocationalLabel.setVisibility(View.GONE);
        vocationalSpinner.setVisibility(View.GONE);
        psvSection.setVisibility(View.GONE);
        psvRecycler.setVisibility(View.GONE);
        psvExpiryLabel.setVisibility(View.GONE);
        psvExpiryInput.setVisibility(View.GONE);
        logcardLabel.setVisibility(View.GONE);
        logcardSection.setVisibility(View.GONE);
        carRegistrationLabel.setVisibility(View.GONE);
        carRegistrationInput.setVisibility(View.GONE);
        manufactYearLabel.setVisibility(View.GONE);
        manufactYearSpinner.setVisibility(View.GONE);
        chassisLabel.setVisibility(View.GONE);
        chassisInput.setVisibility(View.GONE);
        carGrantSection.setVisibility(View.GONE);
        carGrantRecycler.setVisibility(View.GONE);
        insuranceCompanyLabel.setVisibility(View.GONE);
        insuranceCompanyInput.setVisibility(View.GONE);
        insuranceExpiryLabel.setVisibility(View.GONE);
        insuranceExpiryInput.setVisibility(View.GONE);
        ownershipLabel.setVisibility(View.GONE);
        ownershipSection.setVisibility(View.GONE);
        insuranceSection.setVisibility(View.GONE);
        insuranceRecycler.setVisibility(View.GONE);

        taxiOperatorSection.setVisibility(View.GONE);
        taxiOperatorRecycler.setVisibility(View.GONE);
        bankSectionLabel.setVisibility(View.GONE);
        bankSpinner.setVisibility(View.GONE);
        bankLabel.setVisibility(View.GONE);
        sgBankSpinner.setVisibility(View.GONE);
        vehicleTypeSpinner.setVisibility(View.VISIBLE);
        vehicleTypeLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a message dialog on the activity's fragment manager under the given tag, and does
     * nothing when isFragmentReady is false.
     */
    public void showErrorDialog(String title, String message, String tag) {
        if (isFragmentReady())
            MessageDialogFragment.newMessage(title, message).show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Stores a picked document: 354 as the logcard and 355 as the ownership document, showing the
     * file name and the remove button. Other codes are ignored, and the stored data goes into the
     * request and the draft as it is.
     */
    public void setDocumentImage(String fileName, String pdfData, int requestCode) {
        if (requestCode == 354) {
            logcardValue = pdfData;
            TextView tv = logcardSection.findViewById(ViewIds.documentName);
            ImageView deleteButton = logcardSection.findViewById(ViewIds.removeButton);
            deleteButton.setVisibility(View.VISIBLE);
            tv.setText(fileName);

        } else if (requestCode == 355) {
            ownershipValue = pdfData;
            TextView tv = ownershipSection.findViewById(ViewIds.documentName);
            ImageView deleteButton = ownershipSection.findViewById(ViewIds.removeButton);
            deleteButton.setVisibility(View.VISIBLE);
            tv.setText(fileName);
        }
    }

    /**
     * Adds picked photos to the slot for the request code: 347 to slot 1, 348 to 2, 349 to 3, 351
     * to 4, 352 to 5, 353 to 6 and 356 to 9; any other code leaves slot at -1 and nothing happens.
     */
    public void setSlotBitmaps(List<Bitmap> bitmapList, int requestCode) {
        int slot = -1;
        if (requestCode == 347) {
            slot = 1;
        } else if (requestCode == 348) {
            slot = 2;
        } else if (requestCode == 349) {
            slot = 3;
        } else if (requestCode == 351) {
            slot = 4;
        } else if (requestCode == 352) {
            slot = 5;
        } else if (requestCode == 353) {
            slot = 6;
        } else if (requestCode == 356) {
            slot = 9;
        }

        if (slot > 0) {
            ImageSlot targetSlot = new ImageSlot(slot).bindViews();
            View imageView = targetSlot.getImageView();
            View addButton = targetSlot.getLabelView();
            PhotoAdapter adapter = targetSlot.getAdapter();
            if (adapter != null) {
                adapter.addPhotos(bitmapList);
                // Outside selection mode the label shows for a non-empty batch and hides for a
                // null or empty one; in selection mode the views are left as they are.
                if (imageView.getVisibility() != View.VISIBLE) {
                    addButton.setVisibility(bitmapList != null && !bitmapList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onStop() {
        // keep the form as a draft, or clear it after a successful sign-up
        if (keepDraft) {
            // The form is read here, while its views and the activity are still there; the draft
            // is built and written on a separate thread. Only text fields, spinner choices and the
            // logcard and ownership document data are saved. Photos in the slot adapters are not
            // kept and must be picked again.
            final SignUpRequest request = buildSignUpRequest();
            // The mobile digits and the code label are saved as separate keys, so restoreSavedData
            // can put them back without the joined form that buildSignUpRequest makes.
            final String mobile = AppHelpers.getPhoneDigits(mobileInput);
            final String countryCode = countryCodeLabel.getText().toString();
            // Captured now because onDetach sets the activity field to null, possibly before the
            // thread runs.
            final Context context = activity;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("FullName", request.getFullName());
                        obj.put("Mobile", mobile);
                        obj.put("Email", request.getEmail());
                        obj.put("ICNumber", request.getICNumber());
                        obj.put("BankAccountNumber", request.getBankAccountNumber());
                        obj.put("BankCode", request.getBankCode());
                        obj.put("VehicleID", request.getVehicleID());
                        obj.put("VehicleTypes", request.getVehicleTypes());
                        obj.put("Region", request.getRegion());
                        obj.put("VehicleBrand", request.getVehicleBrand());
                        obj.put("VehicleModel", request.getVehicleModel());
                        obj.put("CarInsuranceCompany", request.getCarInsuranceCompany());
                        obj.put("CarInsuranceExpiryDate", request.getCarInsuranceExpiryDate());
                        obj.put("CarManufacturedYear", request.getCarManufacturedYear());
                        obj.put("CarRegistrationDate", request.getCarRegistrationDate());
                        obj.put("ChassisNumber", request.getChassisNumber());
                        obj.put("PSVExpiryDate", request.getPSVExpiryDate());
                        obj.put("Address", request.getAddress());
                        obj.put("DemeritPoints", request.getDemeritPoints());
                        obj.put("Accidents", request.getAccidents());
                        obj.put("LicenseClass", request.getLicenseClass());
                        obj.put("VocationalType", request.getVocationalType());
                        obj.put("VehicleLogcard", request.getVehicleLogcard());
                        obj.put("VehicleOwnership", request.getVehicleOwnership());
                        obj.put("BankName", request.getBankName());
                        obj.put("Country", request.getCountry());
                        obj.put("CountryCode", countryCode);
                        // A JSONException skips this write, so the file on disk stays as it was.
                        FileUtils.writeFile(context, obj.toString(), "signup_data.txt");
                    } catch (JSONException e) {
                    }
                }
            }).start();
        } else {
            // Replaces the draft on the calling thread.
            FileUtils.writeFile(activity, "", "signup_data.txt");
        }
        // super.onStop runs after the form has been read from the views.
        super.onStop();
    }

    /**
     * Sets up the whole form. Views are bound first, then the list requests start, listeners and
     * slots are wired and the default layout is applied, and only then is the draft restored, so
     * restored text reaches watchers that are already attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLabel = view.findViewById(ViewIds.titleText);
        // The title wording depends on signUpType, which onCreate sets from the arguments before
        // the view exists.
        titleLabel.setText(String.format(getString(StringRes.signUpTitleFormat), getString(signUpType == 1 ? StringRes.signUpTypeCrossBorder : StringRes.signUpTypeTaxi)));
        countrySpinner = view.findViewById(ViewIds.countrySpinner);
        fullNameInput = view.findViewById(ViewIds.fullNameInput);
        emailInput = view.findViewById(ViewIds.emailInput);
        mobileInput = view.findViewById(ViewIds.mobileInput);
        countryCodeLabel = view.findViewById(ViewIds.countryCodeText);
        submitButton = view.findViewById(ViewIds.submitButton);
        vehicleTypeSpinner = view.findViewById(ViewIds.vehicleTypeSpinner);
        vehicleTypeLabel = view.findViewById(ViewIds.vehicleTypeLabel);
        progressView = view.findViewById(ViewIds.progress);
        regionSpinner = view.findViewById(ViewIds.regionSpinner);
        bankSectionLabel = view.findViewById(ViewIds.bankCodeLabel);
        bankSpinner = view.findViewById(ViewIds.bankSpinner);
        icLabel = view.findViewById(ViewIds.icLabel);
        icNumberInput = view.findViewById(ViewIds.icNumberInput);
        bankAccountInput = view.findViewById(ViewIds.bankAccountInput);
        vehicleIdInput = view.findViewById(ViewIds.vehicleIdInput);
        // InputFilter.AllCaps turns letters typed into the vehicle ID into capitals.
        vehicleIdInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        vehicleBrandInput = view.findViewById(ViewIds.vehicleBrandInput);
        vehicleModelInput = view.findViewById(ViewIds.vehicleModelInput);
        psvExpiryInput = view.findViewById(ViewIds.psvExpiryInput);
        carRegistrationInput = view.findViewById(ViewIds.carRegistrationInput);
        manufactYearSpinner = view.findViewById(ViewIds.manufactYearSpinner);
        insuranceExpiryLabel = view.findViewById(ViewIds.insuranceExpiryLabel);
        insuranceExpiryInput = view.findViewById(ViewIds.insuranceExpiryInput);
        chassisInput = view.findViewById(ViewIds.chassisInput);
        insuranceCompanyLabel = view.findViewById(ViewIds.insuranceCompanyLabel);
        insuranceCompanyInput = view.findViewById(ViewIds.insuranceCompanyInput);
        // The car grant section and its list are slot 6.
        carGrantSection = view.findViewById(ViewIds.carGrantSection);
        carGrantRecycler = view.findViewById(ViewIds.carGrantRecycler);
        idLabel = view.findViewById(ViewIds.idLabel);
        // icNumberLabel is bound to the same view ID as icLabel. The text set through icNumberLabel
        // and the visibility set through icLabel therefore land on one view.
        icNumberLabel = view.findViewById(ViewIds.icLabel);
        regionLabel = view.findViewById(ViewIds.regionLabel);
        regionSpinner = view.findViewById(ViewIds.regionSpinner);
        addressLabel = view.findViewById(ViewIds.addressLabel);
        addressInput = view.findViewById(ViewIds.addressInput);
        demeritLabel = view.findViewById(ViewIds.demeritLabel);
        demeritInput = view.findViewById(ViewIds.demeritInput);
        accidentsLabel = view.findViewById(ViewIds.accidentsLabel);
        accidentsInput = view.findViewById(ViewIds.accidentsInput);
        licenseClassLabel = view.findViewById(ViewIds.licenseClassLabel);
        licenseClassSpinner = view.findViewById(ViewIds.licenseClassSpinner);
        licenseClassLabel = view.findViewById(ViewIds.licenseClassLabel);
        licenseClassSpinner = view.findViewById(ViewIds.licenseClassSpinner);
        vocationalLabel = view.findViewById(ViewIds.vocationalLabel);
        vocationalSpinner = view.findViewById(ViewIds.vocationalSpinner);
        psvExpiryLabel = view.findViewById(ViewIds.psvExpiryLabel);
        psvSection = view.findViewById(ViewIds.psvSection);
        psvRecycler = view.findViewById(ViewIds.psvRecycler);
        carRegistrationLabel = view.findViewById(ViewIds.carRegistrationLabel);
        manufactYearLabel = view.findViewById(ViewIds.manufactYearLabel);
        chassisLabel = view.findViewById(ViewIds.chassisLabel);
        logcardLabel = view.findViewById(ViewIds.logcardLabel);
        logcardSection = view.findViewById(ViewIds.logcardSection);
        // Each document row has a documentName view that opens the picker and a removeButton view
        // that clears the pick; their listeners are set further down.
        TextView logcardButton = logcardSection.findViewById(ViewIds.documentName);
        ImageView logcardDeleteButton = logcardSection.findViewById(ViewIds.removeButton);
        ownershipLabel = view.findViewById(ViewIds.ownershipLabel);
        ownershipSection = view.findViewById(ViewIds.ownershipSection);
        TextView ownershipButton = ownershipSection.findViewById(ViewIds.documentName);
        ImageView ownershipDeleteButton = ownershipSection.findViewById(ViewIds.removeButton);
        // The IC section and its list are slot 1.
        icSection = view.findViewById(ViewIds.icSection);
        icRecycler = view.findViewById(ViewIds.icRecycler);
        drivingLicenseSection = view.findViewById(ViewIds.drivingLicenseSection);
        drivingLicenseRecycler = view.findViewById(ViewIds.drivingLicenseRecycler);
        taxiOperatorSection = view.findViewById(ViewIds.taxiOperatorSection);
        taxiOperatorRecycler = view.findViewById(ViewIds.taxiOperatorRecycler);
        insuranceSection = view.findViewById(ViewIds.insuranceSection);
        insuranceRecycler = view.findViewById(ViewIds.insuranceRecycler);
        bankLabel = view.findViewById(ViewIds.bankNameLabel);
        sgBankSpinner = view.findViewById(ViewIds.bankNameSpinner);
        // Default code label before any country is known; updateCountryFields below sets it again.
        countryCodeLabel.setText("+60");
        // Every selection, including those made in code by loadCountries, sets countryValue from
        // the item text and lays the form out again.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                String newCountry = countrySpinner.getSelectedItem().toString();
                countryValue = newCountry;
                updateCountryFields(countryValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignUp();
            }
        });
        termsCheckBox = view.findViewById(ViewIds.termsCheckBox);
        TextView termsText = view.findViewById(ViewIds.termsText);
        // Tapping the terms text flips the checkbox as tapping the box itself would.
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsCheckBox.setChecked(!termsCheckBox.isChecked());
            }
        });

        termsLink = view.findViewById(ViewIds.termsLink);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = signUpType == 1 ? "https://www.rideshare.example/tnc_cross-border-taxi-sg" : "https://www.rideshare.example/terms-and-conditions/";
                // Opens the terms page for the sign-up type in a Custom Tab on the activity.
                new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
            }
        });
        TextView loginLink = view.findViewById(ViewIds.loginLink);
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.navigateAfterSignUp();
            }
        });
        AppHelpers.setupHideKeyboardOnTouch(view, getActivity());
        // Eight list requests, the count hideProgressIfDone waits for; each one shows the progress
        // view when it starts.
        loadCountries(view);
        loadVehicleTypes();
        loadRegions();
        loadBanks();
        loadSgBanks();
        loadManufactYears();
        loadLicenseClasses(view);
        loadVocationalTypes(view);

        // debounced brand (100) and model (101) lookups
        searchHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs 300 ms after the last keystroke. A brand lookup needs brand text and a
                // model lookup needs both brand and model text, both read when the message runs,
                // not when it was queued.
                switch (msg.what) {
                    case 100:
                        if (!TextUtils.isEmpty(vehicleBrandInput.getText())) {
                            loadVehicleBrands(vehicleBrandInput.getText().toString());
                        }
                        break;
                    case 101:
                        if (!TextUtils.isEmpty(vehicleBrandInput.getText()) && !TextUtils.isEmpty(vehicleModelInput.getText())) {
                            loadVehicleModels(vehicleBrandInput.getText().toString(), vehicleModelInput.getText().toString());
                        }
                        break;
                }
            }
        };

        vehicleBrandInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops any pending brand lookup and queues a new one, so a request goes out only
                // after a 300 ms pause. Example: three letters typed within 300 ms send one lookup
                // for all three.
                searchHandler.removeMessages(100);
                searchHandler.sendEmptyMessageDelayed(100, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        vehicleBrandInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vehicleModelInput.requestFocus();
                String newBrand = vehicleBrandInput.getText().toString().trim();

                // The model is cleared only when an earlier brand was picked, the new brand
                // differs ignoring case and some model text exists, so the first pick never clears
                // it.
                if (!previousBrandValue.equals("") && !previousBrandValue.equalsIgnoreCase(newBrand) &&
                        !TextUtils.isEmpty(vehicleModelInput.getText())) {
                    // Clearing the model text queues a model lookup, which then finds the model
                    // empty and sends nothing.
                    vehicleModelInput.setText("");
                    modelAdapter.setItems(null);
                }
                previousBrandValue = newBrand;
            }
        });
        brandAdapter = new FilterableStringAdapter(activity, android.R.layout.simple_dropdown_item_1line);
        vehicleBrandInput.setAdapter(brandAdapter);
        // Suggestions appear once two characters are typed.
        vehicleBrandInput.setThreshold(2);

        vehicleModelInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchHandler.removeMessages(101);
                searchHandler.sendEmptyMessageDelayed(101, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        modelAdapter = new FilterableStringAdapter(activity, android.R.layout.simple_dropdown_item_1line);
        vehicleModelInput.setAdapter(modelAdapter);
        vehicleModelInput.setThreshold(2);
        vehicleModelInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vehicleIdInput.requestFocus();
            }
        });


        // All three date fields share one picker factory and the shared calendar.
        psvExpiryInput.setOnClickListener(createDateClickListener(psvExpiryInput));
        carRegistrationInput.setOnClickListener(createDateClickListener(carRegistrationInput));
        insuranceExpiryInput.setOnClickListener(createDateClickListener(insuranceExpiryInput));

        //SLOT 1: IC
        slot1Adapter = new PhotoAdapter(null, new PhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(Bitmap bitmap) {
                activity.setDisplayImage(bitmap);
                ImageDialogFragment
                        .newInstance()
                        .show(activity.getSupportFragmentManager(), "DisplayImageDialog");
            }

            @Override
            public void onAddClick() {
                activity.launchImagePicker(347, true);
            }
        }, 2);
        // The adapter field is set before setupImageSlot, so the toggle and delete handlers, which
        // look it up through ImageSlot, find it.
        setupImageSlot(view, ViewIds.icSection, ViewIds.icRecycler, slot1Adapter, 1);

        //SLOT 2: DRIVING LICENSE
        slot2Adapter = new PhotoAdapter(null, new PhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(Bitmap bitmap) {
                activity.setDisplayImage(bitmap);
                ImageDialogFragment
                        .newInstance()
                        .show(activity.getSupportFragmentManager(), "DisplayImageDialog");
            }

            @Override
            public void onAddClick() {
                activity.launchImagePicker(348, true);
            }
        }, 2);
        setupImageSlot(view, ViewIds.drivingLicenseSection, ViewIds.drivingLicenseRecycler, slot2Adapter, 2);

        //SLOT 3: BANK DETAILS
        slot3Adapter = new PhotoAdapter(null, new PhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(Bitmap bitmap) {
                activity.setDisplayImage(bitmap);
                ImageDialogFragment
                        .newInstance()
                        .show(activity.getSupportFragmentManager(), "DisplayImageDialog");
            }

            @Override
            public void onAddClick() {
                activity.launchImagePicker(349, true);
            }
        });
        setupImageSlot(view, ViewIds.bankSection, ViewIds.bankRecycler, slot3Adapter, 3);

        //SLOT 4: PSV
        slot4Adapter = new PhotoAdapter(null, new PhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(Bitmap bitmap) {
                activity.setDisplayImage(bitmap);
                ImageDialogFragment
                        .newInstance()
                        .show(activity.getSupportFragmentManager(), "DisplayImageDialog");
            }

            @Override
            public void onAddClick() {
                activity.launchImagePicker(351, true);
            }
        });
        setupImageSlot(view, ViewIds.psvSection, ViewIds.psvRecycler, slot4Adapter, 4);

        //SLOT 5: CAR INSURANCE COVER NOTE
        slot5Adapter = new PhotoAdapter(null, new PhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(Bitmap bitmap) {
                activity.setDisplayImage(bitmap);
                ImageDialogFragment
                        .newInstance()
                        .show(activity.getSupportFragmentManager(), "DisplayImageDialog");
            }

            @Override
            public void onAddClick() {
                activity.launchImagePicker(352, true);
            }
        });
        setupImageSlot(view, ViewIds.insuranceSection, ViewIds.insuranceRecycler, slot5Adapter, 5);


        //SLOT 6: JPJ
        slot6Adapter = new PhotoAdapter(null, new PhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(Bitmap bitmap) {
                activity.setDisplayImage(bitmap);
                ImageDialogFragment
                        .newInstance()
                        .show(activity.getSupportFragmentManager(), "DisplayImageDialog");
            }

            @Override
            public void onAddClick() {
                // Slots 6 and 9 pass false to the image picker where the other slots pass true,
                // and only their first photo is sent.
                activity.launchImagePicker(353, false);
            }
        }, 1);
        setupImageSlot(view, ViewIds.carGrantSection, ViewIds.carGrantRecycler, slot6Adapter, 6);

        //SLOT 9: TAXI OPERATOR CARD
        slot9Adapter = new PhotoAdapter(null, new PhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(Bitmap bitmap) {
                activity.setDisplayImage(bitmap);
                ImageDialogFragment
                        .newInstance()
                        .show(activity.getSupportFragmentManager(), "DisplayImageDialog");
            }

            @Override
            public void onAddClick() {
                activity.launchImagePicker(356, false);
            }
        }, 1);
        setupImageSlot(view, ViewIds.taxiOperatorSection, ViewIds.taxiOperatorRecycler, slot9Adapter, 9);

        // The document name text acts as the pick button for the logcard.
        logcardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocumentPicker(activity, 354);
            }
        });
        logcardDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDocumentImage(activity, 354);
            }
        });

        ownershipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDocumentPicker(activity, 355);
            }
        });

        ownershipDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDocumentImage(activity, 355);
            }
        });


        // Demerit points are filtered by a RangeInputFilter built with the bounds 0 and 24.
        demeritInput.setFilters(new InputFilter[]{new RangeInputFilter("0", "24")});

        // Watches the mobile field together with the code label.
        mobileInput.addTextChangedListener(new PhoneTextWatcher(mobileInput, null, countryCodeLabel));
        // countryValue is still empty here, so the non-Singapore layout shows until a country is
        // selected.
        updateCountryFields(countryValue);
        // The card elevation dimension is passed with the root view to every expandTouchArea call
        // below.
        final float cardElevation = getResources().getDimension(DimenResources.cardElevation);

        ViewUtils.expandTouchArea(slot1Label, view, cardElevation);
        ViewUtils.expandTouchArea(slot1Remove, view, cardElevation);
        ViewUtils.expandTouchArea(slot1Image, view, cardElevation);

        ViewUtils.expandTouchArea(slot2Label, view, cardElevation);
        ViewUtils.expandTouchArea(slot2Remove, view, cardElevation);
        ViewUtils.expandTouchArea(slot2Image, view, cardElevation);

        ViewUtils.expandTouchArea(slot3Label, view, cardElevation);
        ViewUtils.expandTouchArea(slot3Remove, view, cardElevation);
        ViewUtils.expandTouchArea(slot3Image, view, cardElevation);

        ViewUtils.expandTouchArea(slot4Label, view, cardElevation);
        ViewUtils.expandTouchArea(slot4Remove, view, cardElevation);
        ViewUtils.expandTouchArea(slot4Image, view, cardElevation);

        ViewUtils.expandTouchArea(slot5Label, view, cardElevation);
        ViewUtils.expandTouchArea(slot5Remove, view, cardElevation);
        ViewUtils.expandTouchArea(slot5Image, view, cardElevation);

        ViewUtils.expandTouchArea(slot6Label, view, cardElevation);
        ViewUtils.expandTouchArea(slot6Remove, view, cardElevation);
        ViewUtils.expandTouchArea(slot6Image, view, cardElevation);

        ViewUtils.expandTouchArea(ownershipButton, view, cardElevation);
        ViewUtils.expandTouchArea(logcardButton, view, cardElevation);
        ViewUtils.expandTouchArea(bankLabel, view, cardElevation);

        ViewUtils.expandTouchArea(addressLabel, view, cardElevation);
        ViewUtils.expandTouchArea(accidentsLabel, view, cardElevation);
        ViewUtils.expandTouchArea(demeritLabel, view, cardElevation);
        ViewUtils.expandTouchArea(vocationalLabel, view, cardElevation);
        ViewUtils.expandTouchArea(licenseClassLabel, view, cardElevation);

        ViewUtils.expandTouchArea(slot9Label, view, cardElevation);
        ViewUtils.expandTouchArea(slot9Remove, view, cardElevation);
        ViewUtils.expandTouchArea(slot9Image, view, cardElevation);

        // Runs last, so the value fields it fills are what the spinner loaders read when their
        // replies are handled, and its text goes through the watchers set above.
        restoreSavedData();
    }

    /**
     * Shows the required-photo message for a slot request code, using the same code-to-slot
     * mapping as setSlotBitmaps; code 351 uses the Malaysian PSV wording, and other codes show
     * nothing.
     */
    public void showSlotMessage(int requestCode) {
        String messageString = "";
        if (requestCode == 347) {
            messageString = getString(StringRes.errorIcPhotoRequired);
        } else if (requestCode == 348) {
            messageString = getString(StringRes.errorDrivingLicensePhotoRequired);
        } else if (requestCode == 349) {
            messageString = getString(StringRes.errorBankPhotoRequired);
        } else if (requestCode == 351) {
            messageString = getString(StringRes.errorPsvPhotoRequiredMy);
        } else if (requestCode == 352) {
            messageString = getString(StringRes.errorInsurancePhotoRequired);
        } else if (requestCode == 353) {
            messageString = getString(StringRes.errorCarGrantRequired);
        } else if (requestCode == 356) {
            messageString = getString(StringRes.errorTaxiOperatorCardRequired);
        }

        if (!messageString.isEmpty()) {
            Toast.makeText(getActivity(), messageString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SignUpActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (SignUpActivity) context;
    }

    public boolean isFragmentReady() {
        // True only while the fragment is added, not being removed, not hidden, attached to an
        // activity and holding a view; every network callback, buildSignUpRequest and
        // showErrorDialog check it before touching views.
        return !isRemoving() && getActivity() != null && !isHidden() && isAdded() && getView() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            signUpType = bundle.getInt("tnc", 0);
        }
    }

    /**
     * Back first closes the first slot (1 to 6, then 9) found in selection mode and reports it as
     * handled. Otherwise it returns false when the back stack is empty or the fragment manager
     * calls throw IllegalStateException. The result tells the caller whether back was handled
     * here.
     */
    public boolean handleBackPress() {
        // Slots are tried in order and the first one in selection mode is closed; the chain of &&
        // stops there, so one back press closes one slot.
        if (!maybeToggleSlotView(1) && !maybeToggleSlotView(2) && !maybeToggleSlotView(3) &&
                !maybeToggleSlotView(4) && !maybeToggleSlotView(5) && !maybeToggleSlotView(6) &&
                !maybeToggleSlotView(9)) {
            if (activity != null && isFragmentReady()) {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();
                // An empty back stack leaves back handling to the caller.
                if (count == 0) return false;
                try {
                    // Pending transactions run first so the pop acts on a stack that is up to
                    // date.
                    fragmentManager.executePendingTransactions();
                    // count is reused to hold whether the pop removed an entry.
                    count = fragmentManager.popBackStackImmediate() ? 1 : 0;
                } catch (IllegalStateException ise) {
                    return false;
                }
                return (count > 0);
            }
            return false;
        }
        return true;
    }

    /**
     * True while any slot's image view is visible, which toggleSlotView sets only for selection
     * mode and setSlotBitmaps never sets.
     */
    public boolean hasAnyImage() {
        return slot1Image.getVisibility() == View.VISIBLE ||//IC
                slot2Image.getVisibility() == View.VISIBLE ||//DRIVING LICENSE
                slot3Image.getVisibility() == View.VISIBLE ||//BANK
                slot4Image.getVisibility() == View.VISIBLE ||//PSV
                slot5Image.getVisibility() == View.VISIBLE ||//CAR INSURANCE COVER NOTE
                slot6Image.getVisibility() == View.VISIBLE ||//JPJ
                slot9Image.getVisibility() == View.VISIBLE;//TAXI OPERATOR CARD

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form layout without attaching it; onViewCreated binds everything.
        return inflater.inflate(LayoutIds.fragmentSignUp, container, false);
    }

    // whether the given slot's image view is currently shown
    public boolean isSlotVisible(int slot) {
        // A visible image view means the slot is in selection mode; slot numbers without views
        // give false.
        ImageSlot targetSlot = new ImageSlot(slot).bindViews();
        View imageView = targetSlot.getImageView();
        return imageView != null && imageView.getVisibility() == View.VISIBLE;
    }

    public void showFileTooLargeToast(int limitMb) {
        // Shows a toast with the given limit put into the photoCountFormat string.
        Toast.makeText(getActivity(), String.format(getString(StringRes.photoCountFormat), limitMb), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so code that runs later can tell the host is gone; handleBackPress checks for
        // null.
        activity = null;
    }

    /**
     * Short-lived bundle of one slot's views and adapter, made with new ImageSlot(n).bindViews()
     * at each use so it reads the fragment's current slot fields.
     */
    private class ImageSlot {
        private final int slot;
        private View imageView;
        private View removeView;
        private View labelView;
        private PhotoAdapter adapter;

        public ImageSlot(int slot) {
            this.slot = slot;
        }

        public PhotoAdapter getAdapter() {
            return adapter;
        }

        public View getRemoveView() {
            return removeView;
        }

        public View getImageView() {
            return imageView;
        }

        public View getLabelView() {
            return labelView;
        }

        /**
         * Clears all four references first, so any slot number other than 1 to 6 and 9 leaves
         * every getter returning null. Returns itself so the call can be chained after the
         * constructor.
         */
        public ImageSlot bindViews() {
            imageView = null;
            removeView = null;
            labelView = null;
            adapter = null;

            if (slot == 1) {
                imageView = slot1Image;
                removeView = slot1Remove;
                labelView = slot1Label;
                adapter = SignUpFragment.this.slot1Adapter;
            } else if (slot == 2) {
                imageView = slot2Image;
                removeView = slot2Remove;
                labelView = slot2Label;
                adapter = SignUpFragment.this.slot2Adapter;
            } else if (slot == 3) {
                imageView = slot3Image;
                removeView = slot3Remove;
                labelView = slot3Label;
                adapter = SignUpFragment.this.slot3Adapter;
            } else if (slot == 4) {
                imageView = slot4Image;
                removeView = slot4Remove;
                labelView = slot4Label;
                adapter = SignUpFragment.this.slot4Adapter;
            } else if (slot == 5) {
                imageView = slot5Image;
                removeView = slot5Remove;
                labelView = slot5Label;
                adapter = SignUpFragment.this.slot5Adapter;
            } else if (slot == 6) {
                imageView = slot6Image;
                removeView = slot6Remove;
                labelView = slot6Label;
                adapter = SignUpFragment.this.slot6Adapter;
            } else if (slot == 9) {
                imageView = slot9Image;
                removeView = slot9Remove;
                labelView = slot9Label;
                adapter = SignUpFragment.this.slot9Adapter;
            }
            return this;
        }
    }

}
