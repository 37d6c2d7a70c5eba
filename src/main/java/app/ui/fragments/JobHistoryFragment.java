/*
 * Shows the driver's completed and rejected jobs for a chosen date range as a paged list, fetching
 * 20 rows per request from the job history service. onResume starts the first load, reaching the
 * bottom of the list asks for the next page, and a pull restarts at page 0. A range picked in the
 * child dialog goes through applyDateFilter, which computes the dates, calls resetFilter to clear
 * rows and paging, then loadJobs. The loading and allLoaded flags decide whether loadJobs sends
 * anything, and resets marks which reply is still current.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.driver.ui.JobSummaryAdapter;
import app.driver.ui.LayoutIds;
import app.driver.ui.SessionManager;
import app.driver.ui.ViewIds;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.JobHistoryResponse;
import com.garnelor.kumpooldriverapp.model.JobSummary;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JobHistoryFragment extends BaseFragment implements DateRangeDialogFragment.DateRangeListener {
    private JobSummaryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View filterButton;
    private LinearLayout filterLayout, dateRangeLayout;
    /**
     * Zero-based page sent with each request; it advances on every 200 reply and returns to 0 on a
     * pull or a filter reset.
     */
    private int pageIndex = 0;
    /**
     * Set by a 200 or 404 reply; onResume loads only while it is false, so coming back to this
     * screen keeps the rows already shown.
     */
    private boolean firstLoadDone = false;
    /**
     * Set once the server reports the last page or answers 404; loadJobs then sends nothing until
     * a pull or filter reset clears it.
     */
    private boolean allLoaded = false;
    /**
     * Tracks whether the adapter's empty footer is showing, so the footer is switched only when
     * that state changes.
     */
    private boolean emptyShown = false;
    /**
     * True from the moment a request is sent until its current reply arrives, so repeated scroll
     * events at the bottom send one request, not many.
     */
    private boolean loading = false;
    /**
     * Counts the pulls and filter resets. A reply to a request sent before the latest one is
     * dropped, so rows of an old range or page never join the list.
     */
    private int resets = 0;
    /**
     * Range in yyyy-MM-dd form set by applyDateFilter; loadJobs uses these only once customRange
     * is true.
     */
    private String startDate = null;
    private String endDate = null;
    /**
     * Set by resetFilter; once true, loadJobs takes the fragment's own range instead of the
     * session's saved range or today.
     */
    private boolean customRange = false;

    public static JobHistoryFragment newInstance(){
        return new JobHistoryFragment();
    }

    @Override
    protected boolean shouldLoadOnResume(){
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the spinner when the screen is left, since a reply may no longer reach the view to
        // clear it.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(2);
        // Loads only until the first 200 or 404 reply has arrived.
        if(!firstLoadDone) loadJobs(this.startDate, this.endDate);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(ViewIds.jobRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull clears the rows and starts again at page 0, even while a request is
                // still on its way.
                pageIndex = 0;
                adapter.clearJobs();
                allLoaded = false;
                loading = false;
                resets++;
                loadJobs(startDate, endDate);
            }
        });
        RecyclerView recyclerView = view.findViewById(ViewIds.recyclerView);
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // canScrollVertically(1) is false at the bottom, and also when the rows do not
                // fill the screen; loadJobs itself ignores the call while a request runs or all
                // pages are in.
                if (!rv.canScrollVertically(1)) {
                    loadJobs(startDate, endDate);
                }
            }
        });

        filterLayout = view.findViewById(ViewIds.filterContainer);
        dateRangeLayout = view.findViewById(ViewIds.dateRangeContainer);
        filterButton = view.findViewById(ViewIds.filterButton);

        // The dialog is this fragment's child, so a dialog recreated with the screen still
        // reports to it.
        filterButton.setOnClickListener(v -> {
            DateRangeDialogFragment.newInstance(JobHistoryFragment.this).show(getChildFragmentManager(), "messages");
        });
    }

    @Override
    public void onRangeSelected(String filter, String startDate, String endDate) {
        applyDateFilter(filter, startDate, endDate);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made here rather than in onViewCreated so it and its rows outlive a
        // recreated view; each new RecyclerView is given the same adapter. Accepting or opening a
        // job both show JobDetailFragment for that job id.
        adapter = new JobSummaryAdapter(new JobSummaryAdapter.JobActionListener() {
            @Override
            public void onJobAccept(int jobId) {
                Fragment fragment = JobDetailFragment.newInstance(jobId);
                showFragment(fragment, true);
            }

            @Override
            public void onJobLocked() {

            }

            @Override
            public void onJobOpen(int jobId) {
                Fragment fragment = JobDetailFragment.newInstance(jobId);
                showFragment(fragment, true);
            }
        }, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentJobHistory,container,false);
    }

    /**
     * Takes its dates as arguments but uses them only in the custom range case; otherwise the
     * session's saved range or today is sent. The reply updates the adapter, paging and flags.
     */
    private void loadJobs(String startDate, String endDate){
        if(allLoaded || loading) return;

        loading = true;

        // Posted rather than called directly, so the spinner is turned on from the view's message
        // queue even when this runs before the layout has been drawn.
        refreshLayout.post(new Runnable(){
            @Override public void run(){
                refreshLayout.setRefreshing(true);
            }
        });

        int driverId = activity.getUserId();

        // With no custom or saved range, both ends are today, so only today's jobs are listed.
        // Locale.ENGLISH keeps the digits ASCII, as the server reads them.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = Calendar.getInstance().getTime();
        String historyDateFrom = format.format(date);
        String historyDateTo = format.format(date);

        if(this.customRange){
            historyDateFrom = startDate;
            historyDateTo = endDate;
        }else{
            SessionManager sessionManager = SessionManager.getInstance(getContext());

            // The saved range is used only when both ends are present, and the filter label is
            // redrawn from the same saved values.
            if(sessionManager.getStartDate() != null && sessionManager.getEndDate() != null){
                historyDateFrom = sessionManager.getStartDate();
                historyDateTo = sessionManager.getEndDate();
                showDateFilterLabel(sessionManager.getDateFilter(), sessionManager.getStartDate(), sessionManager.getEndDate());
            }
        }

        // Snapshot of resets for this request; a pull or filter reset after this point makes the
        // reply stale.
        final int reset = resets;
        WebServiceUtils.getTssApi(getContext()).getJobHistory(driverId, pageIndex, 20, new String[]{"REJECT_SYS_ADMIN", "COMPLETED", "REJECT_CUSTOMER", "REJECT_DRIVER"},historyDateFrom,historyDateTo,new Callback<JobHistoryResponse>() {
            @Override
            public void success(JobHistoryResponse jobListResponse, Response response) {
                // A stale reply leaves loading alone, because the reset that made it stale already
                // cleared loading for the newer request.
                if(reset != resets) return;
                // Cleared before the readiness check, so a reply arriving after the view is gone
                // still unblocks later loads.
                loading = false;

                if(!isFragmentReady()) return;

                refreshLayout.setRefreshing(false);
                if(jobListResponse.getReturnCode() == 200){
                    List<JobSummary> jobs = jobListResponse.List;
                    if(jobs != null && !jobs.isEmpty()){
                        adapter.addJobs(jobListResponse.List);
                        adapter.notifyDataSetChanged();

                        if(emptyShown){
                            emptyShown = false;
                            adapter.setShowFooter(false);
                        }
                    }

                    // Paging advances even when a 200 reply carries no rows.
                    firstLoadDone = true;
                    pageIndex++;
                    // Uses the server's PageNumber: with TotalCount 45, page 1 gives 40 < 45 so
                    // more remain, page 2 gives 60 >= 45 so loading stops.
                    if(jobListResponse.TotalCount <= ((jobListResponse.PageNumber + 1) * 20)){
                        allLoaded = true;
                    }
                }else if(jobListResponse.getReturnCode() == 404){
                    firstLoadDone = true;
                    allLoaded = true;
                    if(adapter.getItemCount() == 0 && !emptyShown){
                        emptyShown = true;
                        adapter.setShowFooter(true);
                    }
                }else{
                    // Any other code leaves pageIndex and allLoaded as they were, so the next
                    // scroll to the bottom asks for the same page again.
                    MessageDialogFragment.newMessage("","Error getting job history.").show(activity.getSupportFragmentManager(),"jobhistorylisteror");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(reset != resets) return;
                loading = false;

                if(!isFragmentReady()) return;

                // As with an error code, the page is not advanced, so a later scroll retries it.
                refreshLayout.setRefreshing(false);
                Log.e("JobHisListFrag", "Error getting job history list");
                MessageDialogFragment.newMessage("","Error getting job history.").show(activity.getSupportFragmentManager(),"jobhistorylisteror");
            }
        });
    }

    /**
     * Clears rows and paging and shows the empty footer until a 200 reply with rows hides it.
     * Setting loading to false lets the next loadJobs start even if an earlier request has not
     * answered; that request's reply is then dropped.
     */
    public void resetFilter(){
        this.resets++;
        this.pageIndex = 0;
        this.firstLoadDone = false;
        this.allLoaded = false;
        this.emptyShown = true;
        this.loading = false;
        // Any reset switches loadJobs to the fragment's own range from then on.
        this.customRange = true;
        adapter.clearJobs();
        adapter.setShowFooter(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns a filter name into a yyyy-MM-dd start and end, stores them, resets the list and loads
     * page 0; a name matching no branch keeps today as both ends.
     */
    public void applyDateFilter(String filter, String startDate, String endDate){
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        String start = format.format(date);
        String end = format.format(date);

        if(filter.equalsIgnoreCase("Yesterday")){
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            start = format.format(calendar.getTime());
            end = format.format(calendar.getTime());
        }else if(filter.equalsIgnoreCase("Last 7 Days")){
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            end = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, -6);
            start = format.format(calendar.getTime());
        }else if(filter.equalsIgnoreCase("This Week")){
            // The week starts on Monday whatever the locale.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            // Moves to the Monday of the current week, then six days on to Sunday; on a Wednesday
            // the 12th the range is Monday the 10th to Sunday the 16th, and a Sunday belongs to
            // the week before it.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            start = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 6);
            end = format.format(calendar.getTime());
        }else if(filter.equalsIgnoreCase("Last 30 Days")){
            // Thirty days ending yesterday: on the 31st the range is the 1st to the 30th.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            end = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, -29);
            start = format.format(calendar.getTime());
        }else if(filter.equalsIgnoreCase("This Month")){
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added; the month is written without a leading
            // zero, so in March the range is year-3-01 to year-3-31, and YearMonth gives February
            // its 28 or 29 days.
            int month = calendar.get(Calendar.MONTH) + 1;
            int lastDayOfMonth = YearMonth.of(year,month).lengthOfMonth();
            start = year+"-"+month+"-"+"01";
            end = year+"-"+month+"-"+lastDayOfMonth;
        }else if(filter.equalsIgnoreCase("Last Month")){
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so its raw value is already the 1-based number of the
            // previous month: in April it is 3, March.
            int month = calendar.get(Calendar.MONTH);
            if(month == 0){
                // In January the previous month is December of the previous year
                month = 12;
                year--;
            }
            int lastDayOfMonth = YearMonth.of(year,month).lengthOfMonth();
            start = year+"-"+month+"-"+"01";
            end = year+"-"+month+"-"+lastDayOfMonth;
        }else if(filter.equalsIgnoreCase("Custom Range")){
            // The dialog's dates are split on "/" and read as day, month, year, then joined as
            // year-month-day, so "05/03/Y" becomes "Y-03-05".
            String[] startdates = startDate.split("/");
            String[] enddates = endDate.split("/");
            start = startdates[2]+"-"+startdates[1]+"-"+startdates[0];
            end = enddates[2]+"-"+enddates[1]+"-"+enddates[0];
            dateRangeLayout.setVisibility(View.VISIBLE);
        }

        // Stored before resetFilter, which leaves them alone, and then passed to loadJobs.
        this.startDate = start;
        this.endDate = end;
        // Resetting first clears allLoaded and loading, so the loadJobs call below is not turned
        // away and asks for page 0.
        resetFilter();
        showDateFilterLabel(filter, start, end);
        loadJobs(this.startDate, this.endDate);
    }

    /**
     * Puts the filter name on the button; for a custom range it also shows the yyyy-MM-dd ends
     * turned back into day/month/year, otherwise it hides the range text.
     */
    public void showDateFilterLabel(String filter, String startDate, String endDate){
        TextView filterLabel = filterButton.findViewById(ViewIds.filterLabel);
        TextView dateRangeText = dateRangeLayout.findViewById(ViewIds.dateRangeText);
        filterLabel.setText(filter);

        if(filter.equalsIgnoreCase("Custom Range")){
            String[] startdates = startDate.split("-");
            String[] enddates = endDate.split("-");
            String startdate = startdates[2]+"/"+startdates[1]+"/"+startdates[0];
            String enddate = enddates[2]+"/"+enddates[1]+"/"+enddates[0];
            dateRangeText.setText(startdate+" - "+enddate);
            dateRangeLayout.setVisibility(View.VISIBLE);
        }else{
            dateRangeText.setText("");
            dateRangeLayout.setVisibility(View.GONE);
        }
    }
}
