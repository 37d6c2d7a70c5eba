/*
 * Checks the driver profile screen opened from the drawer. The screen must show the seeded server
 * fields, with labels that follow the driver's country. It must hide rows whose value the server
 * lacks and put an end icon on the vehicle row for one vehicle. A picture taken through the main
 * screen's camera result must be uploaded and saved into the session.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.model.DriverProfile;

import org.junit.Test;

import support.MainScreen;

public class DriverProfileFragmentTest extends MainScreen {
    /**
     * Signs in the driver as offline with the given vehicle, opens the main screen and the profile
     * entry. It then waits until the profile fragment is current and its loading view is gone, so
     * the rows are filled before any assertion.
     */
    private void openProfileOf(String email, String vehicle) {
        driver(email, vehicle, "Offline");
        open();
        main.findViewById(ViewIds.itemTen).performClick();
        waitUntil(() -> main.getCurrentFragment() instanceof DriverProfileFragment
                && main.findViewById(ViewIds.LOADING_VIEW).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return text(main.findViewById(id));
    }

    @Test
    public void profileShowsTheServersRowsAndANewPictureIsUploadedThroughTheMainScreen() {
        openProfileOf("amir@driver.example", null);
        assertEquals("Amir Hassan", text(ViewIds.NAME_TEXT));
        assertEquals("MyKad No.", text(ViewIds.MYKAD_LABEL));
        assertEquals("880101-14-5678", text(ViewIds.MYKAD_TEXT));
        assertEquals("+60 123456789", text(ViewIds.PHONE_TEXT));
        assertEquals("Maybank 5140 1234 5678", text(ViewIds.BANK_TEXT));
        assertEquals("PSV Expiry", text(ViewIds.PSV_LABEL));
        assertEquals("WXY 1234", text(ViewIds.VEHICLE_REG_TEXT));
        // Index 2 of the compound drawables is the right-hand drawable; Amir's vehicle row must
        // have none.
        assertNull(((TextView) main.findViewById(ViewIds.VEHICLE_REG_TEXT)).getCompoundDrawables()[2]);
        assertEquals("GDL", text(ViewIds.VOCATIONAL_TEXT));

        main.findViewById(ViewIds.PROFILE_EDIT_ICON).performClick();
        // The edit icon starts an activity for a result; that intent is answered with a 64 by 64
        // bitmap in the data extra, the way a camera returns a thumbnail.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        ImageView picture = main.findViewById(ViewIds.PROFILE_IMAGE);
        waitUntil(() -> picture.getDrawable() != null);
        // The session is loaded again before the member info is read, so the check covers the
        // stored picture URL.
        SessionManager.load(app);
        assertTrue(SessionManager.getInstance(app).getMemberInfo().getProfilePicture().startsWith(backend.baseUrl() + "/files/driver-501"));
    }

    @Test
    public void aSingaporeDriverOfAnOkuVanSeesItsLabelsTheIconAndNoRowsForWhatTheServerLacks() throws Exception {
        // The seeded profile object is edited in place before the screen opens, so the backend
        // serves a Singapore driver without a bank account.
        DriverProfile profile = (DriverProfile) backend.seeded("lim@driver.example", "Profile");
        profile.DriverCountryCode = "SG";
        profile.DriverBankAccount = null;
        openProfileOf("lim@driver.example", "PJD 2233");
        assertEquals("NRIC / FIN No.", text(ViewIds.MYKAD_LABEL));
        assertEquals("Vocational Licence Expiry", text(ViewIds.PSV_LABEL));
        assertEquals(View.GONE, main.findViewById(ViewIds.BANK_LABEL).getVisibility());
        assertEquals(View.GONE, main.findViewById(ViewIds.BANK_TEXT).getVisibility());
        assertEquals("PJD 2233", text(ViewIds.VEHICLE_REG_TEXT));
        assertNotNull(((TextView) main.findViewById(ViewIds.VEHICLE_REG_TEXT)).getCompoundDrawables()[2]);
    }
}
