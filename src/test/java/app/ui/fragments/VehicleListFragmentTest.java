/*
 * Exercises choosing the driver's vehicle by list row, by search completion and by barcode scan.
 * Each choice must reach three places: the session, the drawer's vehicle text and the driver
 * record in the fake backend. using() is the shared check, so it must follow every selection
 * before the next one starts. It waits until no request is pending and the drawer shows the plate,
 * then compares the session and the backend.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

import com.example.swipebutton_library.SwipeButton;
import com.garnelor.kumpooldriverapp.activity.CustomScannerActivity;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import support.MainScreen;

public class VehicleListFragmentTest extends MainScreen {

    private static final String AMIR = "amir@driver.example";

    private String vehicle() {
        // Reads the plate of the vehicle the session holds right now.
        return SessionManager.getInstance(app).getVehicle().getVehicleID();
    }

    /** Waits until the vehicle change has been registered and the drawer shows it. */
    private void using(String vehicle) {
        // The wait also covers !busy(), so the backend comparison runs only after the update
        // request has finished, not just after the drawer text changed.
        waitUntil(() -> !busy() && vehicle.equals(text(drawer(ViewIds.vehicleIdText))));
        assertEquals(vehicle, vehicle());
        assertEquals(vehicle, backend.driver(AMIR).get("DefaultVehicleID").getAsString());
    }

    @Test
    public void aDriverWithSeveralVehiclesChoosesOneBeforeLeaving() {
        // The driver starts with no vehicle. The CHOOSE_VEHICLE extra opens the app straight onto
        // the list.
        driver(AMIR, null, "Offline");
        open(new Intent().putExtra("CHOOSE_VEHICLE", true));
        screen(VehicleListFragment.class);
        RecyclerView list = view(ViewIds.vehicleRecycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("VBA 5678", text(row(list, 1).findViewById(ViewIds.title_text)));
        // The details text joins make and model with a comma and a space.
        assertEquals("Toyota, Innova", text(row(list, 1).findViewById(ViewIds.details_text)));
        // Nothing is selected yet, so both selection icons are INVISIBLE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(ViewIds.selected_icon).getVisibility());

        // Back without a chosen vehicle is refused with a toast, and the list screen stays.
        main.onBackPressed();
        assertEquals("Please select a vehicle.", ShadowToast.getTextOfLatestToast());
        screen(VehicleListFragment.class);

        AutoCompleteTextView search = view(ViewIds.vehicleSearch);
        search.requestFocus();
        search.setText("vb");
        // "vb" matches one of the two vehicles. The wait covers the adapter's asynchronous
        // filtering.
        waitUntil(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        // showDropDown followed by a commit at position 0 picks the only suggestion, the same as
        // tapping it.
        search.onCommitCompletion(new CompletionInfo(0, 0, null));
        using("VBA 5678");
        assertEquals(View.VISIBLE, row(list, 1).findViewById(ViewIds.selected_icon).getVisibility());

        // Tapping row 0 switches to the other vehicle, which also clears row 1's icon.
        row(list, 0).performClick();
        using("WXY 1234");
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(ViewIds.selected_icon).getVisibility());
        // With a vehicle chosen, back now leaves for the dashboard.
        main.onBackPressed();
        screen(JobFragment.class);
        drawer(ViewIds.vehicleItem).performClick();
        // The fragment reopened from the drawer has a new RecyclerView, so list is looked up
        // again. The old reference belongs to the removed view.
        list = screen(VehicleListFragment.class).requireView().findViewById(ViewIds.vehicleRecycler);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(ViewIds.selected_icon).getVisibility());
    }

    @Test
    public void aScannedVehicleIsShownForConfirmationThenUsed() {
        driver(AMIR, "WXY 1234", "Offline");
        open();
        drawer(ViewIds.vehicleItem).performClick();
        screen(VehicleListFragment.class);
        view(ViewIds.scanButton).performClick();
        // The scanner is started for a result, and the test answers it through receiveResult
        // instead of running it.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is built once only to check that its layout contains the barcode view.
        assertTrue(Robolectric.buildActivity(CustomScannerActivity.class, scan).create().get().findViewById(ViewIds.barcodeScanner) != null);
        // A cancelled scan leaves the list screen in place.
        shadowOf(main).receiveResult(scan, Activity.RESULT_CANCELED, null);
        screen(VehicleListFragment.class);

        view(ViewIds.scanButton).performClick();
        scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // "xyz 1" matches no vehicle. The scan screen opens with flipper child 1 shown.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "xyz 1"));
        screen(VehicleScanFragment.class);
        assertEquals(1, ((ViewFlipper) view(ViewIds.vehicleFlipper)).getDisplayedChild());

        view(ViewIds.scanButton).performClick();
        scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // The lower-case scan "vba 5678" still matches "VBA 5678", so matching ignores case. Child
        // 0 then shows the vehicle's details.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "vba 5678"));
        idle();
        assertEquals(0, ((ViewFlipper) view(ViewIds.vehicleFlipper)).getDisplayedChild());
        assertEquals("VBA 5678", text(view(ViewIds.plateText)));
        assertEquals("Toyota, Innova", text(view(ViewIds.detailsText)));
        ((SwipeButton) view(ViewIds.swipeButton)).performClick();
        using("VBA 5678");
    }
}
