package app.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.activity.MainActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import support.AppTest;

public class ScheduleListFragmentTest extends AppTest {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d MMM", Locale.ENGLISH);
    private MainActivity a;
    private RecyclerView days;

    private void openSchedule() {
        loggedIn("amir@driver.example");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> a.getCurrentFragment() instanceof JobFragment);
        a.findViewById(ViewIds.itemEight).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        layout(a);
        days = a.findViewById(ViewIds.scheduleRecycler);
    }

    private String label() {
        return ((TextView) a.findViewById(ViewIds.dateLabel)).getText().toString();
    }

    private static String week(LocalDate day) {
        LocalDate monday = day.with(DayOfWeek.MONDAY), sunday = monday.plusDays(6);
        return monday.format(DAY) + " - " + sunday.format(DAY) + " " + sunday.getYear();
    }

    /** The text of a view in the laid-out row that shows this day; null while no row shows it. */
    private String onDay(LocalDate day, int id) {
        days.scrollToPosition(day.getDayOfWeek().getValue() - 1);
        layout(a);
        String name = day.format(DateTimeFormatter.ofPattern("EEE, d MMM", Locale.ENGLISH));
        for (int i = 0; i < days.getChildCount(); i++) {
            View row = days.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(ViewIds.dateText)).getText().toString())) {
                return ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theWeekOfTodayShowsItsDutiesAndThePreviousAndNextWeeksFollow() {
        LocalDate today = LocalDate.now();
        openSchedule();
        waitUntil(() -> label().equals(week(today)));
        assertEquals("Bangsar", onDay(today, ViewIds.zoneText));
        assertEquals("08:00 - 17:00", onDay(today, ViewIds.timeText));
        assertEquals("13:00 - 14:00", onDay(today, ViewIds.breakText));

        a.findViewById(ViewIds.nextButton).performClick();
        waitUntil(() -> label().equals(week(today.plusDays(7))));
        waitUntil(() -> "No duty".equals(onDay(today.plusDays(7), ViewIds.emptyText)));
        a.findViewById(ViewIds.prevButton).performClick();
        waitUntil(() -> label().equals(week(today)));
        a.findViewById(ViewIds.prevButton).performClick();
        waitUntil(() -> label().equals(week(today.minusDays(7))));
        waitUntil(() -> days.getAdapter().getItemCount() == 7);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDriverWithoutDutiesSeesTheFooter() throws Exception {
        ((List<Object>) backend.seeded("amir@driver.example", "Schedule")).clear();
        openSchedule();
        waitUntil(() -> days.getAdapter().getItemCount() == 1);
        layout(a);
        assertEquals(1, days.getChildCount());
        assertEquals("No schedule for this week.", ((TextView) days.getChildAt(0).findViewById(ViewIds.footerText)).getText().toString());
    }
}
