package app.ui.fragments;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowDialog;

import support.MainScreen;

/** The job screens' tests: the job-mode driver amir in MainActivity. */
abstract class JobScreenTest extends MainScreen {

    /** amir, logged in, on the home dashboard. */
    protected void home(boolean online) {
        driver("amir@driver.example", null, online ? "Online" : "Offline");
        open();
    }

    /** A request to the job service made elsewhere (another device, the dispatcher), a GET without json; returns the reply. */
    protected String post(String endpoint, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/api/jobrequest/" + endpoint).openConnection();
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The JOBS tab opened from the drawer, once it shows this many rows. */
    protected RecyclerView jobsTab(int rows) {
        drawer(ViewIds.pendingCountView).performClick();
        screen(JobTabsFragment.class);
        return rows(ViewIds.jobList, rows);
    }

    protected RecyclerView rows(int listId, int rows) {
        waitUntil(() -> main.findViewById(listId) != null);
        RecyclerView list = main.findViewById(listId);
        waitUntil(() -> list.getAdapter().getItemCount() == rows && !busy());
        return list;
    }

    /** The row holding this text, scrolled into view. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (holds(row, text)) return row;
        }
        throw new AssertionError("no row with " + text);
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The message of the dialog on top, null when none shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : text(dialog.findViewById(android.R.id.message));
    }
}
