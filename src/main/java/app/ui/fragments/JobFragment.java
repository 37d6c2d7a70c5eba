/*
 * Runs the driver's home screen in two modes: a dashboard and one job's detail view. It switches
 * between them by toggling fragmentRoot and jobDetailsView. Which dashboard layout gets bound
 * depends on the session's ride-only flag, read in onViewCreated, so many view fields stay null in
 * the other mode. Retrofit callbacks check isFragmentReady, update the shared jobDetail,
 * currentPoint and currentStatus, and then rebind views. A job is fetched by loadJobDetail, drawn
 * by bindJobDetail, and moved forward by the swipe and Complete controls, whose labels
 * updateActionButton derives from currentStatus and the current stop.
 */
package app.ui.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.example.swipebutton_library.SwipeButton;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.DeleteJobImagesRequest;
import com.garnelor.kumpooldriverapp.model.DriverAppRefreshDataRequest;
import com.garnelor.kumpooldriverapp.model.DriverDocExpiryNotification;
import com.garnelor.kumpooldriverapp.model.DriverDocExpiryNotificationResponse;
import com.garnelor.kumpooldriverapp.model.EmoneyInfoResponse;
import com.garnelor.kumpooldriverapp.model.JobDetailResponse;
import com.garnelor.kumpooldriverapp.model.JobScheduleAndBroadcastCountResponse;
import com.garnelor.kumpooldriverapp.model.JobStatusRequest;
import com.garnelor.kumpooldriverapp.model.JobSummary;
import com.garnelor.kumpooldriverapp.model.LoginResponse;
import com.garnelor.kumpooldriverapp.model.NextStopSummary;
import com.garnelor.kumpooldriverapp.model.Point;
import com.garnelor.kumpooldriverapp.model.TotalJobsAndCommissionResponse;
import com.garnelor.kumpooldriverapp.model.UpdatePointStatusResponse;
import com.garnelor.kumpooldriverapp.model.Vehicle;
import com.garnelor.kumpooldriverapp.model.Zone;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;
import com.garnelor.kumpooldriverapp.view.CompoundTitleAndDescView;
import com.garnelor.kumpooldriverapp.view.DashboardView;
import com.garnelor.kumpooldriverapp.view.RatingBarView;
import com.garnelor.kumpooldriverapp.webservice.MapboxWebService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.driver.api.JobRequestApi;
import app.driver.ui.DimenResources;
import app.driver.ui.DimensionIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.PointsAdapter;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.StyleIds;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;

import com.example.swipebutton_library.OnActiveListener;

import app.util.AppHelpers;
import app.util.DateFormats;
import app.util.ErrorLogger;
import app.util.FileUtils;
import app.util.ImageLoader;

import app.util.ViewUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds the job and dashboard state across network round trips. The activity field and the
 * isFragmentReady, showFragment, showMessageDialog and popBackStack helpers are not declared here,
 * so they come from BaseFragment.
 */
public class JobFragment extends BaseFragment {

    /**
     * Root of the job detail screen. displayJob shows it and hides fragmentRoot, and
     * refreshDashboard does the reverse, so after either call only one of the two screens is
     * showing.
     */
    private View jobDetailsView;
    private TextView jobIdText, breakdownTypeText, deliveryFeeText, jobsNumberText, jobsDescText, gpsTimeText,
            commissionText, commissionLabelText, descriptionText, addressText, goToText, nextJobDetailText, assignedCountText, assignedLabelText, commissionTodayText, scheduledTimeText, dropOffText, chargeText, timestampText, stopsCountText, lastUpdatedText;
    private CompoundTitleAndDescView externalRefView, packageSizeView;

    /**
     * Stays null until bindLastBroadcastedJob or the ASSIGNED branch of loadNextStop creates it on
     * the main looper. Code that posts or removes the ticker checks for null first.
     */
    private Handler refreshHandler;
    private SwipeButton swipeButton;
    private View completeButton, cancelButton, copyAddressView;
    private TextView cancelJobText, stopsToggleText, helpText;
    /**
     * The loading dialog last added by showProgress. It is dismissed before a replacement is
     * added, so only one is tracked at a time.
     */
    private DialogFragment progressDialog;

    /**
     * The job last fetched by loadJobDetail. Status callbacks change its PointList entries and
     * Status in place rather than fetching again. It is null until the first successful load, and
     * callbacks that find it null fall back to loadJobDetail.
     */
    private JobDetailResponse jobDetail;
    /**
     * The stop whose PointID equals jobDetail.CurrentPointID, or null when no stop matches. The
     * swipe handler and updateActionButton read its Status, Type and Sequence to choose the next
     * step.
     */
    private Point currentPoint;
    private View nextStopLayout, shuttleInfoView;

    private RecyclerView pointsList;
    private PointsAdapter pointsAdapter;
    /**
     * Set after a successful detail load or acceptance. onResume uses it to reopen displayedJobId
     * instead of judging by the id alone.
     */
    private boolean jobLoaded;
    private boolean loadOnResume = true;
    private View jobsView, commissionRowView, nextJobView;
    private TextView serviceText, chargeInfoText, pickUpEtaText, pickUpNavText, pickUpMapText, actionText;
    private ViewGroup nextStopContainer, pickUpContainer, dropOffContainer, intermediateStopsContainer;
    private ConstraintLayout zoneLayout, earningsLayout;
    private TextView driverNameText, vehicleNumberText, vehicleModelText, emoneyBalanceText, emoneyTodayText;
    private ImageView profileImage, refreshIcon;
    private ViewFlipper statusFlipper;
    private RatingBarView ratingBar;
    private TextView ratingText;
    private TextView broadcastJobsText;
    private TextView broadcastCountText;
    private TextView broadcastStatusText;
    private DashboardView ratingDashboard, hourlyOnlineDashboard, kmDashboard, goodStopsDashboard, missedJobsDashboard, cancelledJobsDashboard;
    private DashboardView jobsDashboard;
    private View fragmentRoot, broadcastCardView, nextStopCardView;
    /**
     * Last successful summary, cached by dashboardCallback. Outside ride-only mode,
     * refreshDashboard reuses it instead of calling the server unless the session is paused.
     */
    private TotalJobsAndCommissionResponse dashboardSummary;
    /**
     * Set while a load-failure dialog is open and cleared in that dialog's onDismissed.
     * showLoadError and the next-stop error paths check it so repeated failures don't stack
     * dialogs.
     */
    private boolean loadFailedShown;
    /**
     * Set when a broadcasted job is accepted through acceptJob. popBackStack then hands the back
     * press to activity.handleAcceptedJobBack.
     */
    private boolean acceptedFromDialog;
    /**
     * Set when a stop is swiped to COMPLETED. When the fragment was opened from the scheduled
     * list, the next back press shows that list and clears the flag.
     */
    private boolean jobCompletedPending;
    private final float refreshIntervalMs = 3 * 60 * 1000F;

    /**
     * The job status as last loaded or last successfully updated. updateActionButton switches on
     * it, which throws on null in Java, so it must be set by loadJobDetail before any binding.
     */
    private String currentStatus;

    /**
     * Maps a job status to the status a swipe sends through updateJobStatus. onCreate fills in
     * ASSIGNED and SCHEDULED, both mapping to ACCEPTED.
     */
    private HashMap<String, String> statusTransitions;
    /**
     * Job shown in the detail view; -1 means none. onResume treats any value of zero or less as
     * "show the dashboard".
     */
    private int displayedJobId = -1;
    private boolean fromScheduledList = false;
    /**
     * When true, loadJobDetail relabels a SCHEDULED job as BROADCASTED so bindJobDetail draws the
     * pick-up and drop-off layout.
     */
    private boolean displayBroadcastedJob = false;

    /**
     * Base time for the relative "time ago" label that refreshRunnable redraws. When it is null,
     * updateRelativeTime writes nothing.
     */
    private Date broadcastedTimestamp = null;

    /**
     * Starts with an empty transition map and no handler or dialog. The map is filled in onCreate
     * and the handler is created lazily when a ticker is first needed.
     */
    public JobFragment() {
        super();
        statusTransitions = new HashMap<>();
        refreshHandler = null;
        progressDialog = null;
    }

    /**
     * Shows or hides the rows of middle stops and rewrites the toggle label and arrow to match.
     * When expanded, the label is the hide text plus the plural-aware stop count; when collapsed,
     * it starts with the bare number, e.g. count 2 gives "2 " followed by the plural stops label.
     */
    private void toggleIntermediateStops(boolean state, int count) {
        if (state) {
            intermediateStopsContainer.setVisibility(View.VISIBLE);
            stopsToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DimensionIds.icCollapse, 0);
            stopsToggleText.setText(String.format(Locale.ENGLISH, "%s %s", getResources().getString(StringRes.hideStops),
                    getResources().getQuantityString(StyleIds.stopsWithCount, count, count)));
        } else {
            intermediateStopsContainer.setVisibility(View.GONE);
            stopsToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DimensionIds.icExpand, 0);
            stopsToggleText.setText(String.format(Locale.ENGLISH, "%d %s", count,
                    getResources().getQuantityString(StyleIds.stopsLabel, count, count)));
        }
    }

    /**
     * Redraws the relative time and then posts itself again after 10 seconds. Once posted, it
     * keeps running until the handler's callbacks are removed, even while broadcastedTimestamp is
     * null.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateRelativeTime(broadcastedTimestamp);
            refreshHandler.postDelayed(this, 10_000L);
        }
    };

    /**
     * Creates the fragment without arguments. onCreate then keeps the defaults: displayedJobId -1
     * and both flags false, which leads onResume to the dashboard.
     */
    public static JobFragment newInstance() {
        JobFragment fragment = new JobFragment();
        return fragment;
    }

    /**
     * Stores the three values under the keys onCreate reads back, so the key strings in both
     * places must stay identical.
     */
    public static JobFragment newInstanceWithArgs(boolean isSchedule, boolean displayBroadcastedJob, int displayJob) {
        JobFragment fragment = new JobFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromScheduledList", isSchedule);
        args.putBoolean("displayBroadcastedJob", displayBroadcastedJob);
        args.putInt("displayJob", displayJob);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches to the dashboard and refreshes each part of it. It returns early while the
     * activity's logout countdown runs, leaving the current screen as it is. Profile picture,
     * name, vehicle and status are filled from the session before the network loads start.
     */
    private void refreshDashboard() {
        activity.monitorLocationMock(activity);
        if (activity.logoutCountdownActive) {
            return;
        }
        fragmentRoot.setVisibility(View.VISIBLE);
        jobDetailsView.setVisibility(View.GONE);
        SessionManager session = SessionManager.getInstance(activity);
        String profileImageUrl = session.getMemberInfo().getProfilePicture();
        // Loads the picture only when the view exists in this layout and the stored URL passes
        // URLUtil.isValidUrl. Otherwise the current image stays.
        if (profileImage != null && profileImageUrl != null && URLUtil.isValidUrl(profileImageUrl)) {
            ImageLoader.load(this, profileImage, profileImageUrl);
        }
        if (driverNameText != null) {
            driverNameText.setText(session.getMemberInfo().getFullName());
        }
        activity.refreshDrawerNavigation();

        bindVehicle();

        bindDriverStatus(session.getDriverStatus());

        // Ride-only mode always fetches a new summary. Other modes draw the cached one unless it
        // is missing or the session is paused; dashboardCallback clears the paused flag after each
        // successful response.
        if (session.isRideOnly()) {
            loadDashboardSummary(session.isRideOnly());
        } else {
            if ((dashboardSummary != null) && !session.isPaused()) {
                bindDashboardSummary(dashboardSummary, session.isRideOnly());
            } else {
                loadDashboardSummary(session.isRideOnly());
            }
        }

        // Ride-only mode shows the next stop. Other modes fetch assigned and broadcast counts and
        // the e-money balance, whose views exist only in that layout.
        if (session.isRideOnly()) {
            loadNextStop();
        } else {
            loadJobCounts();
            loadEmoneyBalance();
        }
    }

    /**
     * Sets the status card from the driver status string. Ride-only mode always defers to
     * loadNextStop; other modes choose a flipper child themselves. Status must be non-null because
     * equals is called on it.
     */
    public void bindDriverStatus(String status) {
        if (status.equals("Offline")) {
            if(SessionManager.getInstance(activity).isRideOnly()) {
                loadNextStop();
            } else {
                // Child 2 is the offline state of the status flipper in the job dashboard.
                statusFlipper.setDisplayedChild(2);
            }
        } else {
            if(SessionManager.getInstance(activity).isRideOnly()) {
                loadNextStop();
            } else {
                nextStopCardView.setVisibility(View.VISIBLE);
                // Uses the broadcast count the activity last stored, which loadJobCounts sets from
                // the server response, so the card can be drawn before a new count arrives.
                int broadcastedCount = activity.getBroadcastedJobCount();
                showBroadcastStatus(broadcastedCount);
            }
        }
    }

    /**
     * Child 0 is the broadcast state and child 1 the idle state. This is only reached on non-ride
     * paths, where broadcastCardView and the broadcast texts are bound.
     */
    private void showBroadcastStatus(int broadcastedCount) {
        // The card is made visible in both branches; only its background and text colours differ
        // between active and idle.
        broadcastCardView.setVisibility(View.VISIBLE);
        if (broadcastedCount > 0) {
            // Broadcasted
            statusFlipper.setDisplayedChild(0);
            if (refreshHandler != null) {
                // Starts the relative-time ticker only if a handler exists;
                // bindLastBroadcastedJob creates it.
                refreshHandler.post(refreshRunnable);
            }
            broadcastCardView.setBackground(getResources().getDrawable(DimensionIds.bgBroadcastActive));
            int color = getResources().getColor(ThemeResources.broadcastActiveText);
            broadcastJobsText.setTextColor(color);
            broadcastCountText.setTextColor(color);
            broadcastStatusText.setTextColor(color);
        } else {
            // Idle
            statusFlipper.setDisplayedChild(1);
            broadcastCardView.setBackground(getResources().getDrawable(DimensionIds.bgBroadcastIdle));
            int color = getResources().getColor(ThemeResources.broadcastIdleText);
            broadcastJobsText.setTextColor(color);
            broadcastCountText.setTextColor(color);
            broadcastStatusText.setTextColor(color);
        }
    }

    /**
     * Sends a job-level status change and passes the result to the shared status callback with
     * fromDialog false. The button stays disabled until that callback enables it again or leaves
     * the screen.
     */
    private void	updateJobStatus(int jobRequestId, String status, final SwipeButton button) {
        button.setEnabled(false);
        activity.setProgressVisible(true);
        int driverId = activity.getUserId();
        JobRequestApi webService = WebServiceUtils.getTssApi(getContext());

        JobStatusRequest request = new JobStatusRequest();
        request.JobRequestID = jobRequestId;
        request.Status = status;
        request.CreatedBy = driverId;

        webService.updateJobStatus(request, createJobStatusCallback(jobRequestId, status, button, false));
    }

    /**
     * Formats the timestamp relative to now with one-minute resolution; a timestamp five minutes
     * old gives a label such as "5 minutes ago". Only ride-only mode writes it into goToText, so
     * in other modes the ticker runs without changing any view.
     */
    private void updateRelativeTime(Date timestamp) {
        if (timestamp != null) {
            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(
                    timestamp.getTime(),
                    System.currentTimeMillis(),
                    60_000L // min resolution: 1 minute
            );

            SessionManager session = SessionManager.getInstance(activity);
            if (session.isRideOnly()) {
                goToText.setText(relativeTime);
            }
        }
    }

    /**
     * Passes the loaded jobDetail object along with its id, so the completion screen works from
     * the same in-memory stop data.
     */
    private void openCompleteJob(int jobRequestId) {
        showFragment(CompleteJobFragment.newInstance(jobRequestId, jobDetail), true);
    }

    /**
     * Reports that a single stop was reached or completed. On success it updates the matching stop
     * in jobDetail instead of fetching the job again, then moves currentPoint to the stop the
     * server returns in result.Model.
     */
    private void updatePointStatus(int jobRequestId, String status, int pointId, SwipeButton button, String breakdownType) {
        // Completing a stop needs at least one photo on the current stop unless the job is a
        // shuttle. Without one, it shows a toast and sends nothing.
        if (status.equalsIgnoreCase("COMPLETED")) {
            if (currentPoint.ImageList == null || currentPoint.ImageList.isEmpty()) {
                if (!breakdownType.equalsIgnoreCase("shuttle")) {
                    Toast.makeText(activity, getString(StringRes.photoRequiredMessage), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // The button is disabled for the whole request. Every response path shown either enables
        // it again or leaves the screen.
        button.setEnabled(false);
        activity.setProgressVisible(true);
        int driverId = activity.getUserId();
        JobRequestApi webService = WebServiceUtils.getTssApi(getContext());

        JobStatusRequest request = new JobStatusRequest();
        request.JobRequestID = jobRequestId;
        request.Status = status;
        request.CreatedBy = driverId;
        request.PointID = pointId;

        webService.updatePointStatus(request, new Callback<UpdatePointStatusResponse>() {
            @Override
            public void success(UpdatePointStatusResponse result, Response response) {
                // Stops when the fragment is no longer attached, so late responses don't touch
                // views that are gone.
                if (!isFragmentReady()) return;
                activity.setProgressVisible(false);
                if (result.getReturnCode() == 200) {
                    if (jobDetail != null) {
                        // Each stop gets two independent checks: one updates the stop that was
                        // just reported, the other finds the stop the server names as the new
                        // current one. Both can match the same stop.
                        for (Point stop : jobDetail.PointList) {
                            if (stop.PointID == pointId) {
                                stop.Status = status;
                                stop.StatusDesc = FileUtils.toTitleCase(stop.Status);
                                // Reaching the first stop of a job that is cash, paid by the
                                // sender and not marked no-payment shows the take-payment
                                // reminder. Completing the first stop of a shuttle hides the
                                // cancel button and the shuttle info.
                                if (stop.Sequence == 1 && status.equalsIgnoreCase("REACHED")) {
                                    if (jobDetail.PaymentType != null && jobDetail.PaymentType.equalsIgnoreCase("CASH") && jobDetail.DeliveryFeeCollection != null && jobDetail.DeliveryFeeCollection.equalsIgnoreCase("Collect From Sender") && jobDetail.IsNoPayment == false)
                                        showMessageDialog("", getString(StringRes.takePaymentMessage), "TakePaymentJobDialog");
                                } else if (stop.Sequence == 1 && jobDetail.BreakdownType.equalsIgnoreCase("shuttle") && status.equalsIgnoreCase("COMPLETED")) {
                                    cancelButton.setVisibility(View.GONE);
                                    shuttleInfoView.setVisibility(View.GONE);
                                }
                            }
                            // result.Model carries the new current point id. For shuttles that
                            // stay on this screen, that stop is un-hidden before it becomes
                            // currentPoint.
                            if (stop.PointID == result.Model) {
                                if (jobDetail.BreakdownType.equalsIgnoreCase("shuttle") && !result.BackToJobList) {
                                    stop.HideInDriverApp = false;
                                }
                                currentPoint = stop;
                            }
                        }
                        // completedId stays -1 unless this call completed a stop. It is passed to
                        // the adapter as the stop to highlight, and completion also marks
                        // jobCompletedPending for back navigation.
                        int completedId = -1;
                        if (status.equalsIgnoreCase("COMPLETED")) {
                            completedId = pointId;
                            jobCompletedPending = true;
                            updateStopInfo();
                        }
                        // The new current point id is stored on the job and in the activity before
                        // the adapter is refreshed, so the list highlights the right row.
                        jobDetail.CurrentPointID = result.Model;
                        activity.setIdlePoint(jobDetail.CurrentPointID);
                        if (pointsAdapter != null) {
                            pointsAdapter.setPointsAndHighlight(jobDetail.PointList, jobDetail.CurrentPointID, completedId);
                        }
                        // Uses the new current stop's Sequence, e.g. Sequence 2 in a five-stop job
                        // gives "2 of 5 stops".
                        stopsCountText.setText(String.format(Locale.ENGLISH, "%d of %d stops", currentPoint.Sequence, jobDetail.PointList.size()));

                        // A shuttle response with BackToJobList leaves the screen. Otherwise the
                        // swipe label is recomputed for the new current stop.
                        if (jobDetail.BreakdownType.equalsIgnoreCase("shuttle") && result.BackToJobList) {
                            popBackStack();
                        } else {
                            updateActionButton();
                        }

                    } else {
                        // Without a loaded job there is nothing to patch in place, so the whole
                        // job is fetched again.
                        loadJobDetail(jobRequestId);
                    }
                    button.setEnabled(true);

                } else {
                    Log.e("JobFragment", result.getReturnDesc());
                    // A 400 shows the server's message as it is; any other code adds a generic
                    // retry prefix before the server text.
                    String errorText = (result.getReturnCode() == 400) ? result.getReturnDesc() : "Error updating job, please try again later. " + result.getReturnDesc();
                    showMessageDialog("", errorText, "AcceptJobDialog");
                    // A 400 also tells a scheduled-list caller to refresh through the
                    // STATUS_ON_CHANGED fragment result and then leaves the screen. Other codes
                    // just enable the button again.
                    if (result.getReturnCode() == 400) {
                        if (isFromScheduledList()) {
                            Bundle statusResult = new Bundle();
                            statusResult.putInt("STATUS_ON_CHANGED_RESULT", 0);
                            requireActivity().getSupportFragmentManager().setFragmentResult("STATUS_ON_CHANGED", statusResult);
                        }
                        popBackStack();
                    } else
                        button.setEnabled(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                Log.e("JobFragment", "Error updating job status to accepted");
                showMessageDialog("", "Error updating job, please try again later.", "AcceptJobDialog");
                button.setEnabled(true);
                activity.setProgressVisible(false);
            }
        });
    }

    /**
     * Asks the server to remove the given image URLs from one stop and, on success, removes the
     * same URLs from the local stop. A null or empty list returns before any request or progress
     * indicator.
     */
    private void deleteJobImages(int pointId, ArrayList<String> imageUrls, int jobRequestID) {
        if (imageUrls == null || imageUrls.isEmpty())
            return;
        activity.setProgressVisible(true);

        DeleteJobImagesRequest request = new DeleteJobImagesRequest();
        request.ImageList = imageUrls;
        request.PointID = pointId;
        request.JobRequestID = jobRequestID;

        WebServiceUtils.getTssApi(activity).deleteJobImages(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse result, Response response) {
                if (!isFragmentReady()) return;
                activity.setProgressVisible(false);
                if (result != null && result.getReturnCode() == 200) {
                    Toast.makeText(activity, StringRes.imagesDeleted, Toast.LENGTH_SHORT).show();
                    if (jobDetail != null) {
                        for (Point point : jobDetail.PointList) {
                            if (point.PointID == pointId) {
                                // removeAll drops every local entry equal to a deleted URL, so
                                // duplicates of one URL all go.
                                point.ImageList.removeAll(imageUrls);
                                break;
                            }
                        }
                        activity.setIdlePoint(jobDetail.CurrentPointID);
                        pointsAdapter.setPoints(jobDetail.PointList, jobDetail.CurrentPointID);
                    } else {
                        loadJobDetail(displayedJobId);
                    }
                } else {
                    Toast.makeText(activity, StringRes.imagesDeleteFailed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                activity.setProgressVisible(false);
                Toast.makeText(activity, StringRes.imagesDeleteFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Accepts a broadcasted job through its own endpoint. fromDialog is true, so a successful
     * accept sets acceptedFromDialog and changes later back navigation.
     */
    private void acceptJob(int jobRequestId, final SwipeButton button) {
        button.setEnabled(false);
        activity.setProgressVisible(true);
        int driverId = activity.getUserId();
        JobRequestApi webService = WebServiceUtils.getTssApi(getContext());

        JobStatusRequest request = new JobStatusRequest();
        request.JobRequestID = jobRequestId;
        request.Status = "ACCEPTED";
        request.CreatedBy = driverId;

        webService.acceptBroadcastedJob(request, createJobStatusCallback(jobRequestId, "ACCEPTED", button, true));
    }

    /**
     * Accepts several jobs in one bulk request, one ACCEPTED entry per id in list order. The view
     * passed in stays disabled until the response comes back.
     */
    private void acceptJobs(List<Integer> jobRequestIds, View button) {
        button.setEnabled(false);
        activity.setProgressVisible(true);
        int driverId = activity.getUserId();
        JobRequestApi webService = WebServiceUtils.getTssApi(getContext());

        List<JobStatusRequest> request = new ArrayList<>();
        for (int jobRequestId : jobRequestIds) {
            JobStatusRequest job = new JobStatusRequest();
            job.JobRequestID = jobRequestId;
            job.Status = "ACCEPTED";
            job.CreatedBy = driverId;
            request.add(job);
        }
        webService.updateJobStatusBulk(request, new Callback<UpdatePointStatusResponse>() {
            @Override
            public void success(UpdatePointStatusResponse result, Response response) {
                if (!isFragmentReady()) return;
                activity.setProgressVisible(false);
                button.setEnabled(true);
                // On success, opens the next-stop screen, which takes over from the dashboard
                // card.
                if (result != null && result.getReturnCode() == 200) {
                    activity.setCurrentFragment(activity.getCurrentFragment());
                    showFragment(NextStopFragment.newInstance(), true);
                } else {
                    // Checks result for null before each use, so a null body still gives a generic
                    // message and logs "null".
                    String errorText = (result != null && result.getReturnCode() == 400) ?
                            result.getReturnDesc() : "Error updating job, please try again later. " +
                            ((result != null) ? result.getReturnDesc() : "");
                    showMessageDialog("", errorText, "AcceptJobDialog");
                    ErrorLogger.log("AcceptJob", (result != null ? result.toString() : "null"), errorText);
                    // A 400 means the accept was refused, so the next stop is reloaded to replace
                    // what the card shows.
                    if (result != null && result.getReturnCode() == 400) {
                        loadNextStop();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                String message = AppHelpers.errorMessage(error, "Error accepting job, please try again later.");
                showMessageDialog("", message, "VerifyDialog");
                button.setEnabled(true);
                activity.setProgressVisible(false);
                ErrorLogger.log("AcceptJob", error, message);
            }
        });
    }

    /**
     * -1 is the only value treated as "no job"; any other id, including zero, opens the detail
     * view.
     */
    public void openJobOrIdle(int jobRequestId, String jobStatus) {
        if (jobRequestId != -1)
            displayJob(jobRequestId, jobStatus);
        else {
            refreshDashboard();
        }
    }

    /**
     * Records the id first so retries, cancel and reload paths use it. The action controls are
     * hidden until the new load binds them.
     */
    public void displayJob(int jobRequestId, String jobStatus) {
        displayedJobId = jobRequestId;
        fragmentRoot.setVisibility(View.GONE);
        jobDetailsView.setVisibility(View.VISIBLE);
        setPointStatusVisible(false);
        loadJobDetail(jobRequestId);
    }

    /**
     * Hides the stop action controls (swipe and Complete) until updateActionButton shows the ones
     * that apply to the loaded job.
     */
    private void setPointStatusVisible(boolean visible) {
        swipeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        completeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fills vehicle id and "manufacturer, model". It skips silently when the session has no
     * vehicle or the layout has no vehicle views.
     */
    public void bindVehicle() {
        Vehicle vehicle = SessionManager.getInstance(activity).getVehicle();
        if (vehicle != null) {
            if (vehicleNumberText != null) {
                vehicleNumberText.setText(vehicle.getVehicleID());
                vehicleModelText.setText(String.format("%s, %s", vehicle.getManufacturer(), vehicle.getModel()));
            }
        }
    }

    /**
     * Finds the zone whose ZoneID matches the session's zone id and shows its name in upper case.
     * If several match, the last one wins; if none match, the label keeps its current text.
     */
    public void bindZone() {
        SessionManager session = SessionManager.getInstance(activity);
        zoneLayout = fragmentRoot.findViewById(ViewIds.zoneLayout);
        zoneLayout.setVisibility(View.VISIBLE);
        TextView zoneName = zoneLayout.findViewById(ViewIds.zoneName);
        if (session.getZones() != null && !session.getZones().isEmpty()) {
            for (Zone zone : session.getZones()) {
                // Objects.equals allows either id to be null without throwing.
                if (Objects.equals(zone.ZoneID, session.getZoneId())) {
                    zoneName.setText(zone.ZoneName.toUpperCase());
                }
            }
        }
    }

    /**
     * Builds "TypeDesc time (ETA:hh:mm)" from the current stop, e.g. a pick-up with an ETA gives
     * the type, the formatted time and "(ETA:...)". A missing ETA leaves that part empty. No
     * current stop or no timestamp shows the time-not-set text instead.
     */
    private void updateStopInfo() {
        String stopTypeDescription = (currentPoint != null) ? currentPoint.TypeDesc : "";
        if ((currentPoint != null) && (currentPoint.Timestamp != null)) {
            String time = AppHelpers.formatDate(currentPoint.Timestamp);
            String eta = (currentPoint.ETATimestamp != null) ? "(ETA:" + DateFormats.timeFormat.format(currentPoint.ETATimestamp) + ")" : "";
            timestampText.setText(String.format("%s %s %s", stopTypeDescription, time, eta));
        } else {
            timestampText.setText(String.format("%s %s", stopTypeDescription, getString(StringRes.timeNotSet)));
        }
    }

    /**
     * Draws every part of the detail screen from one job response and sets the click handlers,
     * which capture this jobDetail. It must run after currentStatus is set, because the location
     * callback and updateActionButton read it. Broadcast and assigned jobs get the pick-up,
     * drop-off and middle-stop layout; other statuses get the points list.
     */
    private void bindJobDetail(final JobDetailResponse jobDetail) {
        // More than two points means there are stops between the first and last, e.g. four points
        // give two middle stops.
        boolean hasIntermediateStops = (jobDetail.PointList != null) && (jobDetail.PointList.size() > 2);
        String multiStopText = (hasIntermediateStops) ? "- " + getString(StringRes.multiStop) : "";
        // For job 123 with three points this gives the prefix, "123" and "(service - " plus the
        // multi-stop text. With two points the parentheses keep only the service and a trailing
        // space.
        String jobId = String.format(Locale.ENGLISH, "%s%d (%s %s)", getResources().getString(StringRes.jobNumberPrefix),
                jobDetail.JobRequestID, jobDetail.BreakdownService, multiStopText);
        jobIdText.setText(jobId);

        // Cleared first so a job with no matching stop leaves currentPoint null rather than
        // pointing at a stop from an earlier job.
        currentPoint = null;
        if (jobDetail.PointList != null) {
            for (Point stop : jobDetail.PointList) {
                if (stop.PointID == jobDetail.CurrentPointID) {
                    currentPoint = stop;
                    activity.setIdlePoint(stop.PointID);
                    break;
                }
            }
        }

        updateStopInfo();

        String vehicleType = jobDetail.VehicleType;
        if (vehicleType != null && !vehicleType.isEmpty()) {
            // Any vehicle type starting with "MOTOR", in any case, gets the motorcycle icon; every
            // other non-empty type gets the car icon.
            int drawable = jobDetail.VehicleType.toUpperCase().startsWith("MOTOR") ? DimensionIds.icMotorcycle : DimensionIds.icCar;
            timestampText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        } else {
            timestampText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (jobDetail.ExternalRefNo != null && !jobDetail.ExternalRefNo.isEmpty()) {
            externalRefView.setVisibility(View.VISIBLE);
            externalRefView.setDescription(jobDetail.ExternalRefNo);
        } else {
            externalRefView.setVisibility(View.GONE);
        }

        String breakdownType = jobDetail.BreakdownType;
        breakdownTypeText.setText(getString(breakdownType.equalsIgnoreCase("shuttle") ? StringRes.breakdownShuttle : StringRes.breakdownOther));

        String deliveryFee = (jobDetail.DeliveryFeeCollection != null && !jobDetail.DeliveryFeeCollection.isEmpty()) ? jobDetail.DeliveryFeeCollection : " - ";
        deliveryFeeText.setText(deliveryFee);

        // The payment icon shows only for paid jobs. Cash and e-money get their icons, and any
        // other type gets 0, which draws no icon. Tooltips exist from API 26, hence the version
        // check.
        if (jobDetail.PaymentType != null && !jobDetail.PaymentType.isEmpty() && (jobDetail.IsNoPayment == false)) {
            int id = jobDetail.PaymentType.equalsIgnoreCase("cash") ? DimensionIds.icCash :
                    jobDetail.PaymentType.equalsIgnoreCase("e-money") ? DimensionIds.icEmoney : 0;
            chargeInfoText.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                chargeInfoText.setTooltipText(jobDetail.PaymentType);
            }
        } else {
            chargeInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                chargeInfoText.setTooltipText(null);
            }
        }

        String currency;
        // Reads the currency from the field; on the loadJobDetail path the field and the parameter
        // are the same object. Empty or missing values fall back to "RM".
        if (JobFragment.this.jobDetail.Currency != null && !JobFragment.this.jobDetail.Currency.isEmpty()) {
            currency = JobFragment.this.jobDetail.Currency;
        } else {
            currency = "RM";
        }
        if (jobDetail.DriverCommission != null && !jobDetail.DriverCommission.isEmpty()) {
            commissionText.setText(String.format("%s %s", currency, JobFragment.this.jobDetail.DriverCommission));
            commissionText.setVisibility(View.VISIBLE);
            commissionLabelText.setVisibility(View.VISIBLE);
        } else {
            commissionText.setVisibility(View.GONE);
            commissionLabelText.setVisibility(View.GONE);
        }

        if (jobDetail.Description != null && !jobDetail.Description.isEmpty()) {
            // Phone numbers in the description become tappable spans, and LinkMovementMethod is
            // what makes those spans respond to taps.
            SpannableStringBuilder sb = AppHelpers.linkifyPhoneNumbers(jobDetail.Description, getActivity());
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            descriptionText.setText(sb, TextView.BufferType.SPANNABLE);
        } else {
            descriptionText.setText(" - ");
        }

        // For these three service names the external reference is hidden and the package size is
        // shown under the package-size title. For shuttles only the reference is hidden.
        if (jobDetail.BreakdownService.equalsIgnoreCase("passenger transfer") ||
                jobDetail.BreakdownService.equalsIgnoreCase("kumpool ride") ||
                jobDetail.BreakdownService.equalsIgnoreCase("drt ride")) {
            externalRefView.setVisibility(View.GONE);
            packageSizeView.setTitle(getString(StringRes.packageSizeTitle));
            packageSizeView.setDescription(String.valueOf(jobDetail.PackageSize));

            packageSizeView.setVisibility(View.VISIBLE);
        } else if (jobDetail.BreakdownType.equalsIgnoreCase("shuttle")) {
            externalRefView.setVisibility(View.GONE);
        }

        // For this one service the charge row is hidden. Otherwise it shows the charge with two
        // decimals, e.g. 12.5 becomes "RM 12.50", or the no-payment text.
        if (jobDetail.BreakdownService.equalsIgnoreCase("kumcharter")) {
            chargeInfoText.setVisibility(View.GONE);
        } else {
            chargeInfoText.setVisibility(View.VISIBLE);
            if (jobDetail.IsNoPayment == false) {
                chargeInfoText.setText(String.format("%s %s", currency, String.format(Locale.ENGLISH, "%.2f", jobDetail.Charge)));
            } else {
                chargeInfoText.setText(getString(StringRes.noPayment));
            }
        }

        // The pick-up distance is computed only with fine location permission. Without it, the ETA
        // text keeps whatever it already shows.
        boolean hasLocationPermission = activity.hasFineLocationPermission();
        if (hasLocationPermission) {
            activity.getFusedLocationClient().getLastLocation().addOnCompleteListener(activity, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    if (!isFragmentReady()) return;
                    // Routing runs only for a broadcast or assigned job, or while the current stop
                    // is the first one. Any other case, or a failed or empty location, only logs a
                    // warning.
                    if (task.isSuccessful() && task.getResult() != null
                            && (currentStatus.equalsIgnoreCase("BROADCASTED") || currentStatus.equalsIgnoreCase("ASSIGNED") ||
                            ((currentPoint != null) && (currentPoint.Sequence == 1)))) {
                        long timeMilli = System.currentTimeMillis();
                        // Reuse the cached route for the same job while it is at most three minutes old
                        boolean refreshData = (timeMilli - activity.getRouteFetchTime()) > 180000L;

                        // The cached distance and duration are drawn only when both are non-zero.
                        // A cached zero leaves the text untouched until the next fetch.
                        if (!refreshData && activity.getRouteJobId() == jobDetail.JobRequestID) {
                            if (activity.getRouteDistance() != 0 && activity.getRouteDuration() != 0) {
                                updateDistanceAndEta(activity.getRouteDistance(), activity.getRouteDuration());
                            }
                        } else {
                            // Time and job id are stored before the request, so a request that
                            // fails or returns no route is not repeated for this job until three
                            // minutes have passed.
                            activity.setRouteFetchTime(timeMilli);
                            activity.setRouteJobId(jobDetail.JobRequestID);

                            Location location = task.getResult();
                            // Coordinates go longitude first, as "lng,lat;lng,lat", from the
                            // device position to the pick-up point. Locale.ENGLISH keeps the
                            // decimal point a dot.
                            String coordinates = String.format(Locale.ENGLISH, "%f,%f;%f,%f",
                                    location.getLongitude(), location.getLatitude(), jobDetail.PickUpLocationLng, jobDetail.PickUpLocationLat);
                            WebServiceUtils.getMapboxApi().getDistance(coordinates, getString(StringRes.mapboxAccessToken), new Callback<MapboxWebService.DistanceResponse>() {
                                @Override
                                public void success(MapboxWebService.DistanceResponse result, Response response) {
                                    if (!isFragmentReady()) return;
                                    String returnCode = result.code;
                                    // Only an "Ok" code with at least one route is used. The first
                                    // route's distance and duration are truncated to int, cached
                                    // in the activity, and drawn.
                                    if (returnCode != null && returnCode.equals("Ok") && result.routes.size() > 0) {
                                        int distance = (int) result.routes.get(0).distance;
                                        int duration = (int) result.routes.get(0).duration;
                                        activity.setRouteDistance(distance);
                                        activity.setRouteDuration(duration);
                                        updateDistanceAndEta(distance, duration);
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                }
                            });
                        }
                    } else {
                        Log.w("JobFragment", "getLastLocation:exception", task.getException());
                    }
                }
            });
        }

        // Handlers are reassigned on every bind, so each click uses the job bound most recently.
        pickUpNavText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openWazeNavigation("" + jobDetail.PickUpLocationLat, "" + jobDetail.PickUpLocationLng, "(Pick up location)");
            }
        });

        pickUpMapText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openMapsNavigation("" + jobDetail.PickUpLocationLat, "" + jobDetail.PickUpLocationLng, "(Pick up location)");
            }
        });

        // Chooses the action for a completed swipe. Statuses in statusTransitions send a job-level
        // update; a job still marked BROADCASTED is accepted; anything else moves the current stop
        // forward.
        swipeButton.setOnActiveListener(new OnActiveListener() {
            @Override
            public void onActive() {
                String nextStatus = statusTransitions.get(currentStatus);
                if ((nextStatus != null) && !nextStatus.isEmpty()) {
                    updateJobStatus(jobDetail.JobRequestID, nextStatus, swipeButton);
                } else {
                    if (jobDetail.Status.equals("BROADCASTED")) {
                        acceptJob(jobDetail.JobRequestID, swipeButton);
                    } else {
                        if ((currentPoint != null)) {
                            // An empty stop status goes to REACHED and REACHED goes to COMPLETED.
                            // Any other stop status yields null, and the swipe sends nothing.
                            nextStatus = (currentPoint.Status == null || currentPoint.Status.isEmpty()) ? "REACHED" :
                                    currentPoint.Status.equalsIgnoreCase("REACHED") ? "COMPLETED" : null;
                            if (nextStatus != null) {
                                updatePointStatus(jobDetail.JobRequestID, nextStatus, currentPoint.PointID, swipeButton, jobDetail.BreakdownType);
                            }
                        }
                    }
                }
            }
        });

        // Applies the same photo rule as completing a stop by swipe: non-shuttle jobs need an
        // image on the current stop before the completion screen opens.
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPoint != null && (currentPoint.ImageList == null || currentPoint.ImageList.isEmpty())) {
                    if (!breakdownType.equalsIgnoreCase("shuttle")) {
                        Toast.makeText(activity, getString(StringRes.photoRequiredMessage), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                openCompleteJob(jobDetail.JobRequestID);
            }
        });

        // Opens the cancel dialog for displayedJobId, which displayJob set to this job's id.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelJobDialogFragment.newInstance(activity, displayedJobId).show(activity.getSupportFragmentManager(), "CaneclJobDialog");
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a prefilled support message such as "need help on Job #123" and sends it
                // to the support phone stored in the session.
                String helpMessage = String.format(Locale.getDefault(), "need help on Job #%d", JobFragment.this.jobDetail.JobRequestID);
                activity.sendWhatsAppMessage(SessionManager.getInstance(activity).getSupportPhone(), helpMessage);
            }
        });

        cancelJobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String helpMessage = String.format(Locale.getDefault(), "need to cancel Job #%d", JobFragment.this.jobDetail.JobRequestID);
                activity.sendWhatsAppMessage(SessionManager.getInstance(activity).getSupportPhone(), helpMessage);
            }
        });

        // Show NextStopLayout if job is BROADCASTED or ASSIGNED, else show PointsAdapter
        if (jobDetail.Status.equalsIgnoreCase("BROADCASTED") || jobDetail.Status.equalsIgnoreCase("ASSIGNED")) {
            // The stop counter belongs to the points-list layout, so it is hidden here. The first
            // point is drawn as pick-up and the last as drop-off.
            stopsCountText.setVisibility(View.GONE);
            if (jobDetail.PointList != null && !jobDetail.PointList.isEmpty()) {
                nextStopContainer.setVisibility(View.VISIBLE);
                Point pickUp = jobDetail.PointList.get(0);
                ((ImageView) pickUpContainer.findViewById(ViewIds.stopIcon)).setImageDrawable(getResources().getDrawable(DimensionIds.icPickUp));
                ((TextView) pickUpContainer.findViewById(ViewIds.address)).setText(AppHelpers.insertLineBreaks(pickUp.Address));

                Point dropOff = jobDetail.PointList.get(jobDetail.PointList.size() - 1);
                ((TextView) dropOffContainer.findViewById(ViewIds.address)).setText(AppHelpers.insertLineBreaks(dropOff.Address));
                // The drop-off line joins the distance and formatted duration from the previous
                // point, e.g. "4.2 km" and the duration with a bullet between them.
                TextView etaTextView = dropOffContainer.findViewById(ViewIds.distanceDuration);
                String formattedDuration = AppHelpers.formatDuration(dropOff.DurationInSecFromPreviousPoint);
                etaTextView.setText(AppHelpers.joinWithBullet(dropOff.DistanceInKMFromPreviousPoint + " km", formattedDuration));
                // The drop-off is the last row, so its connector line to a next stop is hidden.
                dropOffContainer.findViewById(ViewIds.stopConnector).setVisibility(View.GONE);
                TextView dropOffNavText = dropOffContainer.findViewById(ViewIds.wazeButton);
                dropOffNavText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openWazeNavigation("" + dropOff.Lat, "" + dropOff.Lng, "(Drop off location)");
                    }
                });
                TextView dropOffMapText = dropOffContainer.findViewById(ViewIds.mapsButton);
                dropOffMapText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.openMapsNavigation("" + dropOff.Lat, "" + dropOff.Lng, "(Drop off location)");
                    }
                });
                // Touch areas of the small navigation links are enlarged within their container by
                // the card elevation.
                float elevation = getResources().getDimension(DimenResources.cardElevation);
                ViewUtils.expandTouchArea(dropOffNavText, dropOffContainer, elevation);
                ViewUtils.expandTouchArea(dropOffMapText, dropOffContainer, elevation);

                // Rows are cleared before rebuilding, so binding the same job again doesn't
                // duplicate the middle stops.
                intermediateStopsContainer.removeAllViews();
                if (hasIntermediateStops) {
                    int stops = jobDetail.PointList.size() - 2;
                    stopsToggleText.setVisibility(View.VISIBLE);
                    stopsToggleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleIntermediateStops(intermediateStopsContainer.getVisibility() != View.VISIBLE, stops);
                        }
                    });

                    List<Point> intermediateStops = jobDetail.PointList;
                    // subList(1, size - 1) skips the first and last points, e.g. five points give
                    // indices 1 to 3 as middle rows.
                    for (final Point point : intermediateStops.subList(1, intermediateStops.size() - 1)) {
                        View stopLayout = getLayoutInflater().inflate(LayoutIds.itemStop, null, false);
                        ((TextView) stopLayout.findViewById(ViewIds.address)).setText(AppHelpers.insertLineBreaks(point.Address));
                        TextView stopEta = stopLayout.findViewById(ViewIds.distanceDuration);
                        String stopdur = AppHelpers.formatDuration(point.DurationInSecFromPreviousPoint);
                        stopEta.setText(AppHelpers.joinWithBullet(point.DistanceInKMFromPreviousPoint + " km", stopdur));
                        TextView stopNavText = stopLayout.findViewById(ViewIds.wazeButton);
                        stopNavText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.openWazeNavigation("" + point.Lat, "" + point.Lng, "(Drop off location)");
                            }
                        });
                        TextView stopMapText = stopLayout.findViewById(ViewIds.mapsButton);
                        stopMapText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.openMapsNavigation("" + point.Lat, "" + point.Lng, "(Drop off location)");
                            }
                        });
                        ViewUtils.expandTouchArea(stopNavText, intermediateStopsContainer, elevation);
                        ViewUtils.expandTouchArea(stopMapText, intermediateStopsContainer, elevation);

                        intermediateStopsContainer.addView(stopLayout);
                    }
                    // The middle stops start collapsed; the toggle expands them on demand.
                    toggleIntermediateStops(false, stops);
                }
            }
        } else {
            List<Point> points = jobDetail.PointList;
            ArrayList<Point> pointList = null;
            if (points != null && !points.isEmpty()) {
                // The adapter gets a copy of the list, so it does not hold the same list object
                // that updatePointStatus edits.
                pointList = new ArrayList<>(jobDetail.PointList);
                if (hasIntermediateStops) {
                    // The "N of M stops" counter is shown only for multi-stop jobs with a known
                    // current stop.
                    if (currentPoint != null) {
                        stopsCountText.setVisibility(View.VISIBLE);
                        stopsCountText.setText(String.format(Locale.ENGLISH, "%d of %d stops", currentPoint.Sequence, jobDetail.PointList.size()));
                    }
                }
            }
            // Adapter events go to activity helpers. The photo submit event removes the listed
            // images through deleteJobImages.
            pointsAdapter = new PointsAdapter(pointList, new PointsAdapter.PointActionListener() {
                @Override
                public void onCallPhone(String phone) {
                    activity.dialPhone(phone);
                }

                @Override
                public void onWhatsAppPhone(String phone) {
                    activity.openWhatsAppChat(phone);
                }

                @Override
                public void onPhotoClick(String imageUrl) {
                    ImageDialogFragment.newUrlDialog(imageUrl).show(activity.getSupportFragmentManager(), "DisplayImageDialog");
                }

                @Override
                public void onShowOnMap(double lat, double lng, String name) {
                    activity.openMapsNavigation("" + lat, "" + lng, "(" + name + ")");
                }

                @Override
                public void onAddPhoto(int index, int pointId) {
                    activity.requestCameraPermissionForId(index, pointId);
                }

                @Override
                public void onNavigate(double lat, double lng, String name) {
                    activity.openWazeNavigation("" + lat, "" + lng, "(" + name + ")");
                }

                @Override
                public void onSubmitPhotos(int pointId, ArrayList<String> imageUrls) {
                    deleteJobImages(pointId, imageUrls, jobDetail.JobRequestID);
                }
            }, jobDetail.CurrentPointID, 0, true);
            // Replaces any earlier adapter, so popBackStack and hasOpenStops check expansion on
            // this job's list.
            pointsList.setAdapter(pointsAdapter);

            nextStopContainer.setVisibility(View.GONE);
        }

        String jobStatus = jobDetail.Status;
        // Shuttle jobs that are assigned, accepted or at pick-up hide the cancel button and show
        // the shuttle info. Later statuses leave both as they are.
        if (breakdownType.equalsIgnoreCase("shuttle") && (jobStatus.equalsIgnoreCase("ASSIGNED") ||
                jobStatus.equalsIgnoreCase("ACCEPTED") || jobStatus.equalsIgnoreCase("REACHED_PICK_UP"))) {
            cancelButton.setVisibility(View.GONE);
            shuttleInfoView.setVisibility(View.VISIBLE);
        }

        // Runs last, after currentPoint and the layouts are set, because the chosen label depends
        // on them.
        updateActionButton();
    }

    /**
     * Picks which control shows and its text from currentStatus and, for other statuses, from the
     * current stop. When nothing applies, the controls keep their current state.
     */
    private void updateActionButton() {
        switch (currentStatus) {
            case "BROADCASTED":
            case "SCHEDULED":
            case "ASSIGNED":
                completeButton.setVisibility(View.INVISIBLE);
                swipeButton.setVisibility(View.VISIBLE);
                swipeButton.setInnerText(getString(StringRes.acceptJob));
                swipeButton.setEnabled(true);
                break;
            // At the drop-off the job is finished with the Complete button instead of a swipe.
            case "REACHED_DROP_OFF":
                // Hide slider, show Complete button
                swipeButton.setVisibility(View.INVISIBLE);
                completeButton.setVisibility(View.VISIBLE);
                completeButton.setEnabled(true);
                break;
            default:
                // Show slider for other statuses
                if ((jobDetail != null) && (currentPoint != null)) {
                    String nextText = "";
                    if (currentPoint.Status == null || currentPoint.Status.isEmpty()) {
                        // A stop with no status offers "reached" wording that depends on whether
                        // it is a pick-up.
                        nextText = currentPoint.Type.equalsIgnoreCase("PICK_UP") ? getString(StringRes.swipeReachedPickUp) :
                                getString(StringRes.swipeReachedDropOff);
                    } else {
                        if (currentPoint.Status.equalsIgnoreCase("REACHED")) {
                            // A reached stop whose Sequence equals the stop count is the last one,
                            // e.g. Sequence 4 of 4, so Complete replaces the swipe. Earlier stops
                            // offer "complete" wording.
                            if (currentPoint.Sequence == jobDetail.PointList.size()) {
                                // Final stop: hide slider, show Complete button
                                swipeButton.setVisibility(View.INVISIBLE);
                                completeButton.setVisibility(View.VISIBLE);
                                completeButton.setEnabled(true);
                            } else {
                                nextText = currentPoint.Type.equalsIgnoreCase("PICK_UP") ?
                                        getString(StringRes.swipeCompletePickUp) : getString(StringRes.swipeCompleteDropOff);
                            }
                        }
                    }
                    // An empty nextText, for a final reached stop or an unknown stop status,
                    // leaves the swipe hidden or as it was.
                    if (!nextText.isEmpty()) {
                        completeButton.setVisibility(View.INVISIBLE);
                        swipeButton.setVisibility(View.VISIBLE);
                        swipeButton.setEnabled(true);
                        swipeButton.setInnerText(nextText);
                    }
                }
                break;
        }
    }

    /**
     * Fills the dashboard card with the newest broadcasted job and starts the ticker for its
     * broadcast time. The handler is created here if needed, so showBroadcastStatus can post to it
     * afterwards.
     */
    private void bindLastBroadcastedJob(JobSummary jobSummary) {
        if (jobSummary.ScheduledTimestamp != null) {
            String dateStr = AppHelpers.formatDate(jobSummary.ScheduledTimestamp);
            scheduledTimeText.setText(dateStr);
        }
        addressText.setText(AppHelpers.insertLineBreaks(jobSummary.Address));
        dropOffText.setText(AppHelpers.insertLineBreaks(jobSummary.DropOffLocation));
        serviceText.setText(jobSummary.BreakdownService);
        String vehicleType = jobSummary.VehicleType;
        if (vehicleType != null && !vehicleType.isEmpty()) {
            int drawable = jobSummary.VehicleType.toUpperCase().startsWith("MOTOR") ? DimensionIds.icMotorcycle : DimensionIds.icCar;
            serviceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        }
        // Paid jobs show currency and charge with two decimals, e.g. "RM 8.00".
        if (!jobSummary.IsNoPayment)
            chargeText.setText(String.format(Locale.ENGLISH, "%s %.2f", jobSummary.Currency, jobSummary.Charge));
        else
            chargeText.setText(getResources().getString(StringRes.noPayment));

        broadcastedTimestamp = jobSummary.BroadcastedTimestamp;
        updateRelativeTime(broadcastedTimestamp);

        if (refreshHandler == null)
            refreshHandler = new Handler(Looper.getMainLooper());
        refreshHandler.post(refreshRunnable);
    }

    /**
     * Shows one load-error dialog at a time. When retry is true, confirming pops the back stack.
     * Dismissing clears the guard so later failures can show again.
     */
    private void showLoadError(String errorMessage, final boolean retry) {
        if (loadFailedShown) return;
        MessageDialogFragment.newMessageWithCallback(
                "", errorMessage, new MessageDialogFragment.MessageDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (retry) {
                            popBackStack();
                        }
                    }

                    @Override
                    public void onDismissed() {
                        loadFailedShown = false;
                    }
                }).show(activity.getSupportFragmentManager(), "loadFailed");
        loadFailedShown = true;
    }

    /**
     * Shows a fresh route result. Broadcast and assigned jobs show it as the pick-up ETA line.
     * Otherwise it becomes the first stop's distance and duration in the points list.
     */
    private void updateDistanceAndEta(int distance, int duration) {
        if (currentStatus.equalsIgnoreCase("BROADCASTED") || currentStatus.equalsIgnoreCase("ASSIGNED")) {
            String formattedDistance = AppHelpers.formatDistanceKm(distance);
            String formattedDuration = AppHelpers.formatDuration(duration);
            pickUpEtaText.setText(AppHelpers.joinWithBullet(formattedDistance, formattedDuration));
        } else if (jobDetail != null) {
            for (Point stop : jobDetail.PointList) {
                if (stop.Sequence == 1) {
                    // Reads the values the activity cached and divides the stored distance by 1000
                    // to fill the kilometre field.
                    stop.DurationInSecFromPreviousPoint = activity.getRouteDuration();
                    stop.DistanceInKMFromPreviousPoint = activity.getRouteDistance() / 1000;
                    break;
                }
            }
            if (pointsAdapter != null) {
                pointsAdapter.setPoints(jobDetail.PointList, jobDetail.CurrentPointID);
            }
        }
    }

    /**
     * Fetches one job and binds it on success. The detail view is INVISIBLE while loading, so its
     * layout space is kept. Both failure paths show an error that pops the screen on confirm.
     */
    private void loadJobDetail(final int jobRequestId) {
        activity.setProgressVisible(true);
        jobDetailsView.setVisibility(View.INVISIBLE);
        WebServiceUtils.getTssApi(getContext()).getJobDetail(activity.getUserId(), jobRequestId, new Callback<JobDetailResponse>() {
            @Override
            public void success(JobDetailResponse result, Response response) {
                if (!isFragmentReady()) return;
                activity.setProgressVisible(false);
                if (result.getReturnCode() == 200) {
                    jobDetail = result;
                    // currentStatus takes the server value before any relabelling, so it can stay
                    // SCHEDULED while jobDetail.Status becomes BROADCASTED.
                    currentStatus = result.Status;
                    jobDetailsView.setVisibility(View.VISIBLE);
                    if (displayBroadcastedJob) {
                        if ((jobDetail != null) && jobDetail.Status.equalsIgnoreCase("SCHEDULED"))
                            jobDetail.Status = "BROADCASTED";
                    }
                    bindJobDetail(jobDetail);
                    // Stores the shown job id in the session, and jobLoaded makes later resumes
                    // reopen this job.
                    SessionManager.getInstance(activity).setSelectedIndex(jobRequestId);
                    jobLoaded = true;
                } else {
                    showLoadError("Error getting job details.", true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                activity.setProgressVisible(false);
                Log.e("JobFragment", "Error getting job details #" + displayedJobId);
                showLoadError("Error getting job details.", true);
            }
        });
    }

    /**
     * Fetches the e-money balance only when the member has an account id. Non-200 responses and
     * failures leave the balance text unchanged.
     */
    private void loadEmoneyBalance() {
        SessionManager session = SessionManager.getInstance(getContext());
        String accountId = session.getMemberInfo().getEmoneyAccID();
        if (accountId != null && !accountId.isEmpty()) {
            WebServiceUtils.getKdbsApi(getContext()).getEmoneyInfo(accountId, new Callback<EmoneyInfoResponse>() {
                @Override
                public void success(EmoneyInfoResponse emoneyInfoResponse, Response response) {
                    if (!isFragmentReady()) return;
                    if (emoneyInfoResponse.getReturnCode() == 200) {
                        emoneyBalanceText.setText((String.format("%s %s",
                                session.getMemberInfo().getEmoneyDefaultCurrency(),
                                String.format(Locale.ENGLISH, "%.2f", emoneyInfoResponse.Item.Amount))));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isFragmentReady()) return;
                }
            });
        }
    }

    /**
     * Both endpoints report to the shared dashboardCallback. Ride-only mode asks for the payout
     * dashboard in the member's e-money currency; other modes ask for the last-fourteen-days
     * summary.
     */
    private void loadDashboardSummary(boolean isRideOnly) {

        JobRequestApi webService = WebServiceUtils.getTssApi(getContext());
        int driverId = activity.getUserId();

        if (isRideOnly) {
            SessionManager session = SessionManager.getInstance(getContext());
            // With no saved range, today is stored as both start and end under the "Today" label
            // and saved, so the payout dashboard has a range to use.
            if (session.getStartDate() == null && session.getEndDate() == null) {
                Calendar calendar = Calendar.getInstance();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                session.setDateRange("Today",
                        dateFormat.format(calendar.getTime()),
                        dateFormat.format(calendar.getTime()));

                SessionManager.save(getActivity());
            }

            webService.getPayoutDashboard(driverId, session.getMemberInfo().getEmoneyDefaultCurrency(), dashboardCallback);
        } else {
            webService.getJobsAndRatingPast14Days(driverId, dashboardCallback);
        }

    }

    /**
     * Draws a summary into whichever dashboard layout is bound. Views from the other mode are
     * never touched because of the isRideOnly split.
     */
    private void bindDashboardSummary(TotalJobsAndCommissionResponse summary, boolean isRideOnly) {
        if (ratingBar != null) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingText.setVisibility(View.VISIBLE);

            // A rating that is not numeric is ignored and leaves the stars as they were. A valid
            // "4.75" sets 4.75 stars and the text "4.8".
            try {
                ratingBar.setStar(Float.parseFloat(summary.AverageRating));
                ratingText.setText(String.format(Locale.ENGLISH,
                        "%.1f", Float.parseFloat(summary.AverageRating)));
            } catch (Exception ignored) {
            }
        }

        activity.setDrawerText(summary.AverageRating);

        if (!isRideOnly) {
            jobsNumberText.setText(String.format(Locale.ENGLISH, "%d", summary.TotalNumberOfJobs));
            jobsDescText.setText(getResources().getQuantityString(StyleIds.jobsLabel, summary.TotalNumberOfJobs));
            // The commission row shows only when commission is activated; otherwise the row is
            // hidden.
            if (SessionManager.getInstance(activity).isCommissionActivated())
                commissionTodayText.setText(String.format("%s %s", getString(StringRes.commissionTodayLabel),
                        String.format(Locale.ENGLISH, "%.2f", summary.CommissionToday)));
            else
                commissionRowView.setVisibility(View.GONE);
        } else {
            String emoneyCurrency;

            jobsDashboard.setTitle(getResources().getQuantityString(StyleIds.jobsTitle, summary.TotalNumberOfJobs));
            jobsDashboard.setDescription(String.format(Locale.ENGLISH, "%d", summary.TotalNumberOfJobs));

            hourlyOnlineDashboard.setDescription(String.format(Locale.ENGLISH, "%s %s", summary.HourlyOnline, "Hrs"));
            kmDashboard.setDescription(String.format(Locale.ENGLISH, "%s KM", summary.KM));
            // The percentage is truncated by the int cast, e.g. 87.9 percent with 44 good stops
            // gives "87% (44)".
            goodStopsDashboard.setDescription(String.format(Locale.ENGLISH, "%d%s (%d)", (int)summary.TotalGoodStopsPercent, "%", summary.TotalGoodStops));
            missedJobsDashboard.setDescription(String.format(Locale.ENGLISH, "%d", summary.MissedJobs));
            cancelledJobsDashboard.setDescription(String.format(Locale.ENGLISH, "%d%s (%d)", (int)summary.CancelledJobsPercent, "%", summary.CancelledJobs));
            ratingDashboard.setDescription(String.format(Locale.ENGLISH, "%s", summary.AverageRating));
            SessionManager session = SessionManager.getInstance(activity);
            // The member's e-money currency is used when set, with "MYR" as the fallback for the
            // today and total-earnings lines.
            if(session.getMemberInfo().getEmoneyDefaultCurrency() != null &&
                    !session.getMemberInfo().getEmoneyDefaultCurrency().isEmpty()) {
                emoneyCurrency = session.getMemberInfo().getEmoneyDefaultCurrency();
            } else {
                emoneyCurrency = "MYR";
            }
            emoneyTodayText.setText(String.format("%s %s", emoneyCurrency, String.format(Locale.ENGLISH, "%.2f", summary.TotalTodayCashCollection)));


            if (summary.LastUpdated != null && !summary.LastUpdated.isEmpty()) {
                lastUpdatedText.setText(summary.LastUpdated);
            } else {
                lastUpdatedText.setText("-");
            }

            // With earnings on, each tile shows "+ amount" to two decimals and the total earnings
            // card shows; otherwise every earnings line and the card are hidden.
            if (summary.ShowEarnings) {
                hourlyOnlineDashboard.setEarnings(String.format("+ %s", String.format(Locale.ENGLISH, "%.2f", summary.HourlyOnlineEarning)));
                kmDashboard.setEarnings(String.format("+ %s", String.format(Locale.ENGLISH, "%.2f", summary.KMEarning)));
                goodStopsDashboard.setEarnings(String.format("+ %s", String.format(Locale.ENGLISH, "%.2f", summary.TotalGoodStopsEarning)));
                ratingDashboard.setEarnings(String.format("+ %s", String.format(Locale.ENGLISH, "%.2f", summary.AverageRatingEarning)));
                missedJobsDashboard.setEarnings(String.format("+ %s", String.format(Locale.ENGLISH, "%.2f", summary.MissedJobsEarning)));
                cancelledJobsDashboard.setEarnings(String.format("+ %s", String.format(Locale.ENGLISH, "%.2f", summary.CancelledJobsEarning)));

                earningsLayout.setVisibility(View.VISIBLE);
                TextView totalEarningsText = earningsLayout.findViewById(ViewIds.totalEarnings);
                totalEarningsText.setText(String.format("%s %s", emoneyCurrency, String.format(Locale.ENGLISH, "%.2f", summary.TotalEarnings)));
            } else {
                hourlyOnlineDashboard.setEarningsVisibility(View.GONE);
                kmDashboard.setEarningsVisibility(View.GONE);
                goodStopsDashboard.setEarningsVisibility(View.GONE);
                ratingDashboard.setEarningsVisibility(View.GONE);
                missedJobsDashboard.setEarningsVisibility(View.GONE);
                cancelledJobsDashboard.setEarningsVisibility(View.GONE);
                earningsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the driver's next stop and sets up the next-job card. An assigned stop offers bulk
     * acceptance and starts the ticker; any other stop offers navigation to the next-stop screen.
     * It does nothing while the logout countdown is active.
     */
    public void loadNextStop() {
        if (activity.logoutCountdownActive) {
            return;
        }
        int driverId = activity.getUserId();
        JobRequestApi tssApi = WebServiceUtils.getTssApi(activity);
        tssApi.getNextStop(driverId, null, null, new Callback<NextStopSummary>() {
            @Override
            public void success(final NextStopSummary stop, Response response) {
                if (!isFragmentReady()) return;
                // Any successful response shows the card on flipper child 1, whatever the stop
                // status.
                if ((stop != null) && (stop.getReturnCode() == 200)) {
                    nextStopCardView.setVisibility(View.VISIBLE);
                    statusFlipper.setDisplayedChild(1);
                    // For an assigned stop the ticker measures from AssignedTimestamp, so the
                    // ride-only go-to label shows how long ago the job arrived.
                    if (stop.Status.equalsIgnoreCase("ASSIGNED")) {
                        actionText.setText(StringRes.acceptJob);
                        broadcastedTimestamp = stop.AssignedTimestamp;
                        updateRelativeTime(stop.AssignedTimestamp);

                        if (refreshHandler == null)
                            refreshHandler = new Handler(Looper.getMainLooper());
                        refreshHandler.post(refreshRunnable);

                        nextJobDetailText.setText("New job received");
                        nextJobView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping accepts only when the response lists ids to accept; an
                                // empty or missing list makes the tap do nothing.
                                List<Integer> jobRequestIds = stop.ToBeAcceptedJobRequestIDs;
                                if (jobRequestIds != null && (jobRequestIds.size() > 0)) {
                                    acceptJobs(stop.ToBeAcceptedJobRequestIDs, nextJobView);
                                }
                            }
                        });
                    } else {
                        // goToText is set to a fixed label here, and broadcastedTimestamp is
                        // cleared below, so the ticker no longer overwrites it.
                        actionText.setText(StringRes.nextStopAction);
                        goToText.setText("GO TO");
                        nextJobDetailText.setText(stop.Address);
                        nextJobView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.setCurrentFragment(activity.getCurrentFragment());
                                showFragment(NextStopFragment.newInstance(), true);
                            }
                        });
                        actionText.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                activity.setPointIds(null);
                                activity.setCurrentFragment(activity.getCurrentFragment());
                                showFragment(NextStopFragment.newInstance(), true);
                                return false;
                            }
                        });
                        if (refreshHandler != null) {
                            // Posted runnables sit in the queue with what 0, so this removes the
                            // pending ticker post.
                            refreshHandler.removeMessages(0);
                        }
                        broadcastedTimestamp = null;
                    }
                    // The stop address is shared with the activity, and the idle-reason delay is
                    // replaced only when the server sends one.
                    activity.setCurrentAddress(stop.Address);
                    Integer idleReasonMinutes = stop.AskDriverIdleReasonAfterXMinutes;
                    if (idleReasonMinutes != null) {
                        activity.setIdleReasonDelay(idleReasonMinutes);
                    }

                } else {
                    // Only a 503 offers a retry dialog. Null bodies and other codes fall through
                    // to the card visibility rules below without a dialog.
                    if ((stop != null) && (stop.getReturnCode() == 503)) {
                        // A 503 while the retry dialog is already open returns here, leaving the
                        // next-stop card and the current vehicle untouched.
                        if (loadFailedShown) return;
                        loadFailedShown = true;
                        MessageDialogFragment.newMessageWithCallback(
                                "", "Error getting next stop.", new MessageDialogFragment.MessageDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        loadNextStop();
                                    }

                                    @Override
                                    public void onDismissed() {
                                        loadFailedShown = false;
                                    }
                                }).show(activity.getSupportFragmentManager(), "loadFailed");
                    }
                    SessionManager session = SessionManager.getInstance(activity);
                    String driverStatus = session.getDriverStatus();
                    // When the stop could not be loaded, the card stays visible for offline
                    // drivers and is hidden otherwise.
                    if (driverStatus.equalsIgnoreCase("Offline")) {
                        nextStopCardView.setVisibility(View.VISIBLE);
                    } else {
                        nextStopCardView.setVisibility(View.GONE);
                    }
                    // Only null bodies and 503s are logged; other non-200 codes are not.
                    if ((stop == null) || (stop.getReturnCode() == 503)) {
                        ErrorLogger.log("SelectRideNextStop", (stop != null ? stop.toString() : "null"), "Error getting next stop.");
                    }
                    // The activity's current address is cleared whenever no next stop was loaded.
                    activity.setCurrentAddress(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                if (loadFailedShown) return;
                loadFailedShown = true;
                String message = AppHelpers.errorMessage(error, "Error getting next stop, please try again later.");
                MessageDialogFragment.newMessageWithCallback(
                        "", message, new MessageDialogFragment.MessageDialogListener() {
                            @Override
                            public void onConfirm() {
                                loadNextStop();
                            }

                            @Override
                            public void onDismissed() {
                                loadFailedShown = false;
                            }
                        }).show(activity.getSupportFragmentManager(), "loadFailed");
                ErrorLogger.log("SelectRideNextStop", error, message);
            }
        });
    }

    /**
     * Fetches assigned and broadcast counts and updates the dashboard cards. It assumes the
     * job-dashboard views are bound. Failures are ignored, so the cards keep their last values.
     */
    public void loadJobCounts() {
        int driverId = activity.getUserId();
        JobRequestApi tssApi = WebServiceUtils.getTssApi(activity);
        tssApi.getAssignedAndBroadcastedJobsCount(driverId, new Callback<JobScheduleAndBroadcastCountResponse>() {
            @Override
            public void success(final JobScheduleAndBroadcastCountResponse counts, Response response) {
                if (!isFragmentReady()) return;

                if ((counts != null) && (counts.getReturnCode() == 200)) {
                    showAssignedCount(counts.AssignedJobCount);
                    showBroadcastCount(counts.BroadcastedJobCount);

                    // The count is stored in the activity first, which lets bindDriverStatus
                    // redraw the card later without a request.
                    activity.setBroadcastedJobCount(counts.BroadcastedJobCount);
                    // With broadcasts pending, the newest one is bound and its ticker started.
                    // With none, the ticker is stopped and its timestamp cleared.
                    if (counts.BroadcastedJobCount > 0) {
                        bindLastBroadcastedJob(counts.LastBroadcastedJob);
                    } else {
                        if (refreshHandler != null) {
                            refreshHandler.removeMessages(0);
                        }
                        broadcastedTimestamp = null;
                    }


                    boolean onlineState = false;
                    String driverStatus;
                    SessionManager session = SessionManager.getInstance(activity);
                    driverStatus = session.getDriverStatus();
                    // Only an "Online" status, compared without case, shows the broadcast or idle
                    // state; every other status shows the offline child.
                    if (driverStatus.equalsIgnoreCase("Online")) {
                        onlineState = true;
                    }
                    if (onlineState) {
                        showBroadcastStatus(counts.BroadcastedJobCount);
                    } else {
                        statusFlipper.setDisplayedChild(2);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Builds the callback shared by single accept and job-level status updates. fromDialog marks
     * an acceptance made through acceptJob, which later changes where back navigation goes.
     */
    private Callback<UpdatePointStatusResponse> createJobStatusCallback(
            int jobRequestId, String status, SwipeButton button, boolean fromDialog) {

        return new Callback<UpdatePointStatusResponse>() {
            @Override
            public void success(UpdatePointStatusResponse result, Response response) {
                if (!isFragmentReady()) return;

                activity.setProgressVisible(false);

                if (result.getReturnCode() == 200) {
                    // The new status is applied before the controls are redrawn, so
                    // updateActionButton reads it.
                    currentStatus = status;
                    updateActionButton();
                    if (status.equals("ACCEPTED")) {
                        jobLoaded = true;
                        activity.setActive(false);
                        // After an accept the job is loaded again to refresh its stops.
                        // BackToJobList pops the screen only for accepts that did not come from
                        // acceptJob.
                        openJobOrIdle(jobRequestId, status);
                        if(fromDialog) {
                            acceptedFromDialog = true;
                        } else {
                            if (result.BackToJobList) {
                                popBackStack();
                            }
                        }
                    }

                    // A scheduled-list caller is told to refresh after any successful change.
                    if (isFromScheduledList()) {
                        Bundle statusResult = new Bundle();
                        statusResult.putInt("STATUS_ON_CHANGED_RESULT", 0);
                        requireActivity().getSupportFragmentManager().setFragmentResult("STATUS_ON_CHANGED", statusResult);
                    }
                    // DELIVERY_IN_PROGRESS closes the screen. REACHED_PICK_UP may show the
                    // cash-from-sender payment reminder, unless the job is marked no-payment.
                    if (status.equals("DELIVERY_IN_PROGRESS")) {
                        popBackStack();
                    } else if (status.equals("REACHED_PICK_UP")) {
                        if (jobDetail.PaymentType != null && jobDetail.PaymentType.equalsIgnoreCase("CASH") && jobDetail.DeliveryFeeCollection != null && jobDetail.DeliveryFeeCollection.equalsIgnoreCase("Collect From Sender") && jobDetail.IsNoPayment == false) {
                            showMessageDialog("", getString(StringRes.takePaymentMessage), "TakePaymentJobDialog");
                        }
                    }
                    button.setEnabled(true);
                    // The local status is updated last. An ACCEPTED reload started above replaces
                    // jobDetail once it finishes.
                    jobDetail.Status = status;
                } else {
                    Log.e("JobFragment", result.getReturnDesc());
                    // A 400 shows the server message, tells a scheduled-list caller to refresh and
                    // leaves. Other codes add a retry prefix and enable the button again.
                    String errorText = (result.getReturnCode() == 400) ? result.getReturnDesc() : "Error updating job, please try again later. " + result.getReturnDesc();
                    showMessageDialog("", errorText, "AcceptJobDialog");
                    if (result.getReturnCode() == 400) {
                        if (isFromScheduledList()) {
                            Bundle statusResult = new Bundle();
                            statusResult.putInt("STATUS_ON_CHANGED_RESULT", 0);
                            requireActivity().getSupportFragmentManager().setFragmentResult("STATUS_ON_CHANGED", statusResult);
                        }
                        popBackStack();
                    } else
                        button.setEnabled(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                Log.e("JobFragment", "Error updating job status to accepted");
                showMessageDialog("", "Error updating job, please try again later.", "AcceptJobDialog");
                button.setEnabled(true);
                activity.setProgressVisible(false);
            }
        };
    }

    /**
     * Checks document expiry once per shift. A 200 marks the shift started, so later resumes skip
     * the call even when nothing is expiring. Expiry messages are not shown during the logout
     * countdown.
     */
    public void checkDocumentExpiry() {
        SessionManager session = SessionManager.getInstance(activity);
        if (!session.isShiftStarted()) {
            WebServiceUtils.getFleetApi(activity).getDocExpiryNotification(26,
                    session.getDriverId(), new Callback<DriverDocExpiryNotificationResponse>() {
                        @Override
                        public void success(DriverDocExpiryNotificationResponse result, Response response) {
                            if (!isFragmentReady()) return;
                            if (result != null && result.getReturnCode() == 200) {
                                session.setShiftStarted(true);
                                DriverDocExpiryNotification item = result.Item;
                                if (item.IsExpiry) {
                                    if(!activity.logoutCountdownActive) {
                                        showMessageDialog("", item.Message, "checkDocumentExpiry");
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (!isFragmentReady()) return;
                        }
                    }
            );
        }
    }

    /**
     * Removes any current loading dialog and adds a new one only when enabled is true.
     * IllegalStateException, which fragment transactions throw after state is saved, is caught, so
     * calls made then have no effect.
     */
    public void showProgress(boolean enabled) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (enabled) {
                String message = "Updating dashboard..";
                progressDialog = LoadingDialogFragment.newInstance(message);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.add(progressDialog, "ProgressDashboardDialog");
                transaction.commit();
            }
        } catch (IllegalStateException ise) {
        }
    }

    /**
     * Shared result handler for both dashboard summary endpoints. A 404 is treated as "no data"
     * and shows no error. The paused flag is cleared after every successful HTTP response,
     * whatever its return code.
     */
    private final Callback<TotalJobsAndCommissionResponse> dashboardCallback = new Callback<TotalJobsAndCommissionResponse>() {
        @Override
        public void success(TotalJobsAndCommissionResponse summary, Response response) {
            if (!isFragmentReady()) return;
            showProgress(false);
            if (summary.getReturnCode() == 200) {
                dashboardSummary = summary;
                bindDashboardSummary(dashboardSummary, SessionManager.getInstance(activity).isRideOnly());
            } else if (summary.getReturnCode() != 404) {
                Log.e("JobFragment", summary.getReturnDesc());
                showLoadError("Error getting dashboard summary", false);
                ErrorLogger.log("SelectRideNoOfJobsAndRating", summary.toString(), "Error getting dashboard summary");
            }
            SessionManager.getInstance(activity).setPaused(false);
        }

        @Override
        public void failure(RetrofitError error) {
            if (!isFragmentReady()) return;
            showProgress(false);
            String message = AppHelpers.errorMessage(error, "Error getting dashboard summary");
            showLoadError(message, false);
            ErrorLogger.log("SelectRideNoOfJobsAndRating", error, message);
        }
    };

    /**
     * Handles the driver data refresh started from onViewCreated when the session has no zones. On
     * success it applies the login data, saves the session and redraws the zone name.
     */
    private Callback<LoginResponse> refreshCallback = new Callback<LoginResponse>() {
        @Override
        public void success(LoginResponse result, Response response) {
            if (!isFragmentReady()) return;

            SessionManager session = SessionManager.getInstance(activity);
            if (result.getReturnCode() == 200) {
                session.applyLogin(result);
                SessionManager.save(activity);
                bindZone();
            } else {
                showMessageDialog("Error", result.getReturnDesc(), "Refresing data error");
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (!isFragmentReady()) return;
            showProgress(false);
            String message = AppHelpers.errorMessage(error, "Error getting dashboard summary");
            showLoadError(message, false);
            ErrorLogger.log("SelectRideNoOfJobsAndRating", error, message);
        }
    };

    public boolean isFromScheduledList() {
        return fromScheduledList;
    }

    /**
     * Back handling in priority order: a scheduled job opened outside the scheduled list returns
     * to the dashboard; a dialog acceptance defers to the activity; a completed stop returns to
     * the scheduled list; an expanded stop row collapses. Anything else uses the default back
     * behaviour.
     */
    @Override
    public boolean popBackStack() {
        if (currentStatus != null && currentStatus.equals("SCHEDULED") && !isFromScheduledList()) {
            refreshDashboard();
            return true;
        } else if (acceptedFromDialog) {
            activity.handleAcceptedJobBack();
            return true;
        } else if (isFromScheduledList() && jobCompletedPending) {
            jobCompletedPending = false;
            activity.showScheduledFragment();
            return true;
        } else if ((jobDetail != null) && (pointsAdapter != null) && pointsAdapter.isExpanded()) {
            return pointsAdapter.collapseExpandedItem();
        } else {
            return super.popBackStack();
        }
    }

    /**
     * True when a job is loaded and one of its stop rows is expanded, the same condition
     * popBackStack uses to collapse a row.
     */
    public boolean hasOpenStops() {
        return (jobDetail != null) && (pointsAdapter != null) && pointsAdapter.isExpanded();
    }

    @Override
    protected boolean shouldLoadOnResume() {
        return loadOnResume;
    }

    /**
     * Clears the activity's idle point, then either rebuilds the dashboard or reopens the shown
     * job. A job that was never loaded reopens only if it has a positive id. Once loaded, the
     * activity may substitute its shown job id when its job list is stale.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.monitorLocationMock(activity);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1001);
        activity.setIdlePoint(0);
        if (!jobLoaded) {
            if (displayedJobId <= 0) {
                refreshDashboard();
            } else {
                openJobOrIdle(displayedJobId, currentStatus);
            }
        } else {
            if (activity.isJobListStale()) {
                displayedJobId = activity.getShownJobId();
            }
            // The status passed here is empty, because displayJob ignores it and loadJobDetail
            // sets currentStatus again.
            openJobOrIdle(displayedJobId, "");
        }
        // Runs on every resume, but only calls the server until a successful check marks the shift
        // started.
        checkDocumentExpiry();

    }

    /**
     * Same guarded image load as refreshDashboard, for use after the profile picture changes.
     */
    public void refreshProfilePicture() {
        SessionManager session = SessionManager.getInstance(activity);
        String profileImageUrl = session.getMemberInfo().getProfilePicture();
        if (profileImage != null && profileImageUrl != null && URLUtil.isValidUrl(profileImageUrl)) {
            ImageLoader.load(this, profileImage, profileImageUrl);
        }
    }

    /**
     * Binds views for the dashboard layout chosen by the ride-only flag and for the job detail
     * layout, which both modes share. Fields from the mode not chosen stay null. It also sets
     * every static click handler and fills the zone label.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final SessionManager session = SessionManager.getInstance(activity);

        if (session.isRideOnly()) {
            fragmentRoot = view.findViewById(ViewIds.rideDashboardRoot);
        } else {
            fragmentRoot = view.findViewById(ViewIds.jobDashboardRoot);
        }

        profileImage = fragmentRoot.findViewById(ViewIds.profileImage);
        driverNameText = fragmentRoot.findViewById(ViewIds.driverName);
        View cameraIconView = view.findViewById(ViewIds.profileCameraIcon);
        ratingBar = fragmentRoot.findViewById(ViewIds.ratingBar);
        ratingText = fragmentRoot.findViewById(ViewIds.ratingValue);
        if (ratingBar != null) {
            ratingBar.setClickable(false);
        }

        vehicleNumberText = fragmentRoot.findViewById(ViewIds.vehicleNumber);
        vehicleModelText = fragmentRoot.findViewById(ViewIds.vehicleModel);
        gpsTimeText = fragmentRoot.findViewById(ViewIds.gpsTime);

        boolean isRideOnly = SessionManager.getInstance(activity).isRideOnly();
        // Each mode keeps its totals in a separate layout that may still be a ViewStub; the stub
        // is inflated on first use and its inflated view is used from then on.
        View dashboardView = fragmentRoot.findViewById(isRideOnly ? ViewIds.dshRideLayout : ViewIds.dsh_totals_inc);
        if (dashboardView instanceof ViewStub) {
            dashboardView = ((ViewStub) dashboardView).inflate();
        }

        if (isRideOnly) {
            jobsDashboard = dashboardView.findViewById(ViewIds.jobsDashboard);
            ratingDashboard = dashboardView.findViewById(ViewIds.ratingDashboard);
            emoneyTodayText = dashboardView.findViewById(ViewIds.emoneyToday);

            hourlyOnlineDashboard = dashboardView.findViewById(ViewIds.hourlyOnlineDashboard);
            kmDashboard = dashboardView.findViewById(ViewIds.kmDashboard);
            goodStopsDashboard = dashboardView.findViewById(ViewIds.goodStopsDashboard);
            missedJobsDashboard = dashboardView.findViewById(ViewIds.missedJobsDashboard);
            cancelledJobsDashboard = dashboardView.findViewById(ViewIds.cancelledJobsDashboard);

            earningsLayout = dashboardView.findViewById(ViewIds.earningsLayout);
            earningsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setCurrentFragment(activity.getCurrentFragment());
                    showFragment(PayoutHistoryFragment.newInstance(), true);
                }
            });

            lastUpdatedText = dashboardView.findViewById(ViewIds.lastUpdated);
            refreshIcon = dashboardView.findViewById(ViewIds.refreshIcon);
            refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (session.isRideOnly()) {
                        showProgress(true);
                        loadDashboardSummary(session.isRideOnly());
                    }
                }
            });
        } else {
            // Broadcast-card and job-count views exist only in the non-ride layout. Methods that
            // touch them run only outside ride-only mode.
            broadcastCardView = fragmentRoot.findViewById(ViewIds.broadcastCard);
            broadcastJobsText = fragmentRoot.findViewById(ViewIds.broadcastJobs);
            broadcastCountText = fragmentRoot.findViewById(ViewIds.broadcastCount);
            broadcastStatusText = fragmentRoot.findViewById(ViewIds.broadcastStatus);
            nextStopLayout = fragmentRoot.findViewById(ViewIds.nextStopLayout);
            scheduledTimeText = nextStopLayout.findViewById(ViewIds.scheduledTime);
            addressText = nextStopLayout.findViewById(ViewIds.address);
            dropOffText = nextStopLayout.findViewById(ViewIds.dropOffAddress);
            serviceText = nextStopLayout.findViewById(ViewIds.service);
            chargeText = nextStopLayout.findViewById(ViewIds.charge);

            View viewAllJobs = dashboardView.findViewById(ViewIds.viewAllJobs);
            jobsNumberText = dashboardView.findViewById(ViewIds.jobsCount);
            jobsDescText = dashboardView.findViewById(ViewIds.jobsLabel);
            jobsView = dashboardView.findViewById(ViewIds.jobsView);
            assignedCountText = dashboardView.findViewById(ViewIds.assignedCount);
            assignedLabelText = dashboardView.findViewById(ViewIds.assignedLabel);
            commissionRowView = dashboardView.findViewById(ViewIds.commissionRow);
            copyAddressView = dashboardView.findViewById(ViewIds.emoneyRow);
            emoneyBalanceText = dashboardView.findViewById(ViewIds.emoneyBalance);
            commissionTodayText = dashboardView.findViewById(ViewIds.commissionToday);

            jobsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setCurrentFragment(activity.getCurrentFragment());
                    showFragment(JobTabsFragment.newInstance(), true);
                }
            });
            viewAllJobs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setCurrentFragment(activity.getCurrentFragment());
                    showFragment(JobHistoryFragment.newInstance(), true);
                }
            });
            copyAddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String emoneyUrl = SessionManager.getInstance(getContext()).getEmoneyUrl();
                    if (emoneyUrl != null && !emoneyUrl.isEmpty()) {
                        activity.copyAddress(emoneyUrl);
                    }
                }
            });
        }

        // The status flipper and next-job card sit under whichever root was chosen, so their ids
        // must exist in both layouts.
        statusFlipper = fragmentRoot.findViewById(ViewIds.statusFlipper);

        nextJobView = fragmentRoot.findViewById(ViewIds.nextJobCard);
        goToText = nextJobView.findViewById(ViewIds.goTo);
        nextJobDetailText = nextJobView.findViewById(ViewIds.nextJobDetail);
        actionText = nextJobView.findViewById(ViewIds.nextJobAction);

        jobDetailsView = view.findViewById(ViewIds.jobDetails);
        jobIdText = jobDetailsView.findViewById(ViewIds.jobId);
        chargeInfoText = jobDetailsView.findViewById(ViewIds.chargeInfo);
        timestampText = jobDetailsView.findViewById(ViewIds.stopTimestamp);
        stopsCountText = jobDetailsView.findViewById(ViewIds.stopsCount);
        packageSizeView = jobDetailsView.findViewById(ViewIds.packageSize);
        externalRefView = jobDetailsView.findViewById(ViewIds.externalRef);
        breakdownTypeText = jobDetailsView.findViewById(ViewIds.breakdownType);
        deliveryFeeText = jobDetailsView.findViewById(ViewIds.deliveryFee);
        commissionText = jobDetailsView.findViewById(ViewIds.commission);
        commissionLabelText = jobDetailsView.findViewById(ViewIds.commissionLabel);
        descriptionText = jobDetailsView.findViewById(ViewIds.description);

        swipeButton = jobDetailsView.findViewById(ViewIds.swipeButton);
        completeButton = jobDetailsView.findViewById(ViewIds.completeButton);
        cancelButton = jobDetailsView.findViewById(ViewIds.cancelButton);
        shuttleInfoView = view.findViewById(ViewIds.shuttleInfo);
        helpText = view.findViewById(ViewIds.helpButton);
        cancelJobText = view.findViewById(ViewIds.cancelJobButton);
        nextStopContainer = view.findViewById(ViewIds.nextStopContainer);
        pickUpContainer = view.findViewById(ViewIds.pickUpContainer);
        dropOffContainer = view.findViewById(ViewIds.dropOffContainer);
        stopsToggleText = view.findViewById(ViewIds.stopsToggle);
        intermediateStopsContainer = view.findViewById(ViewIds.intermediateStops);
        pickUpEtaText = pickUpContainer.findViewById(ViewIds.distanceDuration);
        pickUpNavText = pickUpContainer.findViewById(ViewIds.wazeButton);
        pickUpMapText = pickUpContainer.findViewById(ViewIds.mapsButton);
        pointsList = view.findViewById(ViewIds.pointsList);

        // A wrap-content linear manager lets the stop list size itself to its rows inside the
        // detail screen.
        pointsList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        float elevation = getResources().getDimension(DimenResources.cardElevation);
        ViewUtils.expandTouchArea(pickUpNavText, view, elevation);
        ViewUtils.expandTouchArea(pickUpMapText, view, elevation);
        ViewUtils.expandTouchArea(helpText, view, elevation);
        ViewUtils.expandTouchArea(cancelJobText, view, elevation);

        nextStopCardView = fragmentRoot.findViewById(ViewIds.nextStopCard);
        nextStopCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card opens the job list only while its next-stop layout is visible, which is
                // never the case in ride-only mode where that layout is not bound.
                if (nextStopLayout != null && nextStopLayout.getVisibility() == View.VISIBLE) {
                    activity.setCurrentFragment(activity.getCurrentFragment());
                    showFragment(JobListFragment.newInstance(1), true);
                }
            }
        });

        if (profileImage != null) {
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.requestCameraPermission(234);
                }
            });
        }

        if (cameraIconView != null) {
            cameraIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.requestCameraPermission(234);
                }
            });
        }
        if (gpsTimeText != null) {
            gpsTimeText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!AppHelpers.alwaysTrue()) {
                        SessionManager.getInstance(getContext()).setDateLocked(true);
                        Toast.makeText(getContext(), "Stop updating last gps timestamp", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    return false;
                }
            });
        }

        zoneLayout = fragmentRoot.findViewById(ViewIds.zoneLayout);
        zoneLayout.setVisibility(View.VISIBLE);
        TextView zoneName = zoneLayout.findViewById(ViewIds.zoneName);
        TextView editZoneText = zoneLayout.findViewById(ViewIds.editZone);
        zoneName.setText("-");
        // With no zones in the session, the driver data is refreshed and refreshCallback fills the
        // name later. Until then the label shows "-". The user id is parsed as an int, so it must
        // be numeric.
        if (session.getZones() == null || session.getZones().isEmpty()) {
            int driverId = Integer.parseInt(session.getMemberInfo().getUserID());

            DriverAppRefreshDataRequest request = new DriverAppRefreshDataRequest(driverId);
            WebServiceUtils.getKdbsApi(activity).refreshDriverData(request, refreshCallback);
        } else {
            for (Zone zone : session.getZones()) {
                if (Objects.equals(zone.ZoneID, session.getZoneId())) {
                    zoneName.setText(zone.ZoneName.toUpperCase());
                }
            }
        }

        // Only ride-only drivers can change zone; for others the edit link is INVISIBLE, so it
        // still keeps its place in the layout.
        if (session.isRideOnly()) {
            editZoneText.setVisibility(View.VISIBLE);
            editZoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.setCurrentFragment(activity.getCurrentFragment());
                    showFragment(ZoneListFragment.newInstance(), true);
                }
            });
        } else {
            editZoneText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The GPS label updates only for a non-null time in a layout that has it, but the drawer date
     * is always passed on, null included.
     */
    public void updateGpsTimestamp(Date timestamp) {
        if (gpsTimeText != null && timestamp != null)
            gpsTimeText.setText(String.format("GPS: %s", DateFormats.gpsTimeFormat.format(timestamp)));
        activity.setDrawerDate(timestamp);
    }

    /**
     * Replaces one stop's image list with the one given and redraws the list. Without a loaded job
     * it fetches the job again instead.
     */
    public void updatePointImages(List<String> images, int pointId) {
        if (!isFragmentReady()) return;
        if (jobDetail != null) {
            for (Point point : jobDetail.PointList) {
                if (point.PointID == pointId) {
                    point.ImageList = images;
                    break;
                }
            }
            activity.setIdlePoint(jobDetail.CurrentPointID);
            pointsAdapter.setPoints(jobDetail.PointList, jobDetail.CurrentPointID);
            return;
        }
        loadJobDetail(displayedJobId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentJob, parent, false);
    }

    /**
     * Restores the launch arguments, keeping defaults for missing keys, and fills the status
     * transitions the swipe handler relies on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("isFromScheduledList")) {
                fromScheduledList = args.getBoolean("isFromScheduledList", false);
            }
            if (args.containsKey("displayBroadcastedJob")) {
                displayBroadcastedJob = args.getBoolean("displayBroadcastedJob", false);
            }
            if (args.containsKey("displayJob")) {
                displayedJobId = args.getInt("displayJob", -1);
            }
        }

        statusTransitions.put("ASSIGNED", "ACCEPTED");
        statusTransitions.put("SCHEDULED", "ACCEPTED");
    }

    /**
     * Stops the relative-time ticker with the views, so it never runs against a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * The plural-aware label gets the count as both quantity and format argument, and the big
     * number shows it on its own.
     */
    public void showBroadcastCount(int broadcastCount) {
        broadcastJobsText.setText(getResources().getQuantityString(StyleIds.broadcastedJobs, broadcastCount, broadcastCount));
        broadcastCountText.setText(String.valueOf(broadcastCount));
    }

    /**
     * Besides the count and plural label, the activity's job count is updated so other screens can
     * show the same number.
     */
    public void showAssignedCount(int assignedCount) {
        assignedCountText.setText(String.format(Locale.ENGLISH, "%d", assignedCount));
        assignedLabelText.setText(getResources().getQuantityString(StyleIds.assignedJobs, assignedCount));
        activity.setJobCount(assignedCount);
    }

}
