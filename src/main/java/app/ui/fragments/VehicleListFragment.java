/*
 * Lists the session's vehicles and lets the driver switch vehicle by tapping a row, picking from
 * an auto-complete search, or scanning a QR code. Row taps and search picks go to
 * activity.changeVehicle, while a scan result opens VehicleScanFragment with the scanned text. The
 * current session vehicle is highlighted and scrolled to when the view is built. The add-vehicle
 * button shows only when the company info allows it. Going back is refused while the driver has
 * more than one vehicle and none is chosen.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.garnelor.kumpooldriverapp.activity.CustomScannerActivity;
import com.garnelor.kumpooldriverapp.model.Vehicle;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import app.driver.ui.FilterableStringAdapter;
import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.VehicleAdapter;
import app.driver.ui.ViewIds;
import app.util.KeyboardUtils;

public class VehicleListFragment extends BaseFragment {

    private VehicleAdapter vehicleAdapter;

    private Button addVehicleButton;
    private RecyclerView vehicleList;
    private AppCompatAutoCompleteTextView vehicleSearch;

    private FilterableStringAdapter suggestionAdapter;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment starts; the callback runs when the scanner activity returns.
     */
    private final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(
            new ScanContract(),
            result -> {
                onScanResult(result);
            }
    );

    private void onScanResult(ScanIntentResult result) {
        String reg = result.getContents();
        // getContents is null when the scan is cancelled, and then nothing opens.
        if (reg != null) {
            showFragment(VehicleScanFragment.newInstance(reg), true);
        }
    }

    public VehicleListFragment() {

    }

    public static VehicleListFragment newInstance() {
        return new VehicleListFragment();
    }


    private void startScan() {
        ScanOptions options = new ScanOptions();
        // Only QR codes are read, shown in the custom scanner activity with an empty prompt, no
        // beep and a locked orientation.
        options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
        options.setPrompt("");
        options.setBeepEnabled(false);
        options.setOrientationLocked(true);
        options.setCaptureActivity(CustomScannerActivity.class);

        scanLauncher.launch(options);
    }


    /**
     * Walks the session list in order and matches ids ignoring case. The first match is selected
     * in the adapter by index and its type returned; with no match, null is returned and the
     * selection is unchanged. The index lines up with adapter positions because the adapter was
     * filled from the same list in the same order.
     */
    public String selectVehicleById(SessionManager sessionManager, String vehicleId, boolean scroll) {

        int i = 0;

        for (Vehicle vehicle : sessionManager.getVehicleList()) {
            if (vehicle.getVehicleID().equalsIgnoreCase(vehicleId)) {
                vehicleAdapter.setSelectedPosition(i);

                String vehicleType = vehicle.getType();

                if (scroll) {
                    vehicleList.scrollToPosition(i);
                }

                return vehicleType;
            }

            i++;
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        applyActionBarState(false);
    }

    @Override
    public boolean popBackStack() {
        SessionManager sessionManager = SessionManager.getInstance(activity);

        // A driver with one vehicle or none may always leave. Returning true consumes the back
        // action and keeps this screen.
        if (sessionManager.getVehicleList().size() > 1) {    // if drivers having multiple vehicles
            if (sessionManager.getVehicle() == null) { // if no vehicles choosen
                Toast.makeText(activity, StringRes.selectVehicleMessage, Toast.LENGTH_LONG).show();  // stay on screen
                return true;
            }
        }

        return super.popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.vehicleList, container, false);


        root.findViewById(ViewIds.vehicleHint).setVisibility(View.GONE);

        SessionManager sessionManager = SessionManager.getInstance(getActivity());


        vehicleAdapter = new VehicleAdapter(new VehicleAdapter.OnVehicleClickListener() {
            @Override
            public void onVehicleClick(Vehicle vehicle) {
                activity.changeVehicle(vehicle.getVehicleID(),false);
            }
        });


        vehicleList = root.findViewById(ViewIds.vehicleRecycler);
        vehicleList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        vehicleList.setAdapter(vehicleAdapter);

        // A copy of the session list is passed to the adapter.
        vehicleAdapter.addVehicles(new ArrayList<Vehicle>(sessionManager.getVehicleList()));

        addVehicleButton = root.findViewById(ViewIds.addVehicleButton);

        // getCompanyInfo must be non-null here.
        if(sessionManager.getCompanyInfo().AllowDriverAddVehicle){
            addVehicleButton.setVisibility(View.VISIBLE);
        }else{
            addVehicleButton.setVisibility(View.GONE);
        }

        root.findViewById(ViewIds.addVehicleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(AddVehicleFragment.newInstance(), true);
            }
        });

        root.findViewById(ViewIds.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });


        // Runs after the adapter is filled, because selectVehicleById indexes into that same list;
        // scrolling opens the list on the current vehicle.
        if (sessionManager.getVehicle() != null) {
            selectVehicleById(sessionManager, sessionManager.getVehicle().getVehicleID(), true);
        }

        vehicleSearch = root.findViewById(ViewIds.vehicleSearch);

        vehicleSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                KeyboardUtils.hideKeyboard(root);
                // The trimmed field text after the pick is the id passed to changeVehicle, and the
                // suggestions come from getVehicleIds.
                String registrationNo = vehicleSearch.getText().toString().trim();
                activity.changeVehicle(registrationNo,false);
            }
        });

        suggestionAdapter = new FilterableStringAdapter(activity, android.R.layout.simple_dropdown_item_1line);
        suggestionAdapter.setItems(sessionManager.getVehicleIds());
        vehicleSearch.setAdapter(suggestionAdapter);

        // Suggestions appear only after at least two characters are typed.
        vehicleSearch.setThreshold(2);

        return root;
    }
}
