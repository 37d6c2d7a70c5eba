/*
 * Robolectric tests of SessionManager's login handling. Each test builds a LoginResponse from JSON
 * with Gson, applies it to the singleton and checks the derived state. The helper fixes driver id
 * 7, branch B1 and zone Z1 and varies only the status and vehicle list. The @After clear wipes the
 * stored session so no test sees another's login.
 */
package app.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garnelor.kumpooldriverapp.model.LoginResponse;
import com.google.gson.Gson;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The status and vehicle list are spliced into the JSON raw, so callers pass vehicle objects
     * already quoted and comma-separated.
     */
    private static LoginResponse login(String status, String vehicles) {
        return new Gson().fromJson("{\"DriverID\":7,\"AllowDriverChangeFirstStop\":false,\"AllowDriverOverwritePickUpDropOff\":false,\"DriverStatus\":\"" + status + "\",\"Company\":{\"BranchId\":\"B1\",\"ZoneId\":\"Z1\"},"
                + "\"VehicleList\":[" + vehicles + "]}", LoginResponse.class);
    }

    @After
    public void clear() {
        SessionManager.clear(context);
    }

    @Test
    public void loginIsKeptAcrossANewProcess() {
        SessionManager session = SessionManager.getInstance(context);
        session.applyLogin(login("online", "{\"VehicleID\":\"ABC1\"}"));
        SessionManager.save(context);
        // This change comes after save and is never stored, so the load below must bring back the
        // saved status.
        session.setDriverStatus("Offline");

        // load replaces the in-memory state with what save stored, as a new process would.
        SessionManager.load(context);
        SessionManager restored = SessionManager.getInstance(context);
        assertTrue(restored.isLoggedIn());
        assertEquals(7, restored.getDriverId());
        // The login's "online" comes back as "Online", so the status is normalised when applied.
        assertEquals("Online", restored.getDriverStatus());
        assertEquals("ABC1", restored.getVehicle().getVehicleID());
        assertEquals("Z1", restored.getZoneId());
    }

    @Test
    public void loginNormalisesStatusAndKeepsTheChoiceAmongSeveralVehicles() {
        SessionManager session = SessionManager.getInstance(context);
        // An empty status becomes Online, and with two vehicles none is chosen.
        session.applyLogin(login("", "{\"VehicleID\":\"A\"},{\"VehicleID\":\"B\"}"));
        assertEquals("Online", session.getDriverStatus());
        assertEquals(2, session.getVehicleList().size());
        assertEquals(null, session.getVehicle());
        assertEquals("support@company.example", session.getFeedbackEmail());

        // A second login with an unrecognised status gives Offline and replaces the vehicle list
        // rather than adding to it.
        session.applyLogin(login("busy", "{\"VehicleID\":\"B\"},{\"VehicleID\":\"C\"}"));
        assertEquals("Offline", session.getDriverStatus());
        assertEquals(List.of("B", "C"), session.getVehicleIds());

        SessionManager.clear(context);
        // After clear, getInstance gives a session that is no longer logged in.
        assertFalse(SessionManager.getInstance(context).isLoggedIn());
    }

    @Test
    public void aLoginWithoutTheZoneFlagsAllowsNeitherChange() {
        SessionManager session = SessionManager.getInstance(context);
        // Both Allow flags are absent from this JSON, so Gson leaves those fields unset.
        session.applyLogin(new Gson().fromJson("{\"DriverID\":7,\"DriverStatus\":\"Online\",\"Company\":{\"BranchId\":\"B1\",\"ZoneId\":\"Z1\"},\"VehicleList\":[]}", LoginResponse.class));
        assertTrue(session.isLoggedIn());
        assertFalse(session.isFirstStopChangeAllowed());
        assertFalse(session.isPickUpDropOffOverwrite());
    }
}
