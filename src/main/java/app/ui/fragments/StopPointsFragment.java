/*
 * Shows one stop as two lists, pick-ups and drop-offs, each with a passenger count and an OKU
 * icon. bindStops draws them from fields filled by newInstance, by the restore in onCreate, or by
 * a server refresh. Three sources start fetchRemainingStops: a main-looper Handler,
 * pull-to-refresh, and onStopsUpdated. Each fetch either rebinds from the server entry at
 * stopIndex or pops the screen. Tapping a point's status opens a dialog whose confirm button
 * passes the point and its list type to StopPointClickListener. updatePointStatuses sends the
 * status requests, removes the finished point and posts a fragment result.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.swipebutton_library.SwipeButton;
import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.JobScheduleCountResponse;
import com.garnelor.kumpooldriverapp.model.JobStatusRequest;
import com.garnelor.kumpooldriverapp.model.Point;
import com.garnelor.kumpooldriverapp.model.RemainingStopResponse;
import com.garnelor.kumpooldriverapp.model.UpdatePointStatusResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.driver.ui.DrawableIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.PointAdapter;
import app.driver.ui.PluralsRes;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.AppHelpers;
import app.util.ErrorLogger;
import app.util.FileUtils;
import app.util.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import com.example.swipebutton_library.OnActiveListener;

/**
 * Shows the pick-up and drop-off points of one stop, refreshes them from the server every 20
 * seconds while there are pick-ups, and reports point status changes back through a fragment
 * result.
 */
public class StopPointsFragment extends BaseFragment
{
    /**
     * Assigned in onViewCreated; bindStops and updatePointStatuses write to these views, so
     * neither may run before the view exists.
     */
    private TextView
            pickUpCountText,
            dropOffCountText,
            pickUpHeader,
            dropOffHeader;
    /**
     * Each list gets its layout manager in onViewCreated and a fresh adapter on every bind.
     */
    private RecyclerView
            pickUpList,
            dropOffList;
    /**
     * Replaced by copies on each refresh and shortened one item at a time by updatePointStatuses;
     * the adapters are given these same list objects.
     */
    private ArrayList<Point>
            pickUpPoints,
            dropOffPoints;
    private PointAdapter
            pickUpAdapter,
            dropOffAdapter;
    /**
     * Compared case-insensitively with server addresses to decide whether refreshed data still
     * belongs to this stop.
     */
    private String stopAddress;
    /**
     * Position of this stop in the server's remaining-stops list; a refresh only trusts the entry
     * at this index.
     */
    private int stopIndex;
    /**
     * Passenger counts, not booking counts. bindStops decides visibility from these numbers, not
     * from the list sizes.
     */
    private int
            pickUpPax,
            dropOffPax;
    /**
     * Set only by newInstance, a restore or a refresh. updatePointStatuses redraws the icons from
     * these flags without changing them.
     */
    private boolean
        pickUpHasOku,
        dropOffHasOku;
    /**
     * Moves to its next child once an update leaves both lists empty.
     */
    private ViewSwitcher viewSwitcher;
    private SwipeButton swipeButton;
    private ProgressBar progressBar;

    private SwipeRefreshLayout refreshLayout;
    /**
     * Created on first use in bindStops with the main looper, so the runnable always runs on the
     * UI thread.
     */
    private  Handler refreshHandler = null;
    /**
     * Milliseconds between periodic refreshes; 20000 ms is 20 seconds.
     */
    private final long delay = 20000;
    /**
     * Self-rescheduling refresh. If a pull-to-refresh is running when it fires, nothing is fetched
     * and it is not posted again, so the cycle stays stopped until bindStops schedules it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!refreshLayout.isRefreshing()) {
                // The handler can still fire after the view is gone, so views must not be touched
                // unless the fragment is ready.
                if (!isFragmentReady()) return;
                fetchRemainingStops();
                // The next tick is posted only after this fetch starts, so ticks stay a full delay
                // apart however long the reply takes. A successful reply's bindStops then replaces
                // this post with a fresh one.
                refreshHandler.postDelayed(refreshRunnable, delay);
            }
        }
    };
    /**
     * The values are written straight to fields, which bindStops reads in onViewCreated, so they
     * must be set before the view is created. onSaveInstanceState keeps them for a screen the
     * system recreates.
     */
    public static StopPointsFragment newInstance(
        String stopAddress,
        int pickUpPax,
        int dropOffPax,
        ArrayList<Point> pickUpPoints,
        ArrayList<Point> dropOffPoints,
        int index,
        boolean pickUpHasOKUPax,
        boolean dropOffHasOKUPax
    ) {
        // Uses the no-argument constructor and sets fields directly, with no arguments Bundle. The
        // point lists are stored as passed, not copied.
        StopPointsFragment fragment = new StopPointsFragment();
        fragment.pickUpPoints = pickUpPoints;
        fragment.dropOffPoints = dropOffPoints;
        fragment.stopAddress = stopAddress;
        fragment.pickUpPax = pickUpPax;
        fragment.dropOffPax = dropOffPax;
        fragment.stopIndex = index;
        fragment.pickUpHasOku = pickUpHasOKUPax;
        fragment.dropOffHasOku = dropOffHasOKUPax;
        return fragment;
    }

    /**
     * A screen the system recreates gets the stop back as it was last shown; the points travel as
     * JSON, as PassengerTrackingFragment's do.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The TypeToken keeps the ArrayList<Point> element type, which Gson needs to rebuild
            // Point objects instead of generic maps.
            var points = new TypeToken<ArrayList<Point>>() {}.getType();
            // These keys must match the ones written in onSaveInstanceState; renaming one means
            // renaming both.
            stopAddress = savedInstanceState.getString("stopAddress");
            pickUpPoints = new Gson().fromJson(savedInstanceState.getString("pickUpPoints"), points);
            dropOffPoints = new Gson().fromJson(savedInstanceState.getString("dropOffPoints"), points);
            pickUpPax = savedInstanceState.getInt("pickUpPax");
            dropOffPax = savedInstanceState.getInt("dropOffPax");
            stopIndex = savedInstanceState.getInt("stopIndex");
            pickUpHasOku = savedInstanceState.getBoolean("pickUpHasOku");
            dropOffHasOku = savedInstanceState.getBoolean("dropOffHasOku");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stopAddress", stopAddress);
        // The point lists are stored as JSON strings, so they survive recreation together with
        // every field Gson serialises.
        outState.putString("pickUpPoints", new Gson().toJson(pickUpPoints));
        outState.putString("dropOffPoints", new Gson().toJson(dropOffPoints));
        outState.putInt("pickUpPax", pickUpPax);
        outState.putInt("dropOffPax", dropOffPax);
        outState.putInt("stopIndex", stopIndex);
        outState.putBoolean("pickUpHasOku", pickUpHasOku);
        outState.putBoolean("dropOffHasOku", dropOffHasOku);
    }

    @Override
    protected boolean shouldLoadOnResume() {
        // Answers false to BaseFragment's shouldLoadOnResume; this screen refreshes through the
        // timer, pull-to-refresh and onStopsUpdated instead.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragment_stop_points, container, false);

    }
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh uses the same fetch as the timer; the spinner is cleared in the fetch
        // callbacks.
        refreshLayout = view.findViewById(ViewIds.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // SwipeRefreshLayout has already shown its spinner when this runs. The spinner is
                // hidden in either fetch callback, or in onPause.
                fetchRemainingStops();
            }
        });

        ((TextView)view.findViewById(ViewIds.stop_address_text)).setText(stopAddress);

        // These views must be found before bindStops, which writes to all of them.
        pickUpCountText = view.findViewById(ViewIds.pick_up_count_text);
        // A refresh never changes the stop address text, since a different address at stopIndex
        // pops the screen instead.
        dropOffCountText = view.findViewById(ViewIds.drop_off_count_text);
        viewSwitcher = view.findViewById(ViewIds.view_switcher);
        progressBar = view.findViewById(ViewIds.progress_bar);

        pickUpList = view.findViewById(ViewIds.pick_up_list);
        dropOffList = view.findViewById(ViewIds.drop_off_list);

        // Layout managers are attached before bindStops sets the adapters.
        pickUpList.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        dropOffList.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        pickUpHeader = view.findViewById(ViewIds.pick_up_header);
        dropOffHeader = view.findViewById(ViewIds.drop_off_header);
        // Binding after all the lookups also starts the refresh timer whenever pickUpPax is above
        // zero.
        bindStops();

        swipeButton = view.findViewById(ViewIds.swipe_button);
        swipeButton.setOnActiveListener(new OnActiveListener() {
            @Override
            public void onActive() {
                // Swiping checks whether the driver still has assigned jobs: a 404 reply ends the
                // schedule, and any other reply or a failed call just leaves this screen.
                var driverId = activity.getUserId();
                var api = WebServiceUtils.getTssApi(activity);
                // Retrofit 1 delivers Android callbacks on the main thread, so the replies may
                // touch views once the fragment is ready.
                api.getAssignedJobsCount(driverId, new Callback<JobScheduleCountResponse>() {
                    @Override
                    public void success(JobScheduleCountResponse result, Response response) {
                        // The reply can arrive after the view is destroyed.
                        if (!isFragmentReady()) return;

                        // A null result also goes to popBackStack, since it cannot match 404.
                        if (result != null && result.getReturnCode() == 404) {
                            activity.onScheduleNotFound();
                        } else {
                            popBackStack();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isFragmentReady()) return;

                        popBackStack();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler exists only once bindStops has run with pick-ups, so it may still be null
        // here.
        if (refreshHandler != null) {
            // Clears the pending refresh so it cannot run against a destroyed view.
            refreshHandler.removeMessages(0);
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears a spinner left by a pull-to-refresh whose reply has not arrived yet. That reply's
        // callback still runs later and hides it again.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Relative drawables follow the layout direction: the pick-up icon at the start, the disabled
     * icon at the end only when an OKU passenger is present.
     */
    private void updatePickUpOku(boolean hasOKUPax) {
        // The four slots are start, top, end and bottom, and 0 leaves a slot empty.
        if(hasOKUPax) {
            pickUpCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_pick_up, 0, DrawableIds.ic_disabled, 0);
        } else {
            pickUpCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_pick_up, 0, 0, 0);
        }
    }
    private void updateDropOffOku(boolean hasOKUPax) {
        if(hasOKUPax) {
            dropOffCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_drop_off, 0, DrawableIds.ic_disabled, 0);
        } else {
            dropOffCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_drop_off, 0, 0, 0);
        }
    }

    /**
     * Runs on first display and again after every successful refresh, so it must be safe to call
     * repeatedly.
     */
    private void bindStops()
    {
        // Example: 3 passengers in 2 bookings show 3 here and "Pick-up (2 Booking)" in the header.
        pickUpCountText.setText(String.valueOf(pickUpPax));
        dropOffCountText.setText(String.valueOf(dropOffPax));
        updatePickUpOku(this.pickUpHasOku);
        updateDropOffOku(this.dropOffHasOku);

        // Visibility follows the passenger count, so a pickUpPax of 0 hides the list even if
        // pickUpPoints still has items.
        if(pickUpPax > 0) {
            pickUpHeader.setVisibility(View.VISIBLE);
            pickUpList.setVisibility(View.VISIBLE);
            // The header counts bookings (list size), while the count text above shows passengers.
            pickUpHeader.setText(String.format(Locale.ENGLISH,"Pick-up (%d Booking)", pickUpPoints.size()));
            // Adapter type 0 is pick-up, matching pointType 0 in updatePointStatuses.
            pickUpAdapter = new PointAdapter(0, pickUpPoints, new PointAdapter.OnPointActionListener() {
                @Override
                public void onMessage(String to) {
                    activity.sendMessage(to);
                }
                @Override
                public void onCall(String to) {
                    activity.dialPhone(to);
                }
                @Override
                public void onCollect(int pointId, int jobRequestId, String paymentType, double paymentAmount, boolean isNoPayment, boolean isBookingCodeEnabled, String currency) {
                }
                @Override
                public void onRemarkClick(String remarks) {
                    // The remark text becomes the dialog's title, and the message is empty.
                    var dialog = ActionDialogFragment.newOkDialog(remarks, "", "OK");
                    dialog.show(activity.getSupportFragmentManager(), "remarkDialog");
                }
                @Override
                public void onViewLocation(Point p) {
                    // Opens PassengerTrackingFragment for the tapped point through showFragment.
                    var f = PassengerTrackingFragment.newInstance(p);
                    showFragment(f, true);
                }
                @Override
                public void onPhoneClick(String base64) {
                    // Nothing is shown if the string does not decode to a bitmap.
                    var bitmap = ImageLoader.toBitmap(base64);
                    if (bitmap != null) {
                        activity.showImage(bitmap);
                        // ImageDialogFragment.newInstance takes no argument, so the image reaches
                        // the dialog only through activity.showImage, which is called first.
                        var dialog = ImageDialogFragment.newInstance();
                        dialog.show(activity.getSupportFragmentManager(), "DisplayImageDialog");
                    }
                }
                @Override
                public void onStatusClick(Point p) {
                    showPointDialog(p);
                }
            }, true, false);

            // A new adapter is set on every bind, so nothing held by the previous adapter carries
            // over after a refresh.
            pickUpList.setAdapter(pickUpAdapter);

            // Any pending refresh is removed before posting, so repeated binds never leave two
            // timer chains running.
            if(refreshHandler == null) {
                refreshHandler = new Handler(Looper.getMainLooper());
            } else {
                refreshHandler.removeMessages(0);
                refreshHandler.removeCallbacks(refreshRunnable);
            }
            // The first tick comes after delay, 20 s; after that the runnable reposts itself.
            refreshHandler.postDelayed(refreshRunnable, delay);
        } else {
            pickUpHeader.setVisibility(View.GONE);
            pickUpList.setVisibility(View.GONE);

            // With no pick-ups left the periodic refresh stops.
            if(refreshHandler != null) {
                refreshHandler.removeMessages(0);
                refreshHandler.removeCallbacks(refreshRunnable);
            }
        }

        if(dropOffPax > 0) {
            dropOffHeader.setVisibility(View.VISIBLE);
            dropOffList.setVisibility(View.VISIBLE);
            // Uses dropOffPoints.size(), which differs from dropOffPax whenever a booking has more
            // than one passenger.
            dropOffHeader.setText(String.format(Locale.ENGLISH,"Drop-off (%d Booking)", dropOffPoints.size()));
            // Adapter type 1 is drop-off; only the status action is handled for drop-offs.
            dropOffAdapter = new PointAdapter(1, dropOffPoints, new PointAdapter.OnPointActionListener() {
                @Override
                public void onMessage(String to) {

                }
                @Override
                public void onCall(String to) {
                }
                @Override
                public void onCollect(int pointId, int jobRequestId, String paymentType, double paymentAmount, boolean isNoPayment, boolean isBookingCodeEnabled, String currency) {

                }
                @Override
                public void onRemarkClick(String remarks) {

                }
                @Override
                public void onViewLocation(Point p) {

                }
                @Override
                public void onPhoneClick(String base64) {

                }
                @Override
                public void onStatusClick(Point p) {
                    showPointDialog(p);
                }
            }, true, false);

            // Rebuilt on every bind, like the pick-up adapter. Drop-offs never start or stop the
            // timer.
            dropOffList.setAdapter(dropOffAdapter);
        } else {
            dropOffHeader.setVisibility(View.GONE);
            dropOffList.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a ';'-separated address list and refreshes once for each entry equal to this stop's
     * address, ignoring case; a duplicated address causes more than one fetch.
     */
    public void onStopsUpdated(String addresses) {
        String[] addrs = addresses.split(";");
        if(addrs == null || addrs.length == 0) return;
        for(var addr : addrs) {
            // Example: with stopAddress "Main St", the list "main st;Depot;MAIN ST" triggers two
            // fetches. A null stopAddress never matches, because equalsIgnoreCase(null) returns
            // false.
            if(addr.equalsIgnoreCase(stopAddress)) {
                fetchRemainingStops();
            }
        }
    }

    /**
     * No-op when detached. Results are written back only when the stop at stopIndex still has the
     * same address.
     */
    public void fetchRemainingStops() {
        // Either check ends the call before the API is built. A spinner started by pull-to-refresh
        // then stays until onPause.
        if(activity == null) return;
        if (!isFragmentReady()) return;

        var driverId = activity.getUserId();
        var api = WebServiceUtils.getTssApi(activity);

        api.getRemainingStops(driverId, new Callback<RemainingStopResponse>() {
            @Override
            public void success(RemainingStopResponse result, Response response) {
                // Returns before touching refreshLayout, whose view may be gone by the time the
                // reply arrives.
                if (!isFragmentReady()) return;
                // Both callbacks stop the pull-to-refresh spinner once the fragment is known to be
                // usable.
                refreshLayout.setRefreshing(false);

                if (result != null && result.getReturnCode() == 200) {
                    if(result.Stops != null) {
                        // A list too short to reach stopIndex leaves the screen unchanged.
                        if(result.Stops.size() > stopIndex) {
                            // Example: stopIndex 2 with three stops reads the third entry; with
                            // only two stops the size test fails and the screen is left unchanged.
                            var item = result.Stops.get(stopIndex);
                                // A different address at this index means the stop is no longer
                                // current, so the screen closes.
                                if (item != null && item.Address.equalsIgnoreCase(stopAddress)) {
                                    // Copies are taken because updatePointStatuses removes items
                                    // from these lists.
                                    pickUpPoints = new ArrayList<>(item.PickUpPoints);
                                    dropOffPoints = new ArrayList<>(item.DropOffPoints);
                                    pickUpPax = item.PickUpPax;
                                    dropOffPax = item.DropOffPax;
                                    pickUpHasOku = item.PickUpHasOKUPax;
                                    dropOffHasOku = item.DropOffHasOKUPax;
                                    // bindStops also replaces the pending timer tick, or stops the
                                    // timer if the refreshed pickUpPax is 0.
                                    bindStops();
                                } else {
                                    popBackStack();
                                }
                        }
                    }
                } else {
                    // 503 is only logged with no message to the driver; 404 closes the screen; any
                    // other code shows a toast.
                    if (result != null && result.getReturnCode() == 503) {
                        // The screen is left as it was, and the spinner has already been cleared
                        // above.
                        ErrorLogger.log("getRemainingStop", result.getReturnDesc(), "");
                    } else if (result != null && result.getReturnCode() == 404) {
                        popBackStack();
                    } else {
                        // A null result also lands here, as does any code other than 200, 404 and
                        // 503.
                        Toast.makeText(getActivity(), "Error getting remaining stops", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                refreshLayout.setRefreshing(false);
                var message = AppHelpers.errorMessage(error, "Error getting remaining stop");
                // A failed call is logged only; the driver sees no message.
                ErrorLogger.log("getRemainingStop", error, message);
            }
        });
    }

    private void showPointDialog(Point point)
    {
        // Returns before getResources and getString, which need the fragment to be attached.
        if (!isFragmentReady()) return;
        // True for every type other than PICK_UP, so PICK_UP points get pointType 0 and all others
        // 1, matching the adapter types.
        boolean pickUp = !point.Type.equalsIgnoreCase("PICK_UP");
        // The quantity is the point's total pieces; for example, 2 plus 1 gives 3, and the same
        // sum is written before the plural word.
        String pluralPieces = getResources().getQuantityString(PluralsRes.pieces, point.PackageSize + point.SecondaryPackageSize);

        String message, title;
        // Every Type other than PICK_UP, in any letter case, gets the drop-off title and message.
        if(point.Type.equalsIgnoreCase("PICK_UP")) {
            message = String.format(
                    getString(StringRes.pick_up_dialog_message),
                    point.Name,
                    (point.PackageSize + point.SecondaryPackageSize) + " " + pluralPieces);
            title = getString(StringRes.pick_up_dialog_title);
        } else {
            message = String.format(
                    getString(StringRes.drop_off_dialog_message),
                    point.Name,
                    (point.PackageSize + point.SecondaryPackageSize) + " " + pluralPieces);
            title = getString(StringRes.drop_off_dialog_title);
        }

        // Inflated without a parent because the dialog hosts it.
        var customTitle = getLayoutInflater().inflate(LayoutIds.dialog_point_status, null);
        TextView tvTitle = customTitle.findViewById(ViewIds.dialog_title);
        TextView tvItemCount = customTitle.findViewById(ViewIds.dialog_message);
        Button positive = customTitle.findViewById(ViewIds.positive_button);
        Button negative = customTitle.findViewById(ViewIds.negative_button);
        ImageView imageView = customTitle.findViewById(ViewIds.dialog_icon);

        imageView.setImageDrawable(getActivity().getDrawable(DrawableIds.ic_location));
        // The confirm label goes through FileUtils.toTitleCase; the cancel label is used as
        // stored.
        positive.setText(FileUtils.toTitleCase(getString(StringRes.confirm_button)));
        negative.setText(getString(StringRes.cancel_button));

        var builder = new AlertDialog.Builder(getActivity());
        builder.setView(customTitle);
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        // show() creates and displays the dialog and returns it, so the click listeners below can
        // dismiss it.
        final var dialog = builder.show();
        // The views keep their references after show(), so they can be filled in afterwards.
        tvTitle.setText(title);
        tvItemCount.setText(message);
        tvItemCount.setVisibility(View.VISIBLE);
        // The listener gets this fragment, the dialog and the point, with 0 for PICK_UP and 1 for
        // anything else, the same codes updatePointStatuses takes.
        positive.setOnClickListener(new StopPointClickListener(this, dialog, point, pickUp ? 1 : 0));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no request is sent.
                dialog.dismiss();
            }
        });
    }

    /**
     * OverwriteByDriver is always set, and the current driver is recorded as creator.
     */
    final JobStatusRequest buildStatusRequest(int jobRequestId, String status, int pointId, double lat, double lng) {
        // Returns a new request on each call. Latitude and Longitude are used exactly as the
        // caller passes them.
        JobStatusRequest req = new JobStatusRequest();
        req.JobRequestID = jobRequestId;
        req.Status = status;
        // activity must be attached here, because the user id comes from it.
        req.CreatedBy = activity.getUserId();
        req.PointID = pointId;
        req.Latitude = lat;
        req.Longitude = lng;
        req.OverwriteByDriver = true;

        return req;
    }

    /**
     * Sends all requests in one call. On success the point named by the first request is dropped
     * from the list of the given type (0 pick-up, 1 drop-off), its passengers leave that count,
     * and a STATUS_ON_CHANGED result is posted.
     */
    final void updatePointStatuses(List<JobStatusRequest> requests, int pointType) {
        // requests must hold at least one item, because the success path reads get(0).
        var api = WebServiceUtils.getTssApi(getContext());
        // Hidden again in either callback once the fragment is ready.
        progressBar.setVisibility(View.VISIBLE);

        api.updatePointStatusBulk(requests, new Callback<UpdatePointStatusResponse>() {
            @Override
            public void success(UpdatePointStatusResponse result, Response response) {
                if (!isFragmentReady()) return;
                progressBar.setVisibility(View.INVISIBLE);
                if (result.getReturnCode() == 200) {
                    // All requests built by LocationStatusListener share one PointID, so the first
                    // one identifies the point.
                    var request = requests.get(0);
                    if (pointType == 0) {
                        int foundIndex = -1;
                        int arrayIndex = 0;
                        for(var item: pickUpPoints) {
                            if(item.PointID == request.PointID) {
                                // The point is marked COMPLETED before removal. If the adapter is
                                // null, the point stays in the list with that status.
                                item.Status = "COMPLETED";
                                // Holds the index of the last match; removal happens only when
                                // there is a match (a refresh may have dropped the point) and the
                                // adapter for that type exists.
                                foundIndex = arrayIndex;
                            }
                            arrayIndex++;
                        }
                        if(pickUpAdapter != null && foundIndex >= 0) {
                            var done = pickUpPoints.remove(foundIndex);
                            // Example: a pickUpPax of 5 and a point with 2 plus 1 pieces leaves 2.
                            pickUpPax -= done.PackageSize + done.SecondaryPackageSize;
                            // setPoints receives the same list object that was just shortened.
                            pickUpAdapter.setPoints(pickUpPoints);
                        }
                    } else if (pointType == 1) {
                        int foundIndex = -1;
                        int arrayIndex = 0;
                        for(var item: dropOffPoints) {
                            if(item.PointID == request.PointID) {
                                item.Status = "COMPLETED";
                                foundIndex = arrayIndex;
                            }
                            arrayIndex++;
                        }
                        // Mirrors the pick-up branch. A pointType other than 0 or 1 changes no
                        // list but still redraws the counts and posts the result.
                        if(dropOffAdapter != null && foundIndex >= 0) {
                            var done = dropOffPoints.remove(foundIndex);
                            dropOffPax -= done.PackageSize + done.SecondaryPackageSize;
                            dropOffAdapter.setPoints(dropOffPoints);
                        }
                    }
                    // Both counts are redrawn, whichever list changed.
                    pickUpCountText.setText(String.valueOf(pickUpPax));
                    dropOffCountText.setText(String.valueOf(dropOffPax));
                    updatePickUpOku(pickUpHasOku);
                    updateDropOffOku(dropOffHasOku);

                    // This is the only value this method ever posts in the result Bundle.
                    final int SUCCESS = 0;
                    // Once both lists are empty the switcher moves to its next view.
                    if (pickUpPoints.isEmpty() && dropOffPoints.isEmpty()) {
                        // The lists are both empty only when no point of either type is left,
                        // whether removed here or missing from the last refresh.
                        viewSwitcher.showNext();
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("STATUS_ON_CHANGED_RESULT", SUCCESS);
                    // Posted through the activity's fragment manager, so a listener registered
                    // there for STATUS_ON_CHANGED receives 0.
                    requireActivity().getSupportFragmentManager().setFragmentResult("STATUS_ON_CHANGED", bundle);
                } else {
                    String errorMessage = "";
                    // For 400 the server's description is shown as is; other codes get a generic
                    // prefix.
                    if (result.getReturnCode() == 400) {
                        // Example: ReturnCode 400 shows only the description, while 500 shows the
                        // generic text followed by the description.
                        errorMessage = result.getReturnDesc();
                    } else {
                        errorMessage = "Error updating job, please try again later. " + result.getReturnDesc();
                    }

                    // Both dialog callbacks are empty, so the dialog only informs. The lists are
                    // left unchanged, and the point can be tried again.
                    MessageDialogFragment.newMessageWithCallback("", errorMessage, new MessageDialogFragment.MessageDialogListener() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismissed() {
                        }
                    }).show(activity.getSupportFragmentManager(), "AcceptJobDialog");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                String messageText = AppHelpers.errorMessage(error, "Error updating job, please try again later.");
                showMessageDialog("", messageText, "AcceptJobDialog");
                ErrorLogger.log("UpdatePointStatusBulk", error, messageText);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
