/*
 * Shared helpers for job screen tests. They put the job-mode driver on the home dashboard, open
 * the job list through the drawer, wait for a list to settle at an exact row count, and find a row
 * by the text it shows.
 */
package app.ui.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import support.MainScreen;

/** The job screens' tests: the job-mode driver amir in MainActivity. */
abstract class JobScreenTest extends MainScreen {

    /** amir, logged in, on the home dashboard. */
    protected void home(boolean online) {
        // online picks which of the two status strings the driver is set up with before open()
        // starts the main screen.
        driver("amir@driver.example", null, online ? "Online" : "Offline");
        open();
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
        // Both the exact count and !busy() must hold, so a list still loading cannot pass early
        // with a partial or stale count.
        waitUntil(() -> list.getAdapter().getItemCount() == rows && !busy());
        return list;
    }

    /** The row holding this text, scrolled into view. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds holders only for laid-out positions, so each row is scrolled to
            // and the looper idled before findViewHolderForAdapterPosition can return it.
            list.scrollToPosition(i);
            idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (holds(row, text)) return row;
        }
        // Reached when no bound row contains the text, including when the list is empty.
        throw new AssertionError("no row with " + text);
    }

    private static boolean holds(View v, String text) {
        // Any TextView subclass counts, buttons and edit fields included, and a substring match is
        // enough. Other leaf views return false, and groups are searched depth first.
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
