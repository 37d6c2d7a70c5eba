/*
 * Shows a paged list of jobs, assigned (listType 0) or broadcasted (listType 1), fetched 20 at a
 * time from JobRequestApi into a JobSummaryAdapter. Loading starts in onResume while no page has
 * arrived and continues each time the list is scrolled to the bottom. It restarts from page 0 on
 * pull-to-refresh, on a stale flag from the activity, on a "STATUS_ON_CHANGED" result of 0, or
 * when the server rejects an accept with 400. The flags loading and allLoaded gate loadJobs, and
 * reloads tags each request so replies from before a reload are ignored. Accepting a broadcasted
 * job first asks the server whether it is still available.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.JobHistoryResponse;
import com.garnelor.kumpooldriverapp.model.JobStatusRequest;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import app.driver.api.JobRequestApi;
import app.driver.ui.JobSummaryAdapter;
import app.driver.ui.LayoutIds;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JobListFragment extends BaseFragment {

    private RecyclerView jobList;
    private SwipeRefreshLayout refreshLayout;

    private JobSummaryAdapter jobAdapter;

    /**
     * 0 requests assigned jobs and 1 broadcasted jobs; set from the "listType" argument in
     * onCreate.
     */
    private int listType = 0;
    /**
     * Zero-based page to request next; it advances only on a 200 reply.
     */
    private int pageIndex = 0;
    /**
     * Set by a 200 or 404 reply; while it is false, onResume tries another load.
     */
    private boolean firstLoadDone = false;
    /**
     * Set when the server reports no further pages; loadJobs then sends nothing until reloadJobs
     * clears it.
     */
    private boolean allLoaded = false;
	/**
	 * Tracks whether the adapter footer is shown as the empty-list marker, so it is switched only
	 * on a change.
	 */
	private boolean emptyShown = false;
    /**
     * True while a request for the current reload is out, so repeated bottom-scroll events do not
     * send the same page twice.
     */
    private boolean loading = false;
    /**
     * Counts the reloads. A reply to a request sent before the latest reload is dropped, so an old
     * page never joins the cleared list.
     */
    private int reloads = 0;
    public JobListFragment() {}

    /**
     * Records the job id on the activity, then opens JobFragment; the middle flag is true only for
     * the broadcasted list.
     */
    private void openJobDetail(int jobId) {
        if (isFragmentReady()) {
            activity.setDisplayScheduledId(jobId);
            showFragment(JobFragment.newInstanceWithArgs(true, listType == 1, jobId), true);
        }
    }

    /**
     * Requests page pageIndex for the current listType and appends it to the adapter; it does
     * nothing but stop the spinner when loading or allLoaded is set.
     */
    private void loadJobs() {
        if (!allLoaded && !loading) {
            loading = true;
            refreshLayout.setRefreshing(true);
            final int userId = activity.getUserId();
            // Captured so the callbacks can tell whether reloadJobs ran while this request was
            // out.
            final int reload = reloads;
            final JobRequestApi jobApi = WebServiceUtils.getTssApi(getContext());
            final Callback<JobHistoryResponse> jobsCallback = new Callback<JobHistoryResponse>() {
                @Override
                public void success(JobHistoryResponse response, Response retrofitResponse) {
                    // A stale reply returns at once and leaves loading alone, because reloadJobs
                    // already reset it for the newer request.
                    if (reload != reloads) return;
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    // The busy flag and spinner are cleared first, so a reply that arrives after
                    // the fragment is detached still leaves the state usable.
                    if (!isFragmentReady()) {
                        return;
                    }
                    activity.setJobListStale(false);
                    if (response.getReturnCode() == 200) {
                        if (response.List != null && !response.List.isEmpty()) {
                            jobAdapter.addJobs(response.List);
                            jobAdapter.notifyDataSetChanged();
                            if (emptyShown) {
                                emptyShown = false;
                                jobAdapter.setShowFooter(false);
                            }
                        }
                        firstLoadDone = true;
                        pageIndex++;

                        // Example: TotalCount 45 and PageNumber 1 give (1+1)*20 = 40 < 45, so
                        // paging goes on; PageNumber 2 gives 60 >= 45, so paging ends.
                        if (response.TotalCount <= (response.PageNumber + 1) * 20) {
                            allLoaded = true;
                        }
                    } else if (response.getReturnCode() == 404) {
                        firstLoadDone = true;
                        allLoaded = true;
                        if (jobAdapter.getItemCount() == 0 && !emptyShown) {
                            emptyShown = true;
                            jobAdapter.setShowFooter(true);
                        }
                    } else {
                        // On any other code, pageIndex and firstLoadDone stay unchanged, so the
                        // next scroll or resume asks for the same page again.
                        MessageDialogFragment.newMessage("", "Error getting scheduled jobs.").show(activity.getSupportFragmentManager(), "schejoblisteror");
                    }
                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    if (reload != reloads) return;
                    loading = false;
                    if (!isFragmentReady()) {
                        return;
                    }
                    // In the failure path the spinner is stopped only when the fragment is still
                    // ready.
                    refreshLayout.setRefreshing(false);
                    Log.e("ScheJobListFrag", "Error getting scheduled job list");
                    MessageDialogFragment.newMessage("", "Error getting scheduled jobs.").show(activity.getSupportFragmentManager(), "schejoblisteror");
                }
            };
            // The page size 20 must match the 20 used in the end-of-list check above.
            if (listType == 0) {
                jobApi.getAssignedJobs(userId, pageIndex, 20, jobsCallback);
            } else if (listType == 1) {
                jobApi.getBroadcastedJobs(userId, pageIndex, 20, jobsCallback);
            }
        } else {
            // Reached, for example, by bottom-scroll events after the last page or while a request
            // is out.
            refreshLayout.setRefreshing(false);
        }
    }

    public static JobListFragment newInstance() {
        return new JobListFragment();
    }

    public static JobListFragment newInstance(int listType) {
        final JobListFragment fragment = new JobListFragment();
        final Bundle args = new Bundle();
        args.putInt("listType", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
		setActionBarTitle(5);
        // When the list is stale, reloadJobs already sends page 0, so the loadJobs below finds
        // loading set and sends nothing more.
        if (activity.isJobListStale()) {
            reloadJobs();
        }
        if (firstLoadDone == false) {
            loadJobs();
        }
    }

    @Override
    protected boolean shouldLoadOnResume() {
        // Returns false; this fragment starts its own loads in onResume.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        refreshLayout = view.findViewById(ViewIds.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadJobs();
            }
        });

        jobList = view.findViewById(ViewIds.jobList);
        jobList.setHasFixedSize(true);
        jobList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // jobAdapter was built in onCreate, which runs before onViewCreated.
        jobList.setAdapter(jobAdapter);
        jobList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the bottom is reached; this fires on every
                // scroll event there, and loadJobs' guards drop the repeats.
                if (!recyclerView.canScrollVertically(1)) {
                    loadJobs();
                }
            }
        });
    }

    /**
     * Resets paging and clears the adapter, then loads page 0, even while a request is still on
     * its way.
     */
    public void reloadJobs() {
        activity.setProgressVisible(false);
        // Bumped before anything else so callbacks of requests already sent see a mismatch and are
        // ignored.
        reloads++;
        loading = false;
        allLoaded = false;
        firstLoadDone = false;
		// The list is emptied before page 0 is requested, so the new pages are not appended after
		// the old ones.
		jobAdapter.clearJobs();
        pageIndex = 0;
        loadJobs();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        final Bundle args = getArguments();
        if (args != null && args.containsKey("listType")){
            listType = args.getInt("listType", 0);
        }

        // Accepting a broadcasted job checks availability on the server first; locked jobs only
        // show a toast, and opened jobs go straight to the detail.
        jobAdapter = new JobSummaryAdapter(new JobSummaryAdapter.JobActionListener() {
            @Override
            public void onJobAccept(int jobId) {
                final int userId = activity.getUserId();
                final JobRequestApi jobApi = WebServiceUtils.getTssApi(getContext());

                final JobStatusRequest request = new JobStatusRequest();
                request.JobRequestID = jobId;
                request.CreatedBy = userId;

                jobApi.isBroadcastedJobAvailable(request, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse response, Response retrofitResponse) {
                        if (response.getReturnCode() == 200) {
                            openJobDetail(jobId);
                        } else {
                            String errorMsg = "Error getting job details, please try again later.";
                            // For 400 the server's description is shown alone and the list is
                            // reloaded; for other codes it is appended to the generic message.
                            if (response.getReturnCode() == 400) {
                                errorMsg = response.getReturnDesc();
                            } else {
                                errorMsg += " " + response.getReturnDesc();
                            }
                            showMessageDialog("", errorMsg, "BroadcastedJobDialog");

                            if (response.getReturnCode() == 400) {
                                reloadJobs();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure still opens the detail screen.
                        openJobDetail(jobId);
                    }
                });
            }

            @Override
            public void onJobLocked() {
                Toast.makeText(activity, activity.getString(StringRes.jobLocked), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onJobOpen(int jobId) {
                openJobDetail(jobId);
            }
        }, 1);


        // Registered on the activity's fragment manager and tied to this fragment's lifecycle; a
        // missing result key reads as -1, and only 0 triggers a reload.
        final FragmentManager fragManager = requireActivity().getSupportFragmentManager();
        fragManager.setFragmentResultListener("STATUS_ON_CHANGED", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                int result = bundle.getInt("STATUS_ON_CHANGED_RESULT", -1);
                if (result == 0) {
                    reloadJobs();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(LayoutIds.jobList, container, false);
    }
}
