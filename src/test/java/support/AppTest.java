/*
 * Shared setup and helpers for the app's Robolectric tests. startApp runs before each test and
 * resets what outlives one: the process-wide LocalBroadcastManager, the backend's seeded state,
 * the session and the network country. Nothing runs the main looper on its own, so the helpers
 * that wait for the app (waitUntil, nextStarted, replyAfter) idle it while polling. post and
 * replyAfter reach the backend's port over HTTP directly.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.driver.ui.SessionManager;

import backend.Backend;

import keystore.KeyStoreStandIn;

import com.garnelor.kumpooldriverapp.model.LoginResponse;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: a freshly seeded backend stand-in (api.base points at it), the keystore
 * stand-in, an empty session, and a device in Malaysia. Replies arrive on the main looper; waitUntil runs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected Backend backend;

    /** Screens of earlier tests are never destroyed, and LocalBroadcastManager is one per process: none hears this test's broadcasts. */
    @Before
    public void startApp() throws Exception {
        // Nulling the private static mInstance makes the next getInstance build a new manager,
        // leaving older receivers on the old one; if that field is renamed, getDeclaredField
        // throws.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Runs before the session is cleared and before any screen is built, so api.base already
        // names this server.
        backend = Backend.start();
        KeyStoreStandIn.install();
        SessionManager.clear(app);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("my");
    }

    /** Runs the main looper's due tasks until the condition holds, as replies come in from the backend. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Due tasks run before each check, so a callback posted since the last pass counts. A
            // condition that already holds returns with no sleep, and one met on the last pass
            // still beats the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another screen, and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued while polling; get then removes it, so a later call waits
        // for a newer one.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of a view of the dialog shown last (android.R.id.message for a plain message); null when none shows. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest is dismissed; a missing view, or one that is
        // not a TextView, throws instead.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A request to the job service made elsewhere (another device, the dispatcher), a GET without json; returns the reply. */
    protected String post(String endpoint, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/api/jobrequest/" + endpoint).openConnection();
        // Writing a body after setDoOutput makes HttpURLConnection send a POST; without json it
        // stays a GET.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so only successful replies come
        // back.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The backend stops, and a stand-in on its port holds the requests that meanwhile makes: they
     * get this reply only once it has run. Returns when the app has had half a second to take it.
     */
    protected void replyAfter(Runnable meanwhile, int status, String body) throws Exception {
        // Stopping first frees the port; stop also drops the running instance, so the next
        // Backend.start builds a new server and tries this port again.
        backend.stop();
        CountDownLatch done = new CountDownLatch(1), replied = new CountDownLatch(1);
        // Uses the same loopback port, so URLs the app built from api.base reach this server;
        // binding fails if the port is still held.
        HttpServer late = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(backend.baseUrl()).getPort()), 0);
        late.createContext("/", exchange -> {
            try {
                // Each request blocks here until meanwhile has returned, so the app gets no reply
                // while it runs; all requests get the same status and body.
                done.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            exchange.close();
            replied.countDown();
        });
        late.start();
        try {
            meanwhile.run();
            done.countDown();
            assertTrue(replied.await(10, TimeUnit.SECONDS));
            // Half a second counted from the reply, during which waitUntil keeps idling the main
            // looper for the app's callbacks.
            long handled = System.currentTimeMillis() + 500;
            waitUntil(() -> System.currentTimeMillis() > handled);
        } finally {
            // In finally so the port is freed even when the assertion fails; the backend stays
            // stopped until the next startApp.
            late.stop(0);
        }
    }

    /** A layout pass of the screen, as the next frame makes it: lists then hold their rows. */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /** The end of a pull-down gesture on the list: its SwipeRefreshLayout refreshes. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // Calls the registered listener straight from the private mListener: isRefreshing is left
        // as it was, and with no listener the call throws NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Leaves the session as a login of this seeded driver leaves it: number verified, session saved. */
    protected SessionManager loggedIn(String email) {
        // Uses the date pattern that backend.driver writes with, so the reply's Date fields parse
        // back.
        LoginResponse login = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                .fromJson(backend.driver(email), LoginResponse.class);
        SessionManager session = SessionManager.getInstance(app);
        session.applyLogin(login);
        SessionManager.save(app);
        // apply writes to disk later, but the in-memory preferences hold the flag at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("phoneVerified", true).apply();
        return session;
    }
}
