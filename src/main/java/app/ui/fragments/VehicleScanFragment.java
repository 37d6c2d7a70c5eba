/*
 * Shows a vehicle picked by ID, from the "VehicleID" argument or from a scanned QR code, and lets
 * the driver confirm it with a swipe. showVehicle looks the ID up, upper-cased, in the session's
 * vehicle map. On a match it shows flipper page 0 with the plate and the make and model, and the
 * swipe calls activity.changeVehicle. Otherwise it shows page 1 with a scan button and a back
 * link. Each scan result replaces vehicleId and runs showVehicle again.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;

import com.example.swipebutton_library.SwipeButton;
import com.garnelor.kumpooldriverapp.model.Vehicle;

import java.util.LinkedHashMap;

import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.example.swipebutton_library.OnActiveListener;

public class VehicleScanFragment extends BaseFragment {

    private ViewFlipper flipper;
    private TextView plateText;
    private TextView detailsText;
    private SwipeButton swipeButton;
    private TextView scanPrompt;
    private Button scanButton;
    private TextView backText;

    /**
     * Raw ID from the argument or the last scan; it is upper-cased only at lookup.
     */
    private String vehicleId;

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created,
     * which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<ScanOptions> scanLauncher =
            registerForActivityResult(new ScanContract(), this::onScanResult);

    public VehicleScanFragment() {
    }

    private void showVehicle() {
        boolean foundVehicle = false;
        if (vehicleId != null && !vehicleId.isEmpty()) {
            LinkedHashMap<String, Vehicle> vehicles = SessionManager.getInstance(getContext()).getVehicles();
            // The map keys must be upper case to match; for example, a scanned "abc123" finds the
            // key "ABC123".
            final String vehicleId = this.vehicleId.toUpperCase();
            // A key mapped to null counts as not found, just like an absent key.
            if (vehicles != null && !vehicles.isEmpty() && vehicles.containsKey(vehicleId)){
                final Vehicle vehicle = vehicles.get(vehicleId);
                if (vehicle != null) {
                    foundVehicle = true;
                    flipper.setDisplayedChild(0);
                    plateText.setText(vehicleId);
                    detailsText.setText(String.format("%s, %s", vehicle.getManufacturer(), vehicle.getModel()));

                    // The listener captures the matched vehicle, so a later swipe switches to this
                    // vehicle even if another scan follows.
                    swipeButton.setOnActiveListener(new OnActiveListener() {
                        @Override
                        public void onActive() {
                            activity.changeVehicle(vehicle.getVehicleID(), true);
                        }
                    });
                    // On the found page, tapping the prompt text starts a new scan.
                    scanPrompt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startScan();
                        }
                    });
                }
            }
        }

        // Covers a null or empty ID, a missing or empty vehicle map, and an unknown key.
        if (!foundVehicle) {
            flipper.setDisplayedChild(1);
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startScan();
                }
            });
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popBackStack();
                }
            });
        }
    }

    private void onScanResult(ScanIntentResult result) {
        // A cancelled scan returns null contents, which keeps the current page and vehicleId.
        if (result.getContents() != null) {
            vehicleId = result.getContents();
            showVehicle();
        }
    }

    public static VehicleScanFragment newInstance(String vehicleId) {
        final VehicleScanFragment fragment = new VehicleScanFragment();
        final Bundle args = new Bundle();
        args.putString("VehicleID", vehicleId);
        fragment.setArguments(args);
        return fragment;
    }

    private void startScan() {
        ScanOptions options = new ScanOptions();
        // Only QR codes are accepted, without a beep and with the orientation locked.
        options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
        options.setPrompt("Scan a QR code");
        options.setBeepEnabled(false);
        options.setOrientationLocked(true);
        scanLauncher.launch(options);
    }

    @Override
    protected boolean shouldLoadOnResume() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        flipper = view.findViewById(ViewIds.vehicleFlipper);
        plateText = view.findViewById(ViewIds.plateText);
        detailsText = view.findViewById(ViewIds.detailsText);
        swipeButton = view.findViewById(ViewIds.swipeButton);
        scanPrompt = view.findViewById(ViewIds.actionText);
        scanButton = view.findViewById(ViewIds.scanButton);
        backText = view.findViewById(ViewIds.backText);
        // Runs last because showVehicle uses every view found above.
        showVehicle();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        final Bundle args = getArguments();
        // Without arguments vehicleId stays null, so showVehicle opens on the scan page.
        if (args != null)
            vehicleId = args.getString("VehicleID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(LayoutIds.vehicleScan, container, false);
    }
}
