/*
 * Checks the weekly duty schedule opened from the home screen's menu. It covers today's week
 * label, a day's zone, hours and break, a refresh after the seeded data changes, paging between
 * weeks, keeping the shown week across back navigation, and the footer for a week with no duties.
 * week() computes the expected label from the same day, so the tests hold on any run date. Rows
 * are found by their date text after scrolling, because only laid-out children can be read.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.DriverScheduleDayItems;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class ScheduleListFragmentTest extends AppTest {
    /**
     * English is fixed so the expected label does not depend on the JVM's default locale.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH);
    private MainActivity a;
    private RecyclerView days;

    private void openSchedule() {
        loggedIn("amir@driver.example");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> a.getCurrentFragment() instanceof JobFragment);
        a.findViewById(ViewIds.itemEight).performClick();
        // Commits the fragment switch at once, then lays the activity out so the list exists and
        // has children when it is looked up.
        a.getSupportFragmentManager().executePendingTransactions();
        layout(a);
        days = a.findViewById(ViewIds.scheduleRecycler);
    }

    private String label() {
        return ((TextView) a.findViewById(ViewIds.dateLabel)).getText().toString();
    }

    private static String week(LocalDate day) {
        // with(MONDAY) stays in the same ISO week: for a Wednesday it goes back two days, and the
        // Sunday is four days after that day. The year comes from Sunday, so a week that spans New
        // Year shows the new year.
        LocalDate monday = day.with(DayOfWeek.MONDAY), sunday = monday.plusDays(6);
        return monday.format(DAY) + " - " + sunday.format(DAY) + " " + sunday.getYear();
    }

    /** The text of a view in the laid-out row that shows this day; null while no row shows it. */
    private String onDay(LocalDate day, int id) {
        // getValue() runs from 1 for Monday to 7 for Sunday, so subtracting one gives the row
        // position; Thursday, for example, is position 3. Scrolling there makes that row a
        // laid-out child.
        days.scrollToPosition(day.getDayOfWeek().getValue() - 1);
        layout(a);
        String name = day.format(DateTimeFormatter.ofPattern("EEE, d MMM", Locale.ENGLISH));
        for (int i = 0; i < days.getChildCount(); i++) {
            View row = days.getChildAt(i);
            // Only on-screen children are searched, and they are matched by date text because
            // child indices no longer follow adapter positions after a scroll.
            if (name.equals(((TextView) row.findViewById(ViewIds.dateText)).getText().toString())) {
                return ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theWeekOfTodayShowsItsDutiesAndThePreviousAndNextWeeksFollow() throws Exception {
        LocalDate today = LocalDate.now();
        openSchedule();
        waitUntil(() -> label().equals(week(today)));
        assertEquals("Bangsar", onDay(today, ViewIds.zoneText));
        assertEquals("08:00 - 17:00", onDay(today, ViewIds.timeText));
        assertEquals("13:00 - 14:00", onDay(today, ViewIds.breakText));
        ((List<DriverScheduleDayItems>) backend.seeded("amir@driver.example", "Schedule")).get(0).DutyEnd = "18:00";
        pullToRefresh(a.findViewById(ViewIds.refreshLayout));
        waitUntil(() -> "08:00 - 18:00".equals(onDay(today, ViewIds.timeText)));

        a.findViewById(ViewIds.nextButton).performClick();
        waitUntil(() -> label().equals(week(today.plusDays(7))));
        waitUntil(() -> "No duty".equals(onDay(today.plusDays(7), ViewIds.emptyText)));
        a.findViewById(ViewIds.prevButton).performClick();
        waitUntil(() -> label().equals(week(today)));
        a.findViewById(ViewIds.prevButton).performClick();
        waitUntil(() -> label().equals(week(today.minusDays(7))));
        waitUntil(() -> days.getAdapter().getItemCount() == 7);

        // Pushing a blank fragment and going back makes the schedule's view go and return. The
        // label must still show the week left earlier, not jump back to today.
        a.showFragment(new Fragment(), true);
        a.getSupportFragmentManager().executePendingTransactions();
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals(week(today.minusDays(7)), label());
        a.findViewById(ViewIds.nextButton).performClick();
        waitUntil(() -> label().equals(week(today)));
    }

    /** The week's date goes out in ASCII digits, as the server reads them, from a device in Arabic too. */
    @Test
    public void anArabicDeviceSeesItsWeek() {
        Locale device = Locale.getDefault();
        // The default locale is swapped before the activity is built and restored in finally, so
        // later tests keep theirs even if this one fails.
        Locale.setDefault(new Locale("ar"));
        try {
            openSchedule();
            waitUntil(() -> label().equals(week(LocalDate.now())));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aWeekWithoutDutiesShowsTheFooter() throws Exception {
        openSchedule();
        waitUntil(() -> days.getAdapter().getItemCount() == 7);
        ((List<Object>) backend.seeded("amir@driver.example", "Schedule")).clear();
        a.findViewById(ViewIds.nextButton).performClick();
        // With no duties the adapter holds a single footer row instead of seven days, and the week
        // label is blank.
        waitUntil(() -> days.getAdapter().getItemCount() == 1);
        layout(a);
        assertEquals(1, days.getChildCount());
        assertEquals("No schedule for this week.", ((TextView) days.getChildAt(0).findViewById(ViewIds.footerText)).getText().toString());
        assertEquals("", label());
    }
}
