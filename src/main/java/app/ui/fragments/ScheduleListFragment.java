/*
 * Shows the driver's duty schedule one week at a time, with previous and next buttons,
 * pull-to-refresh and a reload when the list is scrolled to its end. All of these go through
 * loadWeek. It shifts weekCalendar by a week or not at all, requests the schedule for that date,
 * and fills the adapter and date label from the reply. The loading and weekLoaded flags limit it
 * to one request at a time and stop repeats once the week shown has an answer. The refresh, prev
 * and next handlers clear weekLoaded before calling, while the scroll handler does not. The
 * adapter, calendar and flags outlive the view, so a recreated view shows what was already loaded.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.DriverScheduleResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.driver.ui.DriverScheduleAdapter;
import app.driver.ui.LayoutIds;
import app.driver.ui.ViewIds;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScheduleListFragment extends BaseFragment
{
    private DriverScheduleAdapter scheduleAdapter;

    private SwipeRefreshLayout refreshLayout;
    private TextView dateLabel;
    private Calendar weekCalendar;
    private String weekLabel = "";
    public TextView prevButton;
    public TextView nextButton;

    /**
     * Set once a week has loaded, with or without duties. onResume loads only while it is false,
     * so after an error each resume tries again.
     */
    private boolean hasLoaded = false;
    /**
     * True once the week shown has an answer, which turns scrolls to the end into no-ops. After an
     * error it stays false, so a scroll to the end retries.
     */
    private boolean weekLoaded = false;
    /**
     * Whether the adapter's footer is shown. The footer and notifyDataSetChanged are switched only
     * when this state changes.
     */
    private boolean emptyShown = false;
    /**
     * True while a request is out. A prev or next press made meanwhile is dropped without moving
     * the calendar.
     */
    private boolean loading = false;

    private void loadWeek(int direction)
    {
        // Returns before the calendar moves, so a dropped call changes nothing.
        if (weekLoaded || loading) return;

        // The calendar is shifted in place, so presses add up: two presses of next request the
        // date 14 days ahead. A failed request puts it back on the week shown.
        final long shownWeek = weekCalendar.getTimeInMillis();
        if (direction == 1)
            weekCalendar.add(Calendar.DATE, 7);
        else if (direction == -1)
            weekCalendar.add(Calendar.DATE, -7);

        // Locale.ENGLISH keeps the digits ASCII, as the server reads them.
        SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String date = apiDateFormat.format(weekCalendar.getTime());

        loading = true;
        // The spinner is started through post, which queues it on the view's message queue instead
        // of setting it directly.
        refreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                refreshLayout.setRefreshing(true);
            }
        });

        int driverId = activity.getUserId();

        WebServiceUtils.getFleetApi(getContext())
                .getSchedule(26, driverId, date, new Callback<DriverScheduleResponse>()
        {
            @Override
            public void success(DriverScheduleResponse driverScheduleResponse, Response response)
            {
                // loading is cleared before the readiness check, so a reply that arrives after the
                // view is gone does not block later loads.
                loading = false;
                if (!isFragmentReady()) return;
                refreshLayout.setRefreshing(false);

                if (driverScheduleResponse != null)
                {
                    // A 200 code brings a week with duties and a 404 code a week without. Any
                    // other code, or a null body, moves the calendar back and shows an error.
                    if (driverScheduleResponse.getReturnCode() == 200)
                    {
                        weekLabel = driverScheduleResponse.Item.DateLabel;
                        dateLabel.setText(weekLabel);
                        scheduleAdapter.setDays(driverScheduleResponse.Item.Dispatchings);

                        // Hides the footer left over from an earlier empty week.
                        if (emptyShown)
                        {
                            emptyShown = false;
                            scheduleAdapter.setShowFooter(false);
                            scheduleAdapter.notifyDataSetChanged();
                        }

                        hasLoaded = true;
                        weekLoaded = true;
                    }
                    else if (driverScheduleResponse.getReturnCode() == 404)
                    {
                        hasLoaded = true;
                        weekLoaded = true;

                        // No label comes with a week without duties, so the last week's goes.
                        weekLabel = "";
                        dateLabel.setText(weekLabel);
                        // setDays(null) clears the rows, and then the footer is shown once.
                        scheduleAdapter.setDays(null);
                        if (!emptyShown)
                        {
                            emptyShown = true;
                            scheduleAdapter.setShowFooter(true);
                            scheduleAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        weekCalendar.setTimeInMillis(shownWeek);
                        MessageDialogFragment.newMessage("", "Error getting schedule.")
                                .show(activity.getSupportFragmentManager(), "schedulelisteror");
                    }
                }
                else
                {
                    weekCalendar.setTimeInMillis(shownWeek);
                    MessageDialogFragment.newMessage("", "Error getting schedule.")
                            .show(activity.getSupportFragmentManager(), "schedulelisteror");
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                loading = false;
                // The calendar is put back before the readiness check, so it points at the week
                // shown even when the view is gone.
                weekCalendar.setTimeInMillis(shownWeek);
                if (!isFragmentReady()) return;

                refreshLayout.setRefreshing(false);
                Log.e("SecheduleListFrag", "Error getting schedule list");
                MessageDialogFragment.newMessage("", "Error getting schedule.")
                        .show(activity.getSupportFragmentManager(), "schedulelisteror");
            }
        });
    }

    public static ScheduleListFragment newInstance()
    {
        return new ScheduleListFragment();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the spinner, but loading stays true until the callback clears it.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setActionBarTitle(8);

        // On the first resume this requests with today's date, because weekCalendar starts at the
        // current time.
        if (!hasLoaded)
            loadWeek(0);
    }

    @Override
    protected boolean shouldLoadOnResume()
    {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        refreshLayout = view.findViewById(ViewIds.refreshLayout);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        // A pull reloads the same week: weekLoaded is cleared and the direction is
                        // 0.
                        weekLoaded = false;
                        loadWeek(0);
                    }
                });
        RecyclerView scheduleRecycler = view.findViewById(ViewIds.scheduleRecycler);
        scheduleRecycler.setLayoutManager(
                new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        scheduleRecycler.setAdapter(scheduleAdapter);
        scheduleRecycler.addOnScrollListener(
                new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrolled(
                            @NonNull RecyclerView recyclerView, int dx, int dy)
                    {
                        super.onScrolled(recyclerView, dx, dy);
                        // Fires on every scroll event while the list cannot scroll further down.
                        // The flags turn all calls after the first into no-ops.
                        if (!recyclerView.canScrollVertically(1)) loadWeek(0);
                    }
                });
        dateLabel = view.findViewById(ViewIds.dateLabel);
        // When the view is recreated, this restores the label of the week already loaded.
        dateLabel.setText(weekLabel);
        prevButton = view.findViewById(ViewIds.prevButton);
        prevButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Clearing weekLoaded lets the guard pass the shift through, unless a
                        // request is still in flight.
                        weekLoaded = false;
                        loadWeek(-1);
                    }
                });
        nextButton = view.findViewById(ViewIds.nextButton);
        nextButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        weekLoaded = false;
                        loadWeek(1);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter and the week are created in onCreate, so they outlive view recreation and
        // the new view shows the week of the rows kept.
        scheduleAdapter = new DriverScheduleAdapter();
        weekCalendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.scheduleListLayout, container, false);
    }
}
