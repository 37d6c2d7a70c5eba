/*
 * Robolectric UI tests of the add-vehicle form, built on MainScreen helpers for the fake backend,
 * drawer, views and waiting. One test fills the form from server suggestions, saves it and checks
 * the toast, vehicle list, session, drawer and backend record. The other checks the refusal of an
 * unset type and that entries survive leaving and reopening the form. The suggest helper must
 * drain the filter loopers and the main looper, then advance the clock, in that order; otherwise
 * the dropdown is read before the server's suggestion arrives.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import support.MainScreen;

public class AddVehicleFragmentTest extends MainScreen {

    /** amir's add-vehicle form, opened from his vehicle list, with the vehicle types loaded. */
    private Spinner form() {
        drawer(ViewIds.vehicleItem).performClick();
        screen(VehicleListFragment.class);
        view(ViewIds.addVehicleButton).performClick();
        screen(AddVehicleFragment.class);
        Spinner types = view(ViewIds.typeSpinner);
        // Five entries mean the type list has loaded. The later setSelection calls rely on that.
        waitUntil(() -> types.getAdapter() != null && types.getAdapter().getCount() == 5);
        return types;
    }

    /** Set once the field's suggestions change or empty. */
    private static AtomicBoolean notified(AutoCompleteTextView view) {
        AtomicBoolean notified = new AtomicBoolean();
        view.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notified.set(true);
            }

            @Override
            public void onInvalidated() {
                notified.set(true);
            }
        });
        return notified;
    }

    /** Types into a suggestion field and picks the one suggestion the server gives after the pause in typing. */
    private void suggest(int field, String typed, String suggestion) {
        AutoCompleteTextView view = view(field);
        view.requestFocus();
        // Setting text on the focused field starts both its dropdown filter and the delayed server
        // lookup.
        view.setText(typed);
        // The dropdowns' own filters run on their threads; the lookup's answer comes after they are done.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only live threads named "Filter" are drained; dead loopers are skipped.
            if (looper.getThread().getName().equals("Filter") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Advancing the clock 300 ms lets the lookup, which waits for a pause in typing, fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(() -> view.getAdapter().getCount() == 1 && suggestion.equals(view.getAdapter().getItem(0)));
        view.showDropDown();
        // A CompletionInfo at position 0 commits the first dropdown entry, the only one, as a tap
        // would.
        view.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals(suggestion, text(view));
        // The pick changes the text too: its own lookup is answered here, not while the next field is typed in.
        AtomicBoolean answered = notified(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitUntil(answered::get);
    }

    @Test
    public void aVehicleIsAddedWithTheServersSuggestionsAndSetActive() {
        driver("amir@driver.example", "WXY 1234", "Offline");
        open();
        form().setSelection(3);
        suggest(ViewIds.brandField, "hon", "Honda");
        suggest(ViewIds.modelField, "civ", "Civic");
        suggest(ViewIds.brandField, "toy", "Toyota");
        // Choosing a new brand empties the model field's suggestions.
        assertEquals(0, ((AutoCompleteTextView) view(ViewIds.modelField)).getAdapter().getCount());
        suggest(ViewIds.modelField, "hi", "Hiace");
        ((EditText) view(ViewIds.vehicleIdField)).setText("pjd 9999");
        // The vehicle id field upper-cases what is typed.
        assertEquals("PJD 9999", text(view(ViewIds.vehicleIdField)));
        view(ViewIds.saveLabel).performClick();
        view(ViewIds.submitButton).performClick();

        RecyclerView list = screen(VehicleListFragment.class).requireView().findViewById(ViewIds.vehicleRecycler);
        assertEquals("Vehicle PJD 9999 added and set as active.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("PJD 9999", SessionManager.getInstance(app).getVehicle().getVehicleID());
        assertEquals("PJD 9999", text(drawer(ViewIds.vehicleIdText)));
        assertEquals("Toyota, Hiace", text(drawer(ViewIds.vehicleModelText)));
        // The backend's record must name the new vehicle as the driver's default, not just the
        // app's session.
        assertEquals("PJD 9999", backend.driver("amir@driver.example").get("DefaultVehicleID").getAsString());
    }

    @Test
    public void anEmptyFieldIsRefusedAndTheFormIsKeptWhenLeft() {
        driver("amir@driver.example", "WXY 1234", "Offline");
        open();
        form();
        view(ViewIds.submitButton).performClick();
        // Submitting with no type chosen is refused before any other field is checked.
        assertEquals("Please select the vehicle type.", ShadowToast.getTextOfLatestToast());

        ((Spinner) view(ViewIds.typeSpinner)).setSelection(1);
        ((EditText) view(ViewIds.brandField)).setText("Honda");
        ((EditText) view(ViewIds.modelField)).setText("City");
        ((EditText) view(ViewIds.vehicleIdField)).setText("abc 123");
        // Leaving and reopening the form must keep the typed values.
        main.onBackPressed();
        screen(VehicleListFragment.class);

        view(ViewIds.addVehicleButton).performClick();
        screen(AddVehicleFragment.class);
        assertEquals("Honda", text(view(ViewIds.brandField)));
        assertEquals("City", text(view(ViewIds.modelField)));
        assertEquals("ABC 123", text(view(ViewIds.vehicleIdField)));
        Spinner types = view(ViewIds.typeSpinner);
        // The type spinner is refilled asynchronously, so the restored selection at index 1 is
        // awaited rather than asserted at once.
        waitUntil(() -> "Car".equals(types.getSelectedItem()));
    }
}
