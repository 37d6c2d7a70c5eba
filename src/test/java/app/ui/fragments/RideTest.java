/*
 * Base for the ride-screen tests. It logs the driver in, starts the main activity and taps through
 * home to the next-stop screen, so each test starts from real navigation rather than a hand-built
 * fragment. It also fakes GPS fixes of a chosen age, finds dialogs by fragment tag, reads text
 * defensively and posts cancellations to the server. Its lookups return null or an empty string
 * instead of throwing, which lets waitUntil keep polling until a view or dialog appears.
 */
package app.ui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import java.time.Duration;

import support.MainScreen;

/** The ride-only driver lim on the ride screens, reached as the app reaches them: home card, next stop, ... */
abstract class RideTest extends MainScreen {
    /** Putrajaya Sentral, the first stop (pick-ups 70011 of ride 7001 and 70021 of ride 7002). */
    static final double STOP_LAT = 2.9305, STOP_LNG = 101.6695;

    /** A fix of this position, taken secondsAgo. */
    void at(double lat, double lng, int secondsAgo) {
        Location l = fix(lat, lng);
        // Backdating by secondsAgo sets how stale the fix is, and 1000L keeps the arithmetic in
        // long milliseconds. For example, 90 seconds moves the time back 90000 ms.
        l.setTime(l.getTime() - secondsAgo * 1000L);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Home's next-job card says a ride was assigned; a tap accepts it and opens the next stop. */
    NextStopFragment openNextStop() {
        loggedIn("lim@driver.example");
        // The permission is granted before start so the activity has it from its first launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start(new Intent());
        View card = main.findViewById(ViewIds.nextJobCard);
        waitUntil(() -> "New job received".contentEquals(text(card, ViewIds.nextJobDetail)));
        card.performClick();
        // The wait covers both the fragment switch and its stop, since nextStop can still be null
        // just after the switch.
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
        // Arriving flips the view to child index 1 and gives the pick-up list an adapter. Both are
        // awaited so callers can read the list at once.
        waitUntil(() -> f.viewFlipper.getDisplayedChild() == 1 && f.pickupList.getAdapter() != null);
        return f;
    }

    static CharSequence text(View root, int id) {
        // A null root, or an id not found under it, yields "" instead of throwing, so callers can
        // compare text before a dialog shows.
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
        // Idles first so that a dialog committed by a preceding click is attached before the
        // lookup.
        idle();
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Also returns null for a dialog that is dismissed or not yet showing, not only for a
        // missing fragment.
        if (d == null || d.getDialog() == null || !d.getDialog().isShowing()) return null;
        // Laying the decor view out at 1080x1920 gives the dialog's children sizes, so they can be
        // read and clicked like views in an activity.
        return lay(d.getDialog().getWindow().getDecorView(), 1080, 1920);
    }

    /** A row of a list on a screen or a dialog, laid out at 1080x1920. */
    @Override
    protected View row(RecyclerView list, int position) {
        return row(list, position, list.getRootView(), 1080, 1920);
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The ride is cancelled from elsewhere (another device of the driver, as the server sees it). */
    void cancelledElsewhere(int... jobIds) throws Exception {
        // Posts one cancellation per id, in the given order; with no ids nothing is posted.
        for (int id : jobIds) {
            post("CancelJobRequest", "{\"JobRequestID\":" + id + ",\"CreatedBy\":1002,\"Reason\":\"Cancelled by passenger\"}");
        }
    }
}
