/*
 * Builds MainActivity for a seeded driver and reads what its screens show. A test shapes the
 * session with driver, gives a GPS fix with at, then calls open or start. open registers a
 * LocationUpdatesService binder first, so it is in place when setup calls bindService. Every
 * controller built is kept in opened, and closeScreens winds each down after the test and runs the
 * replies still pending. The view helpers wait with waitUntil or force a layout pass, since
 * fragments and rows appear only after looper work or layout.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;
import app.ui.fragments.JobFragment;

import com.garnelor.kumpooldriverapp.LocationUpdatesService;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.DriverVehicle;
import com.garnelor.kumpooldriverapp.model.DriverVehicleResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** MainActivity for a seeded driver, its GPS service bound as the system binds it, and what the screens show. */
public abstract class MainScreen extends AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    /**
     * Null unless open ran in this test; start alone leaves it unset.
     */
    protected LocationUpdatesService gps;
    /**
     * Every controller start built, so closeScreens also reaches screens that a test replaced by
     * starting another.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    /** This test's screens are closed and the replies still on their way land now, not in the next test. */
    @After
    public void closeScreens() throws InterruptedException {
        for (ActivityController<MainActivity> screen : opened) {
            // The state is read once, so the steps follow from it: a RESUMED screen is paused,
            // stopped and destroyed, a STARTED one is stopped and destroyed, and a destroyed one
            // is left alone.
            Lifecycle.State state = screen.get().getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) screen.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) screen.stop();
            if (state != Lifecycle.State.DESTROYED) screen.destroy();
        }
        // Lets replies still in transit reach the main looper, then runs them here.
        Thread.sleep(200);
        idle();
    }

    /** The session a login leaves (its vehicle registered with the fleet), the number verified, location and camera allowed. */
    protected SessionManager driver(String email, String vehicle, String status) {
        SessionManager session = loggedIn(email);
        session.setDriverStatus(status);
        if (vehicle != null) {
            session.setVehicleId(vehicle);
            AtomicBoolean done = new AtomicBoolean();
            // Registered through the app's own FleetApi; the wait ends on success or failure
            // alike, so a refused vehicle does not fail here.
            WebServiceUtils.getFleetApi(app).updateDriverVehicle(new DriverVehicle(session.getDriverId(), vehicle, "Online", 26, ""),
                    new Callback<DriverVehicleResponse>() {
                        public void success(DriverVehicleResponse r, Response response) { done.set(true); }
                        public void failure(RetrofitError error) { done.set(true); }
                    });
            waitUntil(done::get);
        }
        // Saved after the status and vehicle changes, so the persisted session holds them.
        SessionManager.save(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phoneNumber", "+60 123456789").apply();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        return session;
    }

    /** The device's last fix. */
    protected void at(double lat, double lng) {
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
    }

    protected static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Both clocks mark the fix as just taken, by wall time and by Robolectric's
        // elapsed-realtime clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** MainActivity started with this intent. */
    protected void open(Intent intent) {
        gps = Robolectric.setupService(LocationUpdatesService.class);
        bind(LocationUpdatesService.class, gps.onBind(null));
        start(intent);
    }

    /** MainActivity started with this intent, its GPS service not bound. */
    protected void start(Intent intent) {
        // setup runs create, start, post-create and resume and makes the window visible, so main
        // is resumed on return.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(controller);
        main = controller.get();
    }

    /** What bindService hands MainActivity for this service. */
    protected void bind(Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** MainActivity started from the launcher, on its home screen. */
    protected JobFragment open() {
        open(new Intent());
        return screen(JobFragment.class);
    }

    protected <T extends Fragment> T screen(Class<T> type) {
        // Both the type and the resumed state must hold, so a fragment still being attached is not
        // returned.
        waitUntil(() -> type.isInstance(main.getCurrentFragment()) && main.getCurrentFragment().isResumed());
        return type.cast(main.getCurrentFragment());
    }

    /** A view of the current screen. */
    protected <T extends View> T view(int id) {
        // requireView throws IllegalStateException when the current fragment has no view.
        return main.getCurrentFragment().requireView().findViewById(id);
    }

    /** A view of the drawer. */
    protected <T extends View> T drawer(int id) {
        return main.findViewById(ViewIds.drawerContainer).findViewById(id);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Waits for the home screen's replies that read the session through a reference taken before
     * (document expiry, e-money balance): one arriving after a logout cleared the session fails.
     */
    protected void settle() {
        // Reads the live instance on each pass; unless the session is ride-only, it also waits for
        // the e-money balance text to be filled.
        waitUntil(() -> SessionManager.getInstance(app).isShiftStarted()
                && (SessionManager.getInstance(app).isRideOnly() || !text(view(ViewIds.emoneyBalance)).isEmpty()));
    }

    /** The showing dialog that holds this view. */
    protected static Dialog dialogWith(int id) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(id) != null));
        // Uses the same filter as the wait, and nothing runs on the main thread in between, so get
        // finds a dialog.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).findFirst().get();
    }

    /** A row of a list, laid out on a 480x800 screen. */
    protected View row(RecyclerView list, int position) {
        // Always 480x800, whatever the display metrics say.
        return row(list, position, main.getWindow().getDecorView(), 480, 800);
    }

    /** A row of a list, the window that holds it laid out at this size. */
    protected static View row(RecyclerView list, int position, View window, int width, int height) {
        lay(window, width, height);
        // A row not laid out at this size, such as one past the visible height, has no holder, and
        // itemView then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A layout pass of this window at this size. */
    protected static View lay(View window, int width, int height) {
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, width, height);
        return window;
    }

    protected boolean busy() {
        return main.findViewById(ViewIds.progressView).getVisibility() == View.VISIBLE;
    }

    /** Flips the online switch and waits until the status change has run its course. */
    protected void toggleStatus() {
        main.onlineSwitch.performClick();
        // Relies on the switch being disabled while the change runs; a click that leaves it
        // enabled returns at the first check.
        waitUntil(() -> main.onlineSwitch.isEnabled());
    }

    protected static void idle() {
        // Runs only the tasks due now; looper time is not advanced, so delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
