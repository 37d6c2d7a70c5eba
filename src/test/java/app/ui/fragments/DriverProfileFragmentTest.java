package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.DriverProfile;
import com.garnelor.kumpooldriverapp.model.DriverVehicle;
import com.garnelor.kumpooldriverapp.model.DriverVehicleResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import support.AppTest;

public class DriverProfileFragmentTest extends AppTest {
    private MainActivity a;

    private void openProfileOf(String email) {
        loggedIn(email);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> a.getCurrentFragment() instanceof JobFragment);
        a.findViewById(ViewIds.itemTen).performClick();
        waitUntil(() -> a.getCurrentFragment() instanceof DriverProfileFragment
                && a.findViewById(ViewIds.LOADING_VIEW).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheServersRowsAndANewPictureIsUploadedThroughTheMainScreen() {
        openProfileOf("amir@driver.example");
        assertEquals("Amir Hassan", text(ViewIds.NAME_TEXT));
        assertEquals("MyKad No.", text(ViewIds.MYKAD_LABEL));
        assertEquals("880101-14-5678", text(ViewIds.MYKAD_TEXT));
        assertEquals("+60 123456789", text(ViewIds.PHONE_TEXT));
        assertEquals("Maybank 5140 1234 5678", text(ViewIds.BANK_TEXT));
        assertEquals("PSV Expiry", text(ViewIds.PSV_LABEL));
        assertEquals("WXY 1234", text(ViewIds.VEHICLE_REG_TEXT));
        assertNull(((TextView) a.findViewById(ViewIds.VEHICLE_REG_TEXT)).getCompoundDrawables()[2]);
        assertEquals("GDL", text(ViewIds.VOCATIONAL_TEXT));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(ViewIds.PROFILE_EDIT_ICON).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        ImageView picture = a.findViewById(ViewIds.PROFILE_IMAGE);
        waitUntil(() -> picture.getDrawable() != null);
        SessionManager.load(app);
        assertTrue(SessionManager.getInstance(app).getMemberInfo().getProfilePicture().startsWith(backend.baseUrl() + "/files/driver-501"));
    }

    @Test
    public void aSingaporeDriverOfAnOkuVanSeesItsLabelsTheIconAndNoRowsForWhatTheServerLacks() throws Exception {
        DriverProfile profile = (DriverProfile) backend.seeded("lim@driver.example", "Profile");
        profile.DriverCountryCode = "SG";
        profile.DriverBankAccount = null;
        AtomicBoolean driving = new AtomicBoolean();
        WebServiceUtils.getFleetApi(app).updateDriverVehicle(new DriverVehicle(1002, "PJD 2233", "Offline", 26, null),
                new Callback<DriverVehicleResponse>() {
                    @Override public void success(DriverVehicleResponse r, Response response) { driving.set(true); }
                    @Override public void failure(RetrofitError error) { throw error; }
                });
        waitUntil(driving::get);

        openProfileOf("lim@driver.example");
        assertEquals("NRIC / FIN No.", text(ViewIds.MYKAD_LABEL));
        assertEquals("Vocational Licence Expiry", text(ViewIds.PSV_LABEL));
        assertEquals(View.GONE, a.findViewById(ViewIds.BANK_LABEL).getVisibility());
        assertEquals(View.GONE, a.findViewById(ViewIds.BANK_TEXT).getVisibility());
        assertEquals("PJD 2233", text(ViewIds.VEHICLE_REG_TEXT));
        assertNotNull(((TextView) a.findViewById(ViewIds.VEHICLE_REG_TEXT)).getCompoundDrawables()[2]);
    }
}
