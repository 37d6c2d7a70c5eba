/*
 * Checks the assigned and broadcast job lists. It covers paging twenty at a time, a second pull
 * made while one is pending, and refusing a locked job. It also covers the availability check that
 * refuses a broadcast job taken by another driver and reloads the list until it is empty.
 */
package app.ui.fragments;

import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.driver.ui.ViewIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JobListFragmentTest extends JobScreenTest {

    @Test
    public void assignedJobsLoadTwentyAtATimeAsTheListScrollsAndOpen() {
        // 21 extra jobs plus the three seeded assigned jobs make 24 rows, of which the first page
        // shows 20.
        for (int i = 1; i <= 21; i++) backend.putJob(5003, 8000 + i, "{}");
        home(false);
        RecyclerView list = jobsTab(20);
        idle();
        // After the first page arrives, the refresh spinner must be off before the list is
        // scrolled.
        assertFalse(((SwipeRefreshLayout) view(ViewIds.refreshLayout)).isRefreshing());
        list.scrollBy(0, 100_000);
        rows(ViewIds.jobList, 24);

        row(list, "#5001").performClick();
        screen(JobFragment.class);
        waitUntil(() -> text(view(ViewIds.jobId)).startsWith("Job #5001"));
    }

    /** A pull while the page of the pull before is on its way lists the jobs as they are now. */
    @Test
    public void aSecondPullListsTheJobsAsTheyAreNow() throws Exception {
        home(false);
        jobsTab(3);
        pullToRefresh(view(ViewIds.refreshLayout));
        // The sleep lets the first page request start before job 5004 is added; the second pull
        // must then list four rows.
        Thread.sleep(300);
        backend.putJob(5003, 5004, "{}");
        pullToRefresh(view(ViewIds.refreshLayout));
        rows(ViewIds.jobList, 4);
    }

    @Test
    public void aLockedJobDoesNotOpen() {
        backend.putJob(5002, 5002, "{\"NotAllowViewDetails\": true}");
        home(false);
        row(jobsTab(3), "#5002").performClick();
        assertEquals("This job is locked.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getCurrentFragment() instanceof JobTabsFragment);
    }

    /** From the dashboard's broadcast card; a job taken meanwhile is refused and the list reloads, down to empty. */
    @Test
    public void aBroadcastJobIsCheckedForAvailabilityBeforeItOpens() throws Exception {
        home(true);
        waitUntil(() -> text(view(ViewIds.broadcastCount)).equals("2"));
        view(ViewIds.jobDashboardRoot).findViewById(ViewIds.nextStopCard).performClick();
        RecyclerView list = rows(ViewIds.jobList, 2);

        // Job 5102 is re-seeded as accepted by driver 1002, so opening it is refused and the list
        // drops to one row.
        backend.putJob(5102, 5102, "{\"Status\": \"ACCEPTED\", \"Driver\": 1002}");
        row(list, "#5102").performClick();
        waitUntil(() -> "Job #5102 has been taken or is no longer available.".equals(dialogText(android.R.id.message)));
        rows(ViewIds.jobList, 1);
        assertTrue(main.getCurrentFragment() instanceof JobListFragment);

        backend.putJob(5101, 5101, "{\"Status\": \"ACCEPTED\", \"Driver\": 1002}");
        pullToRefresh((SwipeRefreshLayout) view(ViewIds.refreshLayout));
        // With both jobs taken, the adapter keeps a single empty-state row, so one item and one
        // child mean the list is empty.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1
                && text(list.getChildAt(0).findViewById(ViewIds.jobListEmpty)).equals("No jobs yet."));
    }
}
