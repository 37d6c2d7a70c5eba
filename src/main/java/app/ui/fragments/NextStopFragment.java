/*
 * Runs the driver's current-stop screen. It fetches the next stop from the job API, shows the
 * distance and ETA, and sends arrival (REACHED) and boarding (COMPLETED) status updates for the
 * stop's points. Most actions first get the last known location through requestLastLocation, then
 * build JobStatusRequest lists and post them through sendJobStatusUpdate or updatePointsBulk; on
 * success those reload the stop through loadJobs. The activity holds the shared stop state: the
 * pinned point ids and the waiting flags. The fragment keeps boardedDate, hasBoarded and
 * waitDeadline, which are cleared together when a stop finishes. Self-rescheduling runnables
 * refresh the views on handlers, and onDestroy removes them.
 */
package app.ui.fragments;

import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.swipebutton_library.SwipeButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.CancelJobInput;
import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesSendReceiver;
import com.garnelor.kumpooldriverapp.model.DriverArriveMessagesSendRequest;
import com.garnelor.kumpooldriverapp.model.JobStatusBulkRequest;
import com.garnelor.kumpooldriverapp.model.JobStatusRequest;
import com.garnelor.kumpooldriverapp.model.NextStopSummary;
import com.garnelor.kumpooldriverapp.model.Point;
import com.garnelor.kumpooldriverapp.model.RemainingStopResponse;
import com.garnelor.kumpooldriverapp.model.UpdatePointStatusResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppHelpers;
import app.util.DateFormats;
import app.util.ErrorLogger;
import app.driver.api.JobRequestApi;
import app.driver.ui.AttrIds2;
import app.driver.ui.LayoutIds;
import app.driver.ui.PointAdapter;
import app.driver.ui.SessionManager;
import app.driver.ui.StringRes;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Inherits the activity reference and the isFragmentReady, requestLastLocation and
 * showMessageDialog helpers that the methods below rely on.
 */
public class NextStopFragment extends BaseFragment {

    /**
     * Takes no arguments; the stop is fetched from the server after resume rather than passed in.
     */
    public static NextStopFragment newInstance() {
        return new NextStopFragment();
    }

    /**
     * Stop last loaded. It is read by the runnables, the swipe actions and popBackStack, and
     * resetNextStop sets it to null, so readers check it for null first.
     */
    NextStopSummary nextStop;
    String pageTitle;

    private View etaPanel; //Estimate Time of Arrival(ETA)

    /**
     * etaRunnable re-renders etaDate on this handler every refreshIntervalMs.
     */
    Handler etaHandler = null;
    Date etaDate = null;

    /**
     * Drives proximityRunnable, which recomputes the distance text every 5000 ms.
     */
    Handler proximityHandler = null;

    TextView remainingTimer;
    RecyclerView pickupList;
    RecyclerView dropoffList;
    TextView nextStopText;
    TextView proximityText;
    TextView timerText;
    CountDownTimer countDownTimer;
    /**
     * Recomputed by computeNextDeadline after each boarding change. When it comes back null, the
     * countdown is cancelled and timerText is hidden.
     */
    Date waitDeadline = null;
    /**
     * Set to the current time when a non-reset bulk update succeeds on a stop that still has
     * pickup passengers. It is cleared wherever the pinned point ids are cleared.
     */
    Date boardedDate = null;
    boolean hasBoarded = false;

    TextView lastEtaValue;
    /**
     * Runs lastJobRunnable, which re-renders the minutes left until lastJobDate.
     */
    Handler lastJobHandler = null;
    Date lastJobDate = null;

    /**
     * Runs remainingRunnable every three refresh intervals, which is 60000 ms with the 20000 ms
     * interval below.
     */
    Handler remainingStopHandler = null;

    TextView stopText;

    TextView hasBoardedTextView;

    TextView nameText;

    TextView addressText;
    TextView pickupText;
    TextView pickUpPaxText;

    ViewFlipper viewFlipper;
    private ProgressBar progressBar;
    SwipeButton arrivedButton, boardButton;

    PointAdapter taskAdapter;
    PointAdapter pickUpAdapter;

    TextView statusText;

    private TextView etaOrderText;
    View centerPanel;
    private Toast toast;
    TextView timerLabel;
    TextView lastJobTimerLabel;

    /**
     * Created in onResume, recreated after each completed playback, and released in onPause.
     */
    MediaPlayer alertPlayer;

    SwipeRefreshLayout swipeRefresh;
    ImageView vehicleImage;
    LinearLayout pickUpPanel;
    LinearLayout dropOffPanel;
    TextView nameLabel;
    TextView addressLabel;
    View footer;
    TextView genderText;
    View footerLine;
    TextView genderLabel;
    Handler refreshHandler = null;
    /**
     * Shared 20-second period for the ETA, last-job and stop-refresh runnables; remaining stops
     * use three times this value.
     */
    private final long refreshIntervalMs = 20000;
    private FloatingActionButton reportFab;
    private TextView lastJobMinutesText;
    View bottomSpace;
    private View header;

    long lastUpdateMillis;

    /**
     * withinDistance is false only when the blocked-arrival dialog was shown. distance and
     * currentLocation can be null when no location or no destination point was available.
     */
    public interface DistanceCallback {
        void onDistanceChecked(boolean withinDistance, Float distance, Location currentLocation);
    }

    /**
     * Callers treat the delivered location as possibly null and fall back to defaults.
     */
    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Returns false; onResume here calls loadJobs itself with the pinned point ids.
     */
    @Override
    protected boolean shouldLoadOnResume() {
        return false;
    }

    /**
     * Same as updatePointsBulk with resetStops true, so any reply from the server clears the
     * pinned point ids and the boarding state before the return code is checked.
     */
    final void updatePointsWithCancel(final List<CancelJobInput> jobRequests, final List<JobStatusRequest> points) {
        updatePointsBulk(jobRequests, points, true);
    }

    /**
     * Posts job cancellations and point status changes in one request. The progress bar stays
     * visible until either callback runs.
     */
    final void updatePointsBulk(final List<CancelJobInput> jobRequests, final List<JobStatusRequest> points, final boolean resetStops) {
        progressBar.setVisibility(View.VISIBLE);

        JobRequestApi api = WebServiceUtils.getTssApi(getContext());

        final JobStatusBulkRequest request = new JobStatusBulkRequest();
        request.JobRequests = jobRequests;
        request.Points = points;

        api.updatePointStatusAndCancelBulk(request, new Callback<UpdatePointStatusResponse>() {

            @Override
            public void success(UpdatePointStatusResponse res, Response response) {
                // A reply can arrive after the fragment has left the screen; touching views or the
                // activity then would fail, so the callback returns early.
                if (!isFragmentReady()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                // The boarding state is updated before the return code is checked. A reset clears
                // everything. A stop with pickup passengers starts its departure wait now. A stop
                // with no pickups, but some points sent, drops its pin.
                if (resetStops) {
                    activity.setPointIds(null);
                    boardedDate = null;
                    hasBoarded = false;
                } else if (nextStop != null && nextStop.PickUpPax > 0) {
                    boardedDate = new Date();
                } else if (nextStop != null && nextStop.PickUpPax == 0 && points.size() > 0) {
                    activity.setPointIds(null);
                    boardedDate = null;
                }
                // On 200 the stop is reloaded with the pinned ids, or with null when none are
                // pinned, and both waiting flags on the activity are turned off.
                if (res.getReturnCode() == 200) {
                    loadJobs(activity.getPointIds() != null && activity.getPointIds().size() > 0 ? activity.getPointIds() : null, null);
                    activity.updateWaitingAtStop(false, null);
                    activity.updateWaitingForCustomer(false);

                } else {
                    String message;
                    // A 400 reply shows the server's description alone. Other codes prefix it with
                    // retry text. Confirming either dialog reloads from the server with no pin.
                    if (res.getReturnCode() == 400) {
                        message = res.getReturnDesc();
                    } else {
                        message = "Error updating job, please try again later. " + res.getReturnDesc();
                    }
                    MessageDialogFragment.newMessageWithCallback("", message, new MessageDialogFragment.MessageDialogListener() {
                        @Override
                        public void onDismissed() {
                        }

                        @Override
                        public void onConfirm() {
                            reloadJobs();
                        }
                    }).show(activity.getSupportFragmentManager(), "AcceptJobDialog");

                    ErrorLogger.log("UpdatePointStatusAndCancelJobRequestBulk", res.toString(), message);
                }
            }

            @Override
            public void failure(RetrofitError error) {

                if (!isFragmentReady()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                // Transport or HTTP failures only show a message and log it; no boarding state is
                // changed and nothing is reloaded.
                String message = AppHelpers.errorMessage(error, "Error updating job, please try again later.");
                showMessageDialog("", message, "AcceptJobDialog");

                ErrorLogger.log("UpdatePointStatusAndCancelJobRequestBulk", error, message);
            }
        });

    }

    /**
     * Before an arrival or boarding swipe goes through, checks how far the driver is from the stop
     * and may show a blocking dialog instead.
     */
    final void checkBoardingDistance(final NextStopSummary nextStop, final SwipeButton button, final DistanceCallback callback) {
        requestLastLocation(new NextStopFragment.LocationCallback() {
            @Override
            public void onLocation(Location location) {

                boolean handled = false;
                Float distance = null;

                if (location != null) {
                    Point destination;
                    // The destination is the first pickup point, else the first drop-off point,
                    // else the first fixed-task point; with none of them, no check is made and the
                    // swipe is allowed.
                    if (nextStop.PickUpPoints != null && nextStop.PickUpPoints.size() > 0) {
                        destination = nextStop.PickUpPoints.get(0);
                    } else if (nextStop.DropOffPoints != null && nextStop.DropOffPoints.size() > 0) {
                        destination = nextStop.DropOffPoints.get(0);
                    } else if (nextStop.FixedTaskPoints != null && nextStop.FixedTaskPoints.size() > 0) {
                        destination = nextStop.FixedTaskPoints.get(0);
                    } else {
                        destination = null;
                    }
                    if (destination != null) {
                        boolean blocked;
                        try {
                            distance = AppHelpers.distanceInMeters(location.getLatitude(), location.getLongitude(), destination.Lat, destination.Lng);
                            // Rounding decides the edge: with a 100 m threshold, 100.4 m rounds to
                            // 100 and passes, while 100.6 m rounds to 101 and is blocked when
                            // BlockArrivalEnabled is set.
                            int m = Math.round(distance);
                            // Blocked only beyond the threshold, as updateProximityText shows
                            // "You have arrive" up to and at it (m <= distance).
                            blocked = nextStop.BlockArrivalEnabled && m > getBlockArrivalDistance(nextStop);
                        } catch (Exception e) {
                            // An exception from the distance computation or the threshold lookup
                            // counts as not blocked, so the swipe proceeds.
                            blocked = false;
                        }
                        // The blocked dialog fills the stop address into the message string. Its
                        // OK action re-enables the swipe button. A failure to show the dialog is
                        // swallowed, and the swipe is still treated as blocked.
                        if (blocked) {
                            try {
                                ActionDialogFragment.newActionDialog(String.format(getString(StringRes.blockArrivalMessage), nextStop.Address), "", "OK", new ActionDialogFragment.DialogActionListener() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        button.setEnabled(true);
                                    }
                                }).show(activity.getSupportFragmentManager(), "boardedConfirmation");
                            } catch (Exception e) {

                            }
                            handled = true;
                        }
                    }
                }

                // Reports true, meaning proceed, when there is no location, no destination, an
                // exception, or a distance within the threshold.
                callback.onDistanceChecked(!handled, distance, location);
            }
        });
    }

    final void sendLocationStatus(final int userId, final double lat, final double lng, final ArrayList<Point> msgRecipents) {
        // Hands this fragment and the inputs to ArriveMessagesLocationListener, which receives the
        // last known location.
        requestLastLocation(new ArriveMessagesLocationListener(this, userId, lat, lng, msgRecipents));
    }

    /**
     * Precedence is the activity's arrival-stop distance if positive, else the stop's
     * BlockArrivalDistanceMeter if positive, else 100 m. For example, an activity value of 0 and a
     * stop value of 150 give 150.
     */
    private double getBlockArrivalDistance(NextStopSummary nextStop) {

        double meters = 100;

        if (activity.getArrivalStopDistance() > 0) {
            meters = activity.getArrivalStopDistance();
        } else if (nextStop != null && nextStop.BlockArrivalDistanceMeter > 0) {
            meters = nextStop.BlockArrivalDistanceMeter;
        }

        return meters;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentNextStop, container, false);
    }

    /**
     * Whole minutes from now until etaDate, truncated toward zero. For example, 90 s ahead gives
     * 1, 30 s ahead gives 0, and 90 s past gives -1. A null date also returns -1.
     */
    private long minutesUntil(Date etaDate) {
        if (etaDate != null) {
            Date now = new Date();

            long eta = etaDate.getTime();
            long current = now.getTime();
            return ((eta - current) / 1000 / 60);
        }

        return -1;
    }

    /**
     * Returns when the current wait at the stop should end, or null when no countdown applies.
     */
    final Date computeNextDeadline(NextStopSummary stop) {
        // A deadline applies to a timed fixed task, or once every drop-off is completed
        boolean hasDeadline = stop.WaitingTime != null && stop.WaitingTime > 0 && !stop.IsAdvancedBooking && stop.IsFixedTask;
        if (!hasDeadline) {
            hasDeadline = true;
            // Iterates DropOffPoints, and later PickUpPoints, without null checks, so the stop
            // must carry both lists. An empty drop-off list counts as all completed and yields a
            // deadline check.
            for (Point dpoint : stop.DropOffPoints) {
                if (!dpoint.Status.equalsIgnoreCase("COMPLETED")) {
                    hasDeadline = false;
                    break;
                }
            }
        }

        Date deadline = null;

        if (hasDeadline) {
            Date nextDeadline = null;

            if (boardedDate != null) {
                // The base deadline is boardedDate plus the activity's departure wait. A timed,
                // non-advanced stop stretches it to boardedDate plus WaitingTime when that is
                // later. For example, with boardedDate T, a 120 s wait and a WaitingTime of 300,
                // the result is T+300 s.
                nextDeadline = new Date(boardedDate.getTime() + activity.getDepartureWaitingSeconds() * 1000);

                if (stop.WaitingTime != null && stop.WaitingTime > 0 && !stop.IsAdvancedBooking) {
                    Date taskDeadline = new Date(boardedDate.getTime() + stop.WaitingTime * 1000);
                    if (nextDeadline.before(taskDeadline))
                        nextDeadline = taskDeadline;
                }
            }
            int pickupCount = 0;
            // Each pickup that is not completed but has been reached adds its reached time plus
            // the departure wait. An advanced booking uses its ETA instead when that is later. The
            // latest candidate wins.
            for (Point point : stop.PickUpPoints) {
                if (!point.Status.equalsIgnoreCase("COMPLETED")) {
                    if (point.ReachedTimestamp != null) {
                        Date pickupDeadline = new Date(point.ReachedTimestamp.getTime() + activity.getDepartureWaitingSeconds() * 1000);
                        if (point.IsAdvancedBooking && point.ETATimestamp != null && point.ETATimestamp.after(pickupDeadline))
                            pickupDeadline = point.ETATimestamp;
                        if (nextDeadline == null || nextDeadline.before(pickupDeadline)) {
                            nextDeadline = pickupDeadline;
                        }
                    }
                } else {
                    pickupCount++;
                }
            }

            // The deadline is dropped only when every pickup is completed and the stop has no
            // timed wait. A stop with zero pickups and no timed wait therefore returns null.
            if (pickupCount != stop.PickUpPoints.size() || (stop.WaitingTime != null && stop.WaitingTime > 0 && !stop.IsAdvancedBooking)) {
                deadline = nextDeadline;
            }
        }

        return deadline;
    }

    /**
     * The "Sending message.." toast is only created when the messages dialog is showing, and the
     * callbacks cancel whatever toast the field holds, if any.
     */
    final void sendArrivalMessage(final int userId, final String messageBody, final ArrayList<Point> msgRecipents) {

        // Looks up the messages dialog by tag. It is dismissed only while it is actually showing
        // and not already being removed.
        Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("messages");
        if (frag instanceof MessageListDialog) {
            MessageListDialog msgDialog = (MessageListDialog) frag;
            if (msgDialog != null && msgDialog.getDialog() != null && msgDialog.getDialog().isShowing() && !msgDialog.isRemoving()) {
                msgDialog.dismiss();
                toast = Toast.makeText(getActivity(), "Sending message..", Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        List<DriverArriveMessagesSendReceiver> receivers = new ArrayList<DriverArriveMessagesSendReceiver>();

        // One receiver per recipient point. The phone number is the country code and number joined
        // as strings.
        for (Point pointMember : msgRecipents) {
            DriverArriveMessagesSendReceiver receiver = new DriverArriveMessagesSendReceiver();
            receiver.JobRequestID = pointMember.JobRequestID;
            receiver.FeedbackID = pointMember.FeedbackID;
            receiver.PhoneNo = pointMember.CountryCode + pointMember.PhoneNumber;
            receivers.add(receiver);
        }

        DriverArriveMessagesSendRequest sendRequest = new DriverArriveMessagesSendRequest();
        sendRequest.Message = messageBody;
        // The driver name comes from the session's member info, so a logged-in session is needed
        // here.
        sendRequest.DriverName = SessionManager.getInstance(activity).getMemberInfo().getFullName();
        sendRequest.ManjalinkID = userId;
        sendRequest.Receivers = receivers;

        JobRequestApi api = WebServiceUtils.getTssApi(getContext());

        api.sendArriveMessages(sendRequest, new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse response, Response response2) {
                if (!isFragmentReady()) {
                    return;
                }
                // A 200 reply cancels the sending toast and confirms the send. Other replies
                // cancel the toast too, then choose a message.
                if (response != null && response.getReturnCode() == 200) {
                    if (toast != null)
                        toast.cancel();
                    MessageDialogFragment.newMessage("", "Message is sent.").show(activity.getSupportFragmentManager(), "sendingarrivemsg");
                } else {
                    if (toast != null)
                        toast.cancel();
                    String message;
                    // 400, 401 and 404 share one message; every other non-200 code, and no reply
                    // body, gets the retry message.
                    if (response != null && (response.getReturnCode() == 404 || response.getReturnCode() == 401 || response.getReturnCode() == 400)) {
                        message = "Error sending message.";
                    } else {
                        message = "Exception during send message, please try again later. ";
                    }
                    MessageDialogFragment.newMessage("", message).show(activity.getSupportFragmentManager(), "sendingarrivemsg");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) {
                    return;
                }
                // A network failure gets its own retry message; nothing is logged here.
                if (toast != null)
                    toast.cancel();
                String message = "Error during send message, please try again.";
                MessageDialogFragment.newMessage("", message).show(activity.getSupportFragmentManager(), "sendingarrivemsg");

            }
        });
    }

    final void showBoardedConfirmation(int jobRequestID, int feedbackID, int pointID, String message, boolean enablePayConf) {
        // Skipped entirely when the fragment is not ready. PaymentIssueListener receives this
        // fragment and the three ids so the dialog's choice can act on them.
        if (isFragmentReady()) {

            final DialogFragment newDialog = ConfirmDialogFragment.newInstance(getString(StringRes.boardedConfirmationTitle), message, enablePayConf, new PaymentIssueListener(this, jobRequestID, feedbackID, pointID));

            try {
                // FragmentManager throws IllegalStateException when showing after the state is
                // saved; the dialog is then silently not shown.
                newDialog.show(activity.getSupportFragmentManager(), "boardedConfirmation");
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * The reason is sent with the completion. As a boarding completion it keeps the app on this
     * stop instead of reloading.
     */
    final void completeJobAtLocation(final int jobRequestID, final int feedbackID, final int pointID, final String message, final String reason) {
        // Waits for the last known location before building the single COMPLETED request.
        requestLastLocation(new LocationCallback() {
            @Override
            public void onLocation(Location location) {

                // Without a location, the completion is still sent, with coordinates 0,0.
                double currLat = 0, currLong = 0;

                if (location != null) {
                    currLat = location.getLatitude();
                    currLong = location.getLongitude();
                }

                final List<JobStatusRequest> points = new ArrayList<JobStatusRequest>();
                JobStatusRequest point = new JobStatusRequest();
                point.JobRequestID = jobRequestID;
                point.Status = "COMPLETED";
                // CreatedBy carries the feedbackID passed in, not the driver's user id.
                point.CreatedBy = feedbackID;
                point.PointID = pointID;

                point.Latitude = currLat;
                point.Longitude = currLong;
                point.OnboardPaymentIssueReason = reason;

                points.add(point);

                // Sent as a boarding completion, so success updates the pickup list in place
                // instead of reloading, and the board button is locked meanwhile.
                sendJobStatusUpdate(points, true, boardButton, message);
            }
        });
    }

    /**
     * Picks the same destination as checkBoardingDistance and colours the distance text into three
     * bands.
     */
    final void updateProximityText(final NextStopSummary nextStop) {
        requestLastLocation(new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                if (location != null) {
                    if (nextStop != null) {
                        Point destinationPoint;
                        if (nextStop.PickUpPoints != null && nextStop.PickUpPoints.size() > 0) {
                            destinationPoint = nextStop.PickUpPoints.get(0);
                        } else if (nextStop.DropOffPoints != null && nextStop.DropOffPoints.size() > 0) {
                            destinationPoint = nextStop.DropOffPoints.get(0);
                        } else if (nextStop.FixedTaskPoints != null && nextStop.FixedTaskPoints.size() > 0) {
                            destinationPoint = nextStop.FixedTaskPoints.get(0);
                        } else {
                            destinationPoint = null;
                        }
                        if (destinationPoint != null) {
                            try {
                                Float distance = AppHelpers.distanceInMeters(location.getLatitude(), location.getLongitude(), destinationPoint.Lat, destinationPoint.Lng);
                                int m = Math.round(distance);
                                double blockDistance = getBlockArrivalDistance(nextStop);
                                // With a 100 m threshold: 80 m shows as arrived in the arrived
                                // colour, 300 m shows "Almost there", and 700 m shows "Too far",
                                // both in the pending colour. Any exception leaves the previous
                                // text unchanged.
                                if (m <= blockDistance && blockDistance > 0 || blockDistance <= 0) {
                                    proximityText.setTextColor(getResources().getColor(ThemeResources.arrivedColor));
                                    proximityText.setText(String.format(Locale.ENGLISH, "%dm away (You have arrive)", m));
                                } else if (m < 500) {
                                    proximityText.setTextColor(getResources().getColor(ThemeResources.pendingColor));
                                    proximityText.setText(String.format(Locale.ENGLISH, "%dm away (Almost there)", m));
                                } else {
                                    proximityText.setTextColor(getResources().getColor(ThemeResources.pendingColor));
                                    proximityText.setText(String.format(Locale.ENGLISH, "%dm away (Too far)", m));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A positive number of minutes shows "+N min" on the arrived colour. Zero or less shows "N
     * min" on the pending colour; for example 3 minutes past shows "-3 min", and anything under a
     * minute either way shows "0 min".
     */
    final void updateEtaText(final Date etaDate) {
        if (etaDate != null) {
            long minutes = minutesUntil(etaDate);
            if (minutes > 0) {
                etaPanel.setBackgroundColor(getResources().getColor(ThemeResources.arrivedColor));
                etaOrderText.setText(String.format(Locale.ENGLISH, "+%d min", minutes));
            } else {
                etaPanel.setBackgroundColor(getResources().getColor(ThemeResources.pendingColor));

                etaOrderText.setText(String.format(Locale.ENGLISH, "%d min", minutes));
            }
        }
    }

    /**
     * Shows "(N min)" while the last job time is now or ahead, and blanks the text once it has
     * passed. A null date leaves the text as it is.
     */
    final void updateLastJobText(Date lastJobDate) {
        if (lastJobDate != null) {
            long minutes = minutesUntil(lastJobDate);
            if (minutes >= 0) {
                lastJobMinutesText.setText(String.format(Locale.ENGLISH, "(%d min)", minutes));
            } else {
                lastJobMinutesText.setText("");
            }
        }
    }

    /**
     * Each runnable posts itself again on its own handler, so one post keeps it running until
     * onDestroy removes it.
     */
    final Runnable etaRunnable = new Runnable() {
        @Override
        public void run() {
            updateEtaText(etaDate);
            etaHandler.postDelayed(etaRunnable, refreshIntervalMs);
        }
    };

    final Runnable lastJobRunnable = new Runnable() {
        @Override
        public void run() {
            updateLastJobText(lastJobDate);
            lastJobHandler.postDelayed(lastJobRunnable, refreshIntervalMs);
        }
    };

    final Runnable remainingRunnable = new Runnable() {
        @Override
        public void run() {
            loadRemainingStops();
            remainingStopHandler.postDelayed(remainingRunnable, refreshIntervalMs * 3);
        }
    };

    /**
     * boardingCompletion selects the path on success. True means a single boarding completion
     * updated locally. False means an arrival that pins the stop and reloads. The button is
     * disabled until a response or failure comes back.
     */
    private void sendJobStatusUpdate(final List<JobStatusRequest> points, final boolean boardingCompletion, final SwipeButton button, final String message) {
        // The button is disabled before the request and re-enabled in both callbacks, so the swipe
        // cannot be sent twice while a request is pending.
        JobRequestApi api = WebServiceUtils.getTssApi(getContext());

        button.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        api.updatePointStatusBulk(points, new Callback<UpdatePointStatusResponse>() {
            @Override
            public void success(UpdatePointStatusResponse res, Response response) {
                if (!isFragmentReady()) {
                    return;
                }

                progressBar.setVisibility(View.INVISIBLE);
                button.setEnabled(true);

                if (res.getReturnCode() == 200) {
                    if (boardingCompletion) {

                        // Only the first request is applied locally. The matching pickup takes its
                        // status, and the adapter is refreshed from the same list.
                        JobStatusRequest request = points.get(0);
                        for (Point point : nextStop.PickUpPoints) {
                            if (point.PointID == request.PointID) {
                                point.Status = request.Status;
                            }

                            if (pickUpAdapter != null) {
                                pickUpAdapter.setPoints(nextStop.PickUpPoints);
                            }
                        }

                        if (message != null && !message.isEmpty()) {
                            DialogFragment newDialog = ActionDialogFragment.newOkDialog(getString(StringRes.boardedConfirmationTitle), message, "OK");
                            newDialog.show(activity.getSupportFragmentManager(), "boardedConfirmation");
                        }

                        // Recompute after the local change. If no deadline remains, the countdown
                        // stops and its text is hidden.
                        waitDeadline = computeNextDeadline(nextStop);
                        if (waitDeadline == null && countDownTimer != null) {
                            countDownTimer.cancel();
                            timerText.setVisibility(View.GONE);
                        }
                    } else {
                        // The arrival path pins this stop's point ids on the activity, so later
                        // loads keep asking for this stop. It marks the timed wait when the stop
                        // has one and sets waiting-for-customer before reloading.
                        activity.setPointIds(nextStop.PointIDs);
                        if ((nextStop.WaitingTime != null) && (nextStop.WaitingTime > 0) && !nextStop.IsAdvancedBooking) {
                            activity.updateWaitingAtStop(true, nextStop.WaitingTime);
                        }
                        activity.updateWaitingForCustomer(true);

                        loadJobs(activity.getPointIds() != null && activity.getPointIds().size() > 0 ? activity.getPointIds() : null, null);
                    }
                } else {

                    // A 400 reply clears the pinned ids once the dialog is confirmed. Other codes
                    // keep them, so the reload returns to the same stop.
                    boolean clearIds = true;
                    String message;
                    if (res.getReturnCode() == 400) {
                        message = res.getReturnDesc();
                    } else {
                        message = "Error updating job, please try again later. " + res.getReturnDesc();
                        clearIds = false;
                    }
                    final boolean clearPointIds = clearIds;
                    MessageDialogFragment.newMessageWithCallback("", message, new MessageDialogFragment.MessageDialogListener() {
                        @Override
                        public void onDismissed() {
                        }

                        @Override
                        public void onConfirm() {
                            // The confirmation can come after the fragment has gone, so the
                            // activity is touched only while it is ready; reloadJobs has its own
                            // guards.
                            if (clearPointIds && isFragmentReady())
                                activity.setPointIds(null);

                            reloadJobs();
                        }
                    }).show(activity.getSupportFragmentManager(), "AcceptJobDialog");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) {
                    return;
                }

                // Failure shows and logs the message, then unlocks the button and hides the
                // progress bar.
                String message = AppHelpers.errorMessage(error, "Error updating job, please try again later.");

                showMessageDialog("", message, "AcceptJobDialog");
                ErrorLogger.log("UpdatePointStatusBulk", error, message);

                button.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Marks every point at the stop as REACHED in one request, tagged with the driver, the fix
     * position, the distance and the fix time.
     */
    final void sendReachedStatuses(final NextStopSummary nextStop, final int userId, final Float distance) {
        requestLastLocation(new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                double currLat = 0, currLong = 0;

                if (location != null) {
                    currLat = location.getLatitude();
                    currLong = location.getLongitude();
                }

                final List<JobStatusRequest> reachedPoints = new ArrayList<JobStatusRequest>();

                List<Point> allPoints = new ArrayList<Point>();
                // addAll throws on a null list, so the stop must carry pickup, drop-off and
                // fixed-task lists, even if empty.
                allPoints.addAll(nextStop.PickUpPoints);
                allPoints.addAll(nextStop.DropOffPoints);
                allPoints.addAll(nextStop.FixedTaskPoints);

                for (Point point : allPoints) {

                    JobStatusRequest reachedPoint = new JobStatusRequest();
                    reachedPoint.JobRequestID = point.JobRequestID;
                    reachedPoint.Status = "REACHED";
                    reachedPoint.CreatedBy = userId;
                    reachedPoint.PointID = point.PointID;

                    reachedPoint.Latitude = currLat;
                    reachedPoint.Longitude = currLong;
                    reachedPoint.Distance = distance;

                    if (location != null) {
                        reachedPoint.GPSTimestamp = new Date(location.getTime());
                    }

                    reachedPoints.add(reachedPoint);
                }

                // Nothing is sent for a stop with no points, so the arrived button is never locked
                // in that case.
                if (reachedPoints.size() > 0)
                    sendJobStatusUpdate(reachedPoints, false, arrivedButton, null);
            }
        });
    }


    @Override
    public void onPause() {

        // Runs first, so a stop whose pickups all boarded is unpinned before the screen goes away.
        clearFinishedBoarding();

        // The player is stopped if it is playing and released either way: onResume makes a new one.
        if (alertPlayer != null) {
            if (alertPlayer.isPlaying())
                alertPlayer.stop();
            alertPlayer.release();
        }

        // Stops any pull-to-refresh spinner so it is not left running while paused.
        swipeRefresh.setRefreshing(false);
        super.onPause();
    }

    /**
     * Applies only while the board button is visible on a stop with pickups and no timed wait. For
     * example, three pickups all COMPLETED with pinned ids set clears the pin and boardedDate.
     */
    public void clearFinishedBoarding() {
        if (boardButton.getVisibility() == View.VISIBLE && nextStop != null && nextStop.PickUpPoints != null && nextStop.PickUpPoints.size() > 0) {
            int pax = 0;
            if (nextStop.WaitingTime == null || nextStop.WaitingTime <= 0 || nextStop.IsAdvancedBooking) {
                for (Point point : nextStop.PickUpPoints) {
                    if (point.Status != null && point.Status.equalsIgnoreCase("COMPLETED"))
                        pax++;
                }

                if (pax == nextStop.PickUpPoints.size()) {
                    if (activity.getPointIds() != null && activity.getPointIds().size() > 0) {
                        activity.setPointIds(null);
                        boardedDate = null;
                    }
                }
            }
        }
    }

    /**
     * Marks the point as boarded locally and counts completed pickups in the same pass.
     */
    public void markPointCompleted(int pointId) {
        if (nextStop != null && nextStop.PickUpPoints != null) {
            int pax = 0;
            for (Point point : nextStop.PickUpPoints) {
                if (point.PointID == pointId) {
                    point.Status = "COMPLETED";
                }
                if (point.Status != null && point.Status.equalsIgnoreCase("COMPLETED")) {
                    pax++;
                }
            }

            if (pickUpAdapter != null) {
                pickUpAdapter.setPoints(nextStop.PickUpPoints);
            }

            // When the count reaches the stop's PickUpPax while the activity waits for the
            // customer, the stop is unpinned and the boarding state reset. For example, PickUpPax
            // 2 with both pickups completed.
            if (activity.isWaitingForCustomer() && pax == nextStop.PickUpPax) {
                activity.setPointIds(null);
                boardedDate = null;
                hasBoarded = false;
            }

            waitDeadline = computeNextDeadline(nextStop);
            if (waitDeadline == null && countDownTimer != null) {
                countDownTimer.cancel();
                timerText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location-mock monitoring is restarted on every resume, before the stop is loaded.
        activity.monitorLocationMock(activity);

        loadJobs(activity.getPointIds() != null && activity.getPointIds().size() > 0 ? activity.getPointIds() : null, null);

        // MediaPlayer.create returns null when the sound cannot be prepared, so the listener is
        // attached only to a real player.
        alertPlayer = MediaPlayer.create(activity, AttrIds2.alertSound);
        if (alertPlayer != null)
            alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A released player cannot play again, so each completion builds a fresh one,
                    // but only while the fragment is still ready.
                    mp.release();
                    if (isFragmentReady())
                        alertPlayer = MediaPlayer.create(activity, AttrIds2.alertSound);
                }
            });
    }

    /**
     * Loads the stop with no pinned ids, letting the server pick the next stop.
     */
    public void reloadJobs() {
        loadJobs(null, null);
    }

    /**
     * pointIds pins the request to a stop, and null asks for the next one; reload is passed
     * through as given. Both guards stop the request once the fragment or activity is gone.
     */
    public void loadJobs(List<Integer> pointIds, String reload) {
        if (activity == null)
            return;

        if (!isFragmentReady())
            return;

        // During the logout countdown, pull-to-refresh is disabled and no request is made.
        if (activity.logoutCountdownActive) {
            swipeRefresh.setEnabled(false);
            swipeRefresh.setOnRefreshListener(null);
            swipeRefresh.setRefreshing(false);
        } else {
            final SwipeRefreshLayout mSwipeRefreshLayout = swipeRefresh;
            // The spinner is turned on through post, so it runs on the view's message queue;
            // NextStopCallback receives this fragment and the user id.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });

            int userId = activity.getUserId();
            JobRequestApi api = WebServiceUtils.getTssApi(activity);

            api.getNextStop(userId, pointIds, reload, new NextStopCallback(this, userId));
        }
    }

    /**
     * Same as reloadJobs but passes "1" as the reload argument to getNextStop.
     */
    public void reloadJobsForced() {
        loadJobs(null, "1");
    }

    /**
     * Reloads while keeping the pinned ids when any are set.
     */
    public void refreshJobs() {
        loadJobs(activity.getPointIds() != null && activity.getPointIds().size() > 0 ? activity.getPointIds() : null, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        timerLabel = view.findViewById(ViewIds.timerLabel);
        lastJobTimerLabel = view.findViewById(ViewIds.lastJobTimerLabel);
        viewFlipper = view.findViewById(ViewIds.viewFlipper);
        remainingTimer = view.findViewById(ViewIds.remainingTimer);

        addressText = view.findViewById(ViewIds.addressText);
        pickupText = view.findViewById(ViewIds.pickupText);
        etaPanel = view.findViewById(ViewIds.etaPanel);
        etaOrderText = view.findViewById(ViewIds.etaOrderText);
        genderText = view.findViewById(ViewIds.genderText);
        pickUpPaxText = view.findViewById(ViewIds.pickUpPaxText);
        centerPanel = view.findViewById(ViewIds.centerPanel);
        nameText = view.findViewById(ViewIds.nameText);
        proximityText = view.findViewById(ViewIds.proximityText);
        timerText = view.findViewById(ViewIds.timerText);
        arrivedButton = view.findViewById(ViewIds.arrivedButton);
        boardButton = view.findViewById(ViewIds.boardButton);

        progressBar = view.findViewById(ViewIds.progressBar);

        stopText = view.findViewById(ViewIds.stopText);

        hasBoardedTextView = view.findViewById(ViewIds.hasBoardedText);

        pickupList = view.findViewById(ViewIds.pickupList);
        // Both lists use the wrap-content vertical layout manager, so they size to their items
        // inside the scrolling layout.
        pickupList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        dropoffList = view.findViewById(ViewIds.dropoffList);
        dropoffList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        statusText = view.findViewById(ViewIds.statusText);

        pageTitle = getString(StringRes.nextStopTitle);

        swipeRefresh = view.findViewById(ViewIds.swipeRefresh);

        vehicleImage = view.findViewById(ViewIds.vehicleImage);
        pickUpPanel = view.findViewById(ViewIds.pickUpPanel);
        dropOffPanel = view.findViewById(ViewIds.dropOffPanel);
        addressLabel = view.findViewById(ViewIds.addressLabel);
        footer = view.findViewById(ViewIds.footer);
        nameLabel = view.findViewById(ViewIds.nameLabel);
        footerLine = view.findViewById(ViewIds.footerLine);
        genderLabel = view.findViewById(ViewIds.genderLabel);

        reportFab = view.findViewById(ViewIds.reportFab);
        // Long press lets the button be dragged around until the finger is lifted
        reportFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View dragged, MotionEvent event) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                dragged.setX(event.getRawX() - 100);
                                dragged.setY(event.getRawY() - 405);
                                break;
                            case MotionEvent.ACTION_UP:
                                // Lifting the finger removes the drag listener, so another long
                                // press is needed to move the button again. Returning true
                                // consumes every event while the listener is attached.
                                dragged.setOnTouchListener(null);
                                break;
                        }
                        return true;
                    }
                });
                return true;
            }
        });
        reportFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report dialog gets the current stop, which may be null after resetNextStop.
                DialogFragment newDialog = ReportIssueDialogFragment.newInstance(activity, nextStop);
                newDialog.show(activity.getSupportFragmentManager(), "ReportAnIssueDialog");
            }
        });

        nextStopText = view.findViewById(ViewIds.nextStopText);
        lastEtaValue = view.findViewById(ViewIds.lastEtaValue);

        bottomSpace = view.findViewById(ViewIds.bottomSpace);
        header = view.findViewById(ViewIds.header);
        lastJobMinutesText = view.findViewById(ViewIds.lastJobMinutesText);
        actionPanel = view.findViewById(ViewIds.actionPanel);
        etaText = view.findViewById(ViewIds.etaText);
        addressView = view.findViewById(ViewIds.addressView);
        distanceText = view.findViewById(ViewIds.distanceText);
        fareText = view.findViewById(ViewIds.fareText);
        passengerCountText = view.findViewById(ViewIds.passengerCountText);
        noteText = view.findViewById(ViewIds.noteText);
        jobLabel = view.findViewById(ViewIds.jobLabel);
        bottomBar = view.findViewById(ViewIds.bottomBar);
        noteLabel = view.findViewById(ViewIds.noteLabel);

    }

    LinearLayout actionPanel;
    TextView etaText, addressView, distanceText, noteText, jobLabel, noteLabel;
    View fareText, passengerCountText, bottomBar;

    /**
     * Refuses to leave while the board button is visible on a stop with pickups, and returns true.
     * Otherwise it clears the pinned ids and boarding state before deferring to the superclass.
     */
    @Override
    public boolean popBackStack() {
        boolean reject = false;
        if (boardButton.getVisibility() == View.VISIBLE && nextStop != null && nextStop.PickUpPoints != null && nextStop.PickUpPoints.size() > 0) {
            reject = true;
        }

        if (reject) {
            ActionDialogFragment.newOkDialog(getString(StringRes.boardingInProgressMessage), "", "OK").show(activity.getSupportFragmentManager(), "boardedConfirmation");
        } else {
            if (activity != null && !activity.isFinishing() && activity.getPointIds() != null && activity.getPointIds().size() > 0) {
                activity.setPointIds(null);
                boardedDate = null;
                hasBoarded = false;
            }
        }

        return reject || super.popBackStack();
    }


    /**
     * Removes each handler's queued runnable, so none of them runs against a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (etaHandler != null) {
            etaHandler.removeMessages(0);
            etaHandler.removeCallbacks(etaRunnable);
        }
        if (proximityHandler != null) {
            proximityHandler.removeMessages(0);
            proximityHandler.removeCallbacks(proximityRunnable);
        }
        if (lastJobHandler != null) {
            lastJobHandler.removeMessages(0);
            lastJobHandler.removeCallbacks(lastJobRunnable);
        }

        if (remainingStopHandler != null) {
            remainingStopHandler.removeMessages(0);
            remainingStopHandler.removeCallbacks(remainingRunnable);
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    final Runnable proximityRunnable = new Runnable() {
        @Override
        public void run() {
            updateProximityText(nextStop);
            // Proximity refreshes every 5000 ms, faster than the 20000 ms used by the others.
            proximityHandler.postDelayed(proximityRunnable, 5000);
        }
    };

    /**
     * Fetches the last job's ETA for the remaining stops; nothing is requested when the fragment
     * or activity is gone.
     */
    public void loadRemainingStops() {
        if (activity == null)
            return;
        if (!isFragmentReady())
            return;

        int userId = activity.getUserId();
        JobRequestApi api = WebServiceUtils.getTssApi(activity);
        api.getRemainingStops(userId, new Callback<RemainingStopResponse>() {
            @Override
            public void success(RemainingStopResponse remainingStopResponse, Response response) {
                if (!isFragmentReady())
                    return;

                // 200 shows the time and the minutes left. 503 is only logged. 404 tells the
                // driver the stops are up to date. Any other reply, or none, shows an error toast.
                if (remainingStopResponse != null && remainingStopResponse.getReturnCode() == 200) {
                    lastEtaValue.setText(DateFormats.timeFormat.format(remainingStopResponse.LastJobETATimestamp));
                    lastJobDate = remainingStopResponse.LastJobETATimestamp;

                    updateLastJobText(lastJobDate);
                } else if (remainingStopResponse != null && remainingStopResponse.getReturnCode() == 503) {
                    ErrorLogger.log("getRemainingStop", remainingStopResponse.getReturnDesc(), "");
                } else if (remainingStopResponse != null && remainingStopResponse.getReturnCode() == 404) {
                    Toast.makeText(getActivity(), "Stops are up-to-date.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "Error getting remaining stops", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady())
                    return;

                // A failed request is logged only, with no message to the driver.
                ErrorLogger.log("getRemainingStop", error, AppHelpers.errorMessage(error, "Error getting remaining stop"));
            }
        });
    }

    /**
     * Drops the current stop and closes the boarding confirmation and contacts dialogs. State loss
     * is allowed so this works even after the state is saved.
     */
    public void resetNextStop() {
        nextStop = null;
        DialogFragment confirmationDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("boardedConfirmation");
        if (confirmationDialog != null && confirmationDialog.getDialog() != null) {
            confirmationDialog.dismissAllowingStateLoss();
        }
        Fragment frag = activity.getSupportFragmentManager().findFragmentByTag("contacts");
        if (frag instanceof PointListDialog) {
            PointListDialog pointDialog = (PointListDialog) frag;
            if (pointDialog != null && pointDialog.getDialog() != null && pointDialog.getDialog().isShowing() && !pointDialog.isRemoving())
                pointDialog.dismissAllowingStateLoss();
        }
    }

    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Loads and reschedules only when no refresh is running and the fragment is ready. A
            // run that finds either condition false schedules no further run.
            if (!swipeRefresh.isRefreshing() && isFragmentReady()) {
                loadJobs(activity.getPointIds() != null && activity.getPointIds().size() > 0 ? activity.getPointIds() : null, null);
                refreshHandler.postDelayed(refreshRunnable, refreshIntervalMs);
            }
        }
    };
}
