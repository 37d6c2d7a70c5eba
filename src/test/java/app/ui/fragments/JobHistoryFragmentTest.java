/*
 * Checks the job history screen. It covers the list opened from the drawer, pull to refresh, the
 * date filter dialog with its presets and custom range, paging as the list scrolls, and opening a
 * past job read-only. Seeded completed jobs are spread over 0, 1, 3 and 20 days ago, so each
 * filter has a known expected set. endedIn computes that set for the calendar presets whose bounds
 * move with today. Two tests overlap a pull with a new request and check that only the latest
 * request's reply is listed.
 */
package app.ui.fragments;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.view.CompoundTitleAndDescView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JobHistoryFragmentTest extends JobScreenTest {
    private final LocalDate today = LocalDate.now();

    /** History from the drawer; job 4002 ended today, 4001 yesterday, 4003 three days and 4004 twenty days ago. */
    private RecyclerView history(int rows) {
        // Job 4002 is re-seeded to finish at the start of today, so the default Today filter lists
        // it alone.
        backend.putJob(4002, 4002, "{\"CompletedTimestamp\": \"day+0 00:00\"}");
        home(false);
        drawer(ViewIds.itemTwo).performClick();
        screen(JobHistoryFragment.class);
        return rows(ViewIds.recyclerView, rows);
    }

    /** The job ids the list shows, top to bottom. */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling makes the recycler bind that row before its
            // holder is read; rows without a job title are skipped.
            list.scrollToPosition(i);
            idle();
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(ViewIds.jobTitle);
            // Everything up to and including the last # is removed from the title, leaving the id.
            if (title != null) ids.add(text(title).replaceAll(".*#", ""));
        }
        return ids;
    }

    private View filter(String option) {
        view(ViewIds.filterButton).performClick();
        idle();
        return pick(option);
    }

    /** The open date filter dialog, this option checked. */
    private View pick(String option) {
        // The filter dialog is a child fragment of the current screen, tagged messages; the decor
        // view of its window holds the option radio group.
        View dialog = ((DialogFragment) main.getCurrentFragment().getChildFragmentManager().findFragmentByTag("messages")).requireDialog().getWindow().getDecorView();
        RadioGroup options = dialog.findViewById(ViewIds.dateOptionsGroup);
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton button = (RadioButton) options.getChildAt(i);
            // Only a button whose label matches is clicked, so an option with no match, such as
            // none, leaves nothing checked.
            if (text(button).equals(option)) button.performClick();
        }
        return dialog;
    }

    private void shows(RecyclerView list, String option, String... ids) {
        filter(option).findViewById(ViewIds.okButton).performClick();
        // The refresh spinner must also have stopped, so a list read mid-load is not accepted.
        waitUntil(() -> !((SwipeRefreshLayout) view(ViewIds.jobRefreshLayout)).isRefreshing()
                && ids(list).equals(List.of(ids)));
        assertEquals(option, text(view(ViewIds.filterLabel)));
    }

    @Test
    public void historyListsTodayThenAChosenRangeAndOpensAJobReadOnly() throws Exception {
        RecyclerView list = history(1);
        assertEquals(List.of("4002"), ids(list));
        // A second pull while the first one's reply is on its way lists the jobs as they are now.
        pullToRefresh(view(ViewIds.jobRefreshLayout));
        // The 300 ms sleep lets the first pull's request go out before the backend changes and the
        // second pull starts.
        Thread.sleep(300);
        backend.putJob(4002, 4005, "{\"CompletedTimestamp\": \"day+0 00:01\"}");
        pullToRefresh(view(ViewIds.jobRefreshLayout));
        // Job 4005, finished a minute after 4002, is listed above it.
        waitUntil(() -> ids(list).equals(List.of("4005", "4002")));
        shows(list, "Last 30 Days", "4001", "4003", "4004");

        row(list, "#4003").performClick();
        // Pending transactions are run so the loading view can be checked before the detail's data
        // arrives.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(view(ViewIds.loadingView).isShown());
        screen(JobDetailFragment.class);
        waitUntil(() -> text(view(ViewIds.jobIdText)).equals("Job #4003"));
        assertEquals("CANCELLED", text(view(ViewIds.jobStatusText)));
        assertEquals("Cancelled", text(view(ViewIds.chargeText)));
        assertEquals("Customer cancelled the order", text(((CompoundTitleAndDescView) view(ViewIds.cancelRemarkView)).getDescriptionTextView()));
    }

    /** A range chosen while a reply of the one before is on its way, or after the screen turned, is listed alone. */
    @Test
    public void theRangeChosenLastIsListed() throws Exception {
        RecyclerView list = history(1);
        View dialog = filter("Last 30 Days");
        pullToRefresh(view(ViewIds.jobRefreshLayout));
        Thread.sleep(300);
        dialog.findViewById(ViewIds.okButton).performClick();
        waitUntil(() -> ids(list).equals(List.of("4001", "4003", "4004")));

        filter("Yesterday");
        // Recreating the activity is the screen turn; the restored screen's dialog is used to pick
        // Yesterday again, and its new recycler is read.
        main = controller.recreate().get();
        screen(JobHistoryFragment.class);
        pick("Yesterday").findViewById(ViewIds.okButton).performClick();
        RecyclerView turned = view(ViewIds.recyclerView);
        waitUntil(() -> ids(turned).equals(List.of("4001")));
    }

    private String[] endedIn(LocalDate from, LocalDate to) {
        List<String> ids = new ArrayList<>();
        // Days ago for each seeded job, paired by index with the ids below.
        int[] ago = {0, 1, 3, 20};
        String[] id = {"4002", "4001", "4003", "4004"};
        for (int i = 0; i < ago.length; i++) {
            LocalDate day = today.minusDays(ago[i]);
            // Both bounds are inclusive. With today a Wednesday, This Week starts on Monday, two
            // days ago, so 4002 and 4001 fall in and 4003, three days ago, does not.
            if (!day.isBefore(from) && !day.isAfter(to)) ids.add(id[i]);
        }
        return ids.toArray(new String[0]);
    }

    @Test
    public void eachPresetAndACustomRangeListItsJobs() {
        RecyclerView list = history(1);
        View none = filter("none");
        none.findViewById(ViewIds.okButton).performClick();
        assertEquals("Please select any option.", ShadowToast.getTextOfLatestToast());
        none.findViewById(ViewIds.cancelButton).performClick();
        shows(list, "Yesterday", "4001");
        shows(list, "Last 7 Days", "4001", "4003");
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        shows(list, "This Week", endedIn(monday, monday.plusDays(6)));
        shows(list, "This Month", endedIn(today.withDayOfMonth(1), today.with(TemporalAdjusters.lastDayOfMonth())));
        LocalDate lastMonth = today.minusMonths(1);
        shows(list, "Last Month", endedIn(lastMonth.withDayOfMonth(1), lastMonth.with(TemporalAdjusters.lastDayOfMonth())));

        View dialog = filter("Custom Range");
        ShadowToast.reset();
        dialog.findViewById(ViewIds.okButton).performClick();
        assertEquals("Please select any option.", ShadowToast.getTextOfLatestToast());
        for (int input : new int[]{ViewIds.startDateInput, ViewIds.endDateInput}) {
            // The start is 20 days ago and the end 3 days ago, so with inclusive bounds 4003 and
            // 4004 are listed.
            LocalDate day = today.minusDays(input == ViewIds.startDateInput ? 20 : 3);
            dialog.findViewById(input).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months are zero-based, hence the minus one.
            picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        dialog.findViewById(ViewIds.okButton).performClick();
        waitUntil(() -> ids(list).equals(List.of("4003", "4004")));
        assertEquals(String.format("%1$td/%1$tm/%1$tY - %2$td/%2$tm/%2$tY", today.minusDays(20), today.minusDays(3)),
                text(view(ViewIds.dateRangeText)));
    }

    @Test
    public void historyLoadsTwentyJobsAtATimeAsTheListScrolls() {
        // 21 more jobs ending today plus 4002 make 22 rows: the first page shows 20 and the scroll
        // loads the remaining two.
        for (int i = 1; i <= 21; i++) backend.putJob(4002, 9000 + i, "{\"CompletedTimestamp\": \"day+0 00:00\"}");
        RecyclerView list = history(20);
        list.scrollBy(0, 100_000);
        rows(ViewIds.recyclerView, 22);
    }
}
