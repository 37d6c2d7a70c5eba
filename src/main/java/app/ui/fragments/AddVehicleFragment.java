/*
 * Registers a vehicle for the signed-in driver through a form of type, brand, model and vehicle
 * ID. onViewCreated wires the views, requests the type list for the spinner, sets up delayed brand
 * and model lookups on a main-looper Handler, and then restores the last unsent form from a file.
 * submitVehicle checks the fields, sends the request, and on a 200 return code records the result
 * in SessionManager, can make the new ID the active vehicle, and leaves the screen. onStop writes
 * the form back to the draft file while keepDraft is true and blanks the file otherwise. Each
 * network callback that does work first checks isUsable, because activity is only set between
 * onAttach and onDetach.
 */
package app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.AddVehicleRequest;
import com.garnelor.kumpooldriverapp.model.AddVehicleResponse;
import com.garnelor.kumpooldriverapp.model.VehicleBrandListResponse;
import com.garnelor.kumpooldriverapp.model.VehicleModelListResponse;
import com.garnelor.kumpooldriverapp.model.VehicleType;
import com.garnelor.kumpooldriverapp.model.VehicleTypeListResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.driver.ui.FilterableStringAdapter;
import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.AppHelpers;
import app.util.FileUtils;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddVehicleFragment extends Fragment {
    private MainActivity activity;
    /**
     * Created in onViewCreated before either text watcher can post to it; it runs on the main
     * looper, so lookups it starts read the fields on the UI thread.
     */
    private Handler searchHandler;
    private View submitButton;
    private Spinner typeSpinner;
    private View progressView;
    private EditText vehicleIdField;
    private AppCompatAutoCompleteTextView brandField;
    private CheckBox saveCheckBox;
    private AppCompatAutoCompleteTextView modelField;
    private FilterableStringAdapter brandAdapter;
    private FilterableStringAdapter modelAdapter;

    /**
     * Starts true, so a stop at any point before a successful add saves whatever is in the form.
     */
    private boolean keepDraft = true;
    /**
     * Filled by restoreDraft from the draft file and matched case-insensitively against type names
     * when the type list arrives, to preselect the spinner.
     */
    private String savedVehicleType = "";
    /**
     * Brand last picked from the dropdown; it stays empty until the first pick, so the first pick
     * never clears the model field.
     */
    private String lastBrand = "";

    /**
     * Values are trimmed. Before the view exists, an empty request is returned without reading any
     * view.
     */
    private AddVehicleRequest buildRequest(){
        if(vehicleIdField == null){
            return new AddVehicleRequest();
        }

        SessionManager sm = SessionManager.getInstance(activity);
        String vehicleId = vehicleIdField.getText().toString().trim();
        String brand = brandField.getText().toString().trim();
        String model = modelField.getText().toString().trim();
        // A null selection gives an empty type, and so does the empty entry that loadVehicleTypes
        // puts at index 0; either way submitVehicle rejects the request.
        String vehicleType = typeSpinner.getSelectedItem()!=null ? typeSpinner.getSelectedItem().toString() : "";
        boolean saveAble = saveCheckBox.isChecked();
        return new AddVehicleRequest(26, sm.getDriverId(), vehicleType, vehicleId, brand, model, saveAble);
    }

    public static AddVehicleFragment newInstance(){
        return new AddVehicleFragment();
    }

    /**
     * Checks run in the order type, brand, model, ID, and the first empty one stops the submit
     * with a toast; the text checks also select and focus the field. Values are already trimmed,
     * so a brand of "   " counts as empty.
     */
    private void submitVehicle(){
        final AddVehicleRequest request = buildRequest();
        if(request.getVehicleTypes().isEmpty()){
            Toast.makeText(getActivity(),getString(StringRes.vehicleTypeRequired), Toast.LENGTH_SHORT).show();
            return;
        }

        if(request.getVehicleBrand().isEmpty()){
            AppHelpers.selectAllAndFocus(brandField);
            Toast.makeText(getActivity(),getString(StringRes.brandRequired), Toast.LENGTH_SHORT).show();
            return;
        }

        if(request.getVehicleModel().isEmpty()){
            AppHelpers.selectAllAndFocus(modelField);
            Toast.makeText(getActivity(),getString(StringRes.modelRequired), Toast.LENGTH_SHORT).show();
            return;
        }

        if(request.getVehicleID().isEmpty()){
            AppHelpers.selectAllAndFocus(vehicleIdField);
            Toast.makeText(getActivity(),getString(StringRes.vehicleIdRequired), Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled while the request is in flight; only the failure paths enable
        // it again, because the success path leaves the screen.
        submitButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getFleetApi(activity).addVehicle(request, new Callback<AddVehicleResponse>() {
            @Override
            public void success(AddVehicleResponse addVehicleResponse, Response response) {
                // activity is nulled in onDetach, so callbacks that arrive late must return before using
                // it or any view.
                if(!AddVehicleFragment.this.isUsable()){
                    return;
                }

                progressView.setVisibility(View.INVISIBLE);
                if(addVehicleResponse!=null) {
                    if (addVehicleResponse.getReturnCode() == 200) {
                        SessionManager sm = SessionManager.getInstance(activity);
                        sm.addVehicles(addVehicleResponse);
                        // The box is read when the response arrives, not from the request's
                        // saveAble flag. When it is ticked, the ID is stored as the active vehicle
                        // and persisted before the drawer and jobs are refreshed.
                        if(saveCheckBox.isChecked()){
                            sm.setVehicleId(request.getVehicleID());
                            SessionManager.save(activity);

                            activity.refreshDrawerAndJobs();
                            Toast.makeText(getActivity(),String.format(getString(StringRes.vehicleSetActive),request.getVehicleID()), Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(getActivity(), String.format(getString(StringRes.vehicleAdded), request.getVehicleID()), Toast.LENGTH_LONG).show();
                        }
                        // With keepDraft false, onStop overwrites the draft file with an empty
                        // string instead of saving the form; set before the back press stops us.
                        keepDraft = false;
                        getActivity().onBackPressed();
                    }
                    else {
                        // A non-200 code keeps the form as it is, so the driver can correct it and
                        // submit again; the dialog names the vehicle ID that was sent.
                        submitButton.setEnabled(true);
                        MessageDialogFragment diag = MessageDialogFragment.newMessage("", String.format(getString(StringRes.addVehicleFailedFormat), request.getVehicleID()));
                        diag.show(activity.getSupportFragmentManager(), "addvehicleerror");
                    }
                }
                else {
                    // A null body gets the generic message, because there is no return code to act
                    // on.
                    submitButton.setEnabled(true);
                    MessageDialogFragment diag = MessageDialogFragment.newMessage("", getString(StringRes.addVehicleFailed));
                    diag.show(activity.getSupportFragmentManager(), "addvehicleerror");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                if(!AddVehicleFragment.this.isUsable()){
                    return;
                }
                submitButton.setEnabled(true);
                progressView.setVisibility(View.INVISIBLE);
                // Network errors hide the progress view and allow another attempt, but no dialog
                // is shown.
                Toast.makeText(getActivity(),"Failed to submit.",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads back the JSON that onStop writes. After a successful add the file holds an empty
     * string, which JSONObject rejects, so the form stays blank. A missing key throws partway
     * through, and fields set before it keep their values. Setting the brand and model text fires
     * their watchers, so restored values schedule lookups exactly as typing does.
     */
    private void restoreDraft(){
        String content = FileUtils.readFile(activity, "addvehicle_data.txt");
        try{
            JSONObject json = new JSONObject(content);
            vehicleIdField.setText(json.get("VehicleID").toString());
            savedVehicleType = json.get("VehicleTypes").toString();
            brandField.setText(json.get("VehicleBrand").toString());
            modelField.setText(json.get("VehicleModel").toString());
        }
        catch (JSONException e){

        }
    }

    /**
     * On success the dropdown items are replaced with the server's list for the keyword. A failure
     * is ignored, and the previous suggestions stay.
     */
    private void loadBrands(String keyword){
        WebServiceUtils.getFleetApi(activity).getVehicleBrandList(26, keyword, new Callback<VehicleBrandListResponse>() {
            @Override
            public void success(VehicleBrandListResponse resp, Response response) {
                if (AddVehicleFragment.this.isUsable()) {
                    if (resp != null) {
                        brandAdapter.setItems(resp.List);
                        brandAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Same as loadBrands, but the lookup is narrowed by the brand text as well as the typed
     * keyword.
     */
    private void loadModels(String brand, String keyword){
        WebServiceUtils.getFleetApi(activity).getVehicleModelList(26, brand, keyword, new Callback<VehicleModelListResponse>() {
            @Override
            public void success(VehicleModelListResponse resp, Response response) {
                if (AddVehicleFragment.this.isUsable()) {
                    if (resp != null) {
                        modelAdapter.setItems(resp.List);
                        modelAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Index 0 of the spinner is an empty entry, so server types start at index 1. For a list of A
     * and B with a saved type of "b", typeNames becomes "", "A", "B" and selectedIndex becomes 2.
     * If nothing matches, 0 stays selected; if several match, the last one wins. A null list
     * leaves the spinner untouched.
     */
    private void loadVehicleTypes() {
        progressView.setVisibility(View.VISIBLE);
        WebServiceUtils.getFleetApi(activity).getVehicleTypeList(26, new Callback<VehicleTypeListResponse>() {
            @Override
            public void success(VehicleTypeListResponse resp, Response response) {
                if (AddVehicleFragment.this.isUsable()) {
                    progressView.setVisibility(View.GONE);
                    if (resp != null) {
                        if(resp.List!=null) {
                            ArrayList<String> typeNames = new ArrayList<>();
                            typeNames.add("");
                            int selectedIndex = 0;
                            int i = 1;
                            for (VehicleType vehicleType : resp.List) {
                                typeNames.add(vehicleType.getTypeName());
                                if(savedVehicleType!=null && !savedVehicleType.isEmpty()){
                                    if(vehicleType.getTypeName().equalsIgnoreCase(savedVehicleType)){
                                        selectedIndex = i;
                                    }
                                }
                                i++;
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, LayoutIds.spinnerItemLayout, typeNames);
                            adapter.setDropDownViewResource(LayoutIds.spinnerDropDownLayout);
                            typeSpinner.setAdapter(adapter);
                            typeSpinner.setSelection(selectedIndex);
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (AddVehicleFragment.this.isUsable()) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onStop() {
        // The unfinished form is kept on disk until a vehicle has been added
        if(keepDraft){
            // The keys match the ones restoreDraft reads. The checkbox state is not stored, so it
            // is not restored. If building the JSON throws, the previous file content is left as
            // it was.
            AddVehicleRequest r = buildRequest();
            try {
                JSONObject json = new JSONObject();
                json.put("VehicleID", r.getVehicleID());
                json.put("VehicleTypes", r.getVehicleTypes());
                json.put("VehicleBrand", r.getVehicleBrand());
                json.put("VehicleModel", r.getVehicleModel());
                FileUtils.writeFile(activity, json.toString(), "addvehicle_data.txt");
            }
            catch (JSONException e){

            }
        }
        else{
            // restoreDraft cannot parse the empty string, so the next visit opens with a blank
            // form.
            FileUtils.writeFile(activity, "", "addvehicle_data.txt");
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = view.findViewById(ViewIds.submitButton);
        typeSpinner = view.findViewById(ViewIds.typeSpinner);
        progressView = view.findViewById(ViewIds.progressView);
        vehicleIdField = view.findViewById(ViewIds.vehicleIdField);
        // Typed and restored IDs are upper-cased, so "ab12" becomes "AB12" both in the field and
        // in the request.
        vehicleIdField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        brandField = view.findViewById(ViewIds.brandField);
        modelField = view.findViewById(ViewIds.modelField);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitVehicle();
            }
        });
        saveCheckBox = view.findViewById(ViewIds.saveCheckBox);
        TextView saveLabel = view.findViewById(ViewIds.saveLabel);
        // Tapping the label toggles the box the same way a tap on the box does.
        saveLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCheckBox.setChecked(!saveCheckBox.isChecked());
            }
        });

        AppHelpers.setupHideKeyboardOnTouch(view, getActivity());

        loadVehicleTypes();

        // 100 looks up brands, 101 looks up models; delayed so lookups wait for typing to pause
        searchHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        // The text is read when the message fires, not when it was posted, so the
                        // lookup always uses the latest brand.
                        if (!TextUtils.isEmpty(brandField.getText())) {
                            loadBrands(brandField.getText().toString());
                        }
                        break;

                    case 101:
                        // A model lookup needs both fields filled. The brand is sent untrimmed,
                        // whereas the request trims it.
                        if (!TextUtils.isEmpty(brandField.getText())) {
                            if (!TextUtils.isEmpty(modelField.getText())) {
                                String brandValue = brandField.getText().toString();
                                String modelValue = modelField.getText().toString();
                                loadModels(brandValue, modelValue);
                            }
                        }
                        break;
                }
            }
        };

        brandField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change cancels any pending lookup and restarts the 300 ms delay. Typing
                // "t", "to", "toy" quickly therefore sends one lookup, for "toy".
                searchHandler.removeMessages(100);
                searchHandler.sendEmptyMessageDelayed(100, 300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Picking a different brand after an earlier pick clears the model text and its
        // suggestions. For example, picking "A", entering a model, then picking "B" clears the
        // model, while picking "a" after "A" keeps it. A brand that is only typed never updates
        // lastBrand.
        brandField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                modelField.requestFocus();

                String currentBrand = brandField.getText().toString().trim();
                if(!lastBrand.equals("")){
                    if(!lastBrand.equalsIgnoreCase(currentBrand)){
                        if(!TextUtils.isEmpty(modelField.getText())){
                            modelField.setText("");
                            modelAdapter.setItems(null);
                        }

                    }
                }

                lastBrand = currentBrand;
            }
        });

        brandAdapter = new FilterableStringAdapter(activity, android.R.layout.simple_dropdown_item_1line);
        brandField.setAdapter(brandAdapter);
        // The dropdown filters from two characters, but lookups are sent after a single character.
        brandField.setThreshold(2);

        modelField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchHandler.removeMessages(101);
                searchHandler.sendEmptyMessageDelayed(101, 300);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        modelAdapter = new FilterableStringAdapter(activity, android.R.layout.simple_dropdown_item_1line);
        modelField.setAdapter(modelAdapter);
        modelField.setThreshold(2);

        // A model pick moves focus on to the ID field, which is the next field submitVehicle
        // checks.
        modelField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                vehicleIdField.requestFocus();
            }
        });

        restoreDraft();
    }

    /**
     * A hidden fragment also counts as unusable, so a response that arrives while it is hidden is
     * dropped. In that case loadVehicleTypes leaves its progress view visible.
     */
    public boolean isUsable() {
        return !isRemoving() && getActivity() != null && !isHidden() && isAdded() && getView() != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity, or the cast throws a ClassCastException.
        activity = (MainActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.addVehicleLayout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
