/*
 * Checks one driver's payout history: its paging, its empty card and its refresh. Each test edits
 * the backend's seeded payout list first, then opens the app logged in, waits for the job screen
 * and taps itemTwo to reach the history. row() scrolls and lays out before reading a cell, because
 * a RecyclerView has holders only for laid-out positions.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.TotalJobsAndCommissionResponse;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class PayoutHistoryFragmentTest extends AppTest {
    private MainActivity a;
    private RecyclerView list;

    @SuppressWarnings("unchecked")
    private List<TotalJobsAndCommissionResponse> payouts() throws Exception {
        // Tests change this list in place and expect the next history request to reflect it.
        return (List<TotalJobsAndCommissionResponse>) backend.seeded("lim@driver.example", "Payouts");
    }

    private void openHistory() {
        loggedIn("lim@driver.example");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> a.getCurrentFragment() instanceof JobFragment);
        a.findViewById(ViewIds.itemTwo).performClick();
        // Idling the main looper lets the fragment switch finish so the list view can be found.
        shadowOf(Looper.getMainLooper()).idle();
        list = a.findViewById(ViewIds.listRecycler);
    }

    private String row(int position, int id) {
        list.scrollToPosition(position);
        layout(a);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String day(int daysAgo) {
        // Formats a date the way the rows show it. Locale.ENGLISH keeps the month abbreviation
        // fixed whatever the machine's locale.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH));
    }

    @Test
    public void payoutsComeInPagesOfTwentyAppendedAtTheEnd() throws Exception {
        // Days 4 to 25 add 22 payouts to the three seeded ones, the newest at day 1, for 25 in
        // all. The first page holds 20 and the second the last 5.
        for (int day = 4; day < 26; day++) {
            TotalJobsAndCommissionResponse payout = new TotalJobsAndCommissionResponse();
            payout.Date = LocalDate.now().minusDays(day).toString();
            payouts().add(payout);
        }
        openHistory();
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(day(1), row(0, ViewIds.dateText));
        assertEquals("RM 182.50", row(0, ViewIds.totalEarningsText));

        // Scrolling far past the end reaches the bottom and loads the next page, appended after
        // the first: row 18 is day 19 and row 24 is day 25.
        list.scrollBy(0, 100_000);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(day(19), row(18, ViewIds.dateText));
        assertEquals(day(25), row(24, ViewIds.dateText));

        pullToRefresh(a.findViewById(ViewIds.payoutRefreshLayout));
        waitUntil(() -> !((SwipeRefreshLayout) a.findViewById(ViewIds.payoutRefreshLayout)).isRefreshing());
        // A refresh starts again from the first page, so the list drops back to 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutPayoutsTheEmptyCardShowsAndARefreshStartsOver() throws Exception {
        // The seeded payouts are copied before being cleared, so the empty card shows first and
        // the same payouts can be put back later.
        List<TotalJobsAndCommissionResponse> later = new ArrayList<>(payouts());
        payouts().clear();
        openHistory();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("No payout history yet.", row(0, ViewIds.messageText));

        // A second pull while the first one's reply is on its way lists the payouts as they are now.
        pullToRefresh(a.findViewById(ViewIds.payoutRefreshLayout));
        // The sleep lets the first pull's request get under way against the empty list before the
        // payouts return. The second pull must then end with three rows, not the empty card.
        Thread.sleep(300);
        payouts().addAll(later);
        pullToRefresh(a.findViewById(ViewIds.payoutRefreshLayout));
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(day(3), row(2, ViewIds.dateText));
    }
}
