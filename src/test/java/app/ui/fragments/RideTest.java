package app.ui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.activity.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

import support.AppTest;

/** The ride-only driver lim on the ride screens, reached as the app reaches them: home card, next stop, ... */
abstract class RideTest extends AppTest {
    /** Putrajaya Sentral, the first stop (pick-ups 70011 of ride 7001 and 70021 of ride 7002). */
    static final double STOP_LAT = 2.9305, STOP_LNG = 101.6695;
    MainActivity main;

    void at(double lat, double lng) {
        at(lat, lng, 0);
    }

    /** A fix of this position, taken secondsAgo. */
    void at(double lat, double lng, int secondsAgo) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis() - secondsAgo * 1000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Home's next-job card says a ride was assigned; a tap accepts it and opens the next stop. */
    NextStopFragment openNextStop() {
        loggedIn("lim@driver.example");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card = main.findViewById(ViewIds.nextJobCard);
        waitUntil(() -> "New job received".contentEquals(text(card, ViewIds.nextJobDetail)));
        card.performClick();
        waitUntil(() -> main.getCurrentFragment() instanceof NextStopFragment && next().nextStop != null);
        return next();
    }

    NextStopFragment next() {
        return (NextStopFragment) main.getCurrentFragment();
    }

    /** At the first stop (the fix secondsAgo), the driver swipes "arrived": the stop's pick-ups show. */
    NextStopFragment arrive(int secondsAgo) {
        NextStopFragment f = openNextStop();
        at(STOP_LAT, STOP_LNG, secondsAgo);
        f.arrivedButton.performClick();
        waitUntil(() -> f.viewFlipper.getDisplayedChild() == 1 && f.pickupList.getAdapter() != null);
        return f;
    }

    static CharSequence text(View root, int id) {
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? "" : view.getText();
    }

    CharSequence message(String tag) {
        return text(dialog(tag), android.R.id.message);
    }

    CharSequence title(String tag) {
        return text(dialog(tag), ViewIds.dialogTitle);
    }

    /** The dialog shown under this tag, laid out like a screen. */
    View dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        if (d == null || d.getDialog() == null || !d.getDialog().isShowing()) return null;
        return lay(d.getDialog().getWindow().getDecorView());
    }

    static View lay(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    View row(RecyclerView list, int position) {
        lay(list.getRootView());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The ride is cancelled from elsewhere (another device of the driver, as the server sees it). */
    void cancelledElsewhere(int... jobIds) throws Exception {
        for (int id : jobIds) {
            post("CancelJobRequest", "{\"JobRequestID\":" + id + ",\"CreatedBy\":1002,\"Reason\":\"Cancelled by passenger\"}");
        }
    }
}
