/*
 * Shows the driver's remaining stops as a pull-to-refresh list, with counts of stops, pick-ups and
 * drop-offs, and lets a stop's points be moved to the front of the sequence. Stops are fetched per
 * user id. A successful response sets hasData and is cached weakly, and onResume reuses it for the
 * counts unless it was collected or hasData was reset. Sequence changes go through a swipe
 * confirmation and updateStopSequence. UpdateSequenceCallback reads processingDialog and hasData
 * here and may call back with proceed set. A status-change fragment result also forces a reload.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.driver.api.JobRequestApi;
import app.driver.ui.DimensionIds;
import app.driver.ui.LayoutIds;
import app.driver.ui.RemainingStopAdapter;
import app.driver.ui.StringRes;
import app.driver.ui.ViewIds;
import app.util.AppHelpers;
import app.util.ErrorLogger;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.model.JobStatusRequest;
import com.garnelor.kumpooldriverapp.model.PointBase;
import com.garnelor.kumpooldriverapp.model.RemainingStop;
import com.garnelor.kumpooldriverapp.model.RemainingStopResponse;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The type Remaining stops fragment.
 */
public class RemainingStopsFragment extends BaseFragment {
    /**
     * Set only after a successful load. While it is true and the cached response is still
     * reachable, onResume reuses the cache instead of fetching.
     */
    boolean hasData;
    /**
     * Created in updateStopSequence and dismissed by UpdateSequenceCallback, which checks it for
     * null first.
     */
    DialogFragment processingDialog = null;
    private RecyclerView stopList;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created once in onCreate and reattached to each new RecyclerView in onViewCreated, so it
     * keeps the stops from the last successful load across view recreation. The cached path of
     * onResume relies on this, since it refreshes only the three counts.
     */
    private RemainingStopAdapter stopAdapter;
    private TextView remainingText;
    /**
     * Held weakly, so the response can be collected at any time; onResume then falls back to a fresh
     * load.
     */
    private WeakReference<RemainingStopResponse> cachedResponse;
    private TextView pickUpText;

    private TextView dropOffText;

    /**
     * New instance remaining stops fragment.
     *
     * @return the remaining stops fragment
     */
    public static RemainingStopsFragment newInstance() {
        return new RemainingStopsFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The load callbacks skip clearing the spinner when isFragmentReady() is false, so it is
        // also turned off here to avoid it still spinning when the screen returns.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(2);
        // Read once: the weak reference can be cleared between two reads.
        RemainingStopResponse cached = cachedResponse != null ? cachedResponse.get() : null;
        // For example, after one successful load hasData is true. If the response has since been
        // collected, cached is null and a new request is made even though hasData is still true.
        if (hasData && cached != null) {
            remainingText.setText(String.format(Locale.ENGLISH, "%d", cached.NoOfStopRemaining));
            pickUpText.setText(String.format(Locale.ENGLISH, "%d", cached.PickUpPax));
            dropOffText.setText(String.format(Locale.ENGLISH, "%d", cached.DropOffPax));
        } else {
            loadRemainingStops();
        }
    }

    @Override
    protected boolean shouldLoadOnResume() {
        // Loading is driven from onResume instead, which skips the request when cached data is still
        // available.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        remainingText = view.findViewById(ViewIds.remainingStopsText);
        dropOffText = view.findViewById(ViewIds.dropOffText);
        pickUpText = view.findViewById(ViewIds.pickUpText);

        swipeRefresh = view.findViewById(ViewIds.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRemainingStops();
            }
        });
        stopList = view.findViewById(ViewIds.stopList);
        stopList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        stopList.setAdapter(stopAdapter);
    }

    /**
     * Load remaining stops.
     */
    public void loadRemainingStops() {
        // Without the activity there is no user id or API context, so nothing is requested and the
        // spinner is left as it is.
        if (activity == null || !isFragmentReady()) {
            return;
        }
        // The spinner is also shown for loads started by onResume, the result listener or the
        // update callback, not only for a pull.
        swipeRefresh.setRefreshing(true);
        int userId = activity.getUserId();
        JobRequestApi api = WebServiceUtils.getTssApi(activity);
        api.getRemainingStops(userId, new Callback<RemainingStopResponse>() {
            @Override
            public void success(RemainingStopResponse result, Response response) {
                // Responses arriving when the fragment is not ready are dropped without touching
                // any view or the spinner.
                if (!isFragmentReady()) return;
                swipeRefresh.setRefreshing(false);
                // For a non-200 result, 503 is only logged, 404 closes the screen, and null or any other
                // code shows a short toast. The cache and counts keep their previous values.
                if (result == null || result.getReturnCode() != 200) {
                    if (result != null && result.getReturnCode() == 503) {
                        ErrorLogger.log("getRemainingStop", result.getReturnDesc(), "");
                    } else if (result != null && result.getReturnCode() == 404) {
                        popBackStack();
                    } else {
                        Toast.makeText(getActivity(), "Error getting remaining stops", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only this branch sets hasData and replaces the cache, so a failed reload
                    // keeps showing the previous data.
                    hasData = true;
                    cachedResponse = new WeakReference<>(result);
                    // The stops are copied into a new list, so the adapter does not hold the
                    // response's own list.
                    stopAdapter.setStops(new ArrayList<>(result.Stops));
                    // Counts are formatted with Locale.ENGLISH so the digits stay ASCII whatever
                    // the device locale.
                    remainingText.setText(String.format(Locale.ENGLISH, "%d", result.NoOfStopRemaining));
                    pickUpText.setText(String.format(Locale.ENGLISH, "%d", result.PickUpPax));
                    dropOffText.setText(String.format(Locale.ENGLISH, "%d", result.DropOffPax));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isFragmentReady()) return;
                swipeRefresh.setRefreshing(false);
                // Transport errors are logged only; no toast or dialog is shown for them.
                String errMsg = AppHelpers.errorMessage(error, "Error getting remaining stop");
                ErrorLogger.log("getRemainingStop", error, errMsg);
            }
        });
    }

    /**
     * Reload stops.
     */
    public void reloadStops() {
        // Clearing hasData makes the next onResume fetch too, even if this load fails and the weak
        // cache still holds the old response.
        hasData = false;
        loadRemainingStops();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before any view exists, using the activity field. Both listeners
        // run later, from taps on list rows.
        stopAdapter = new RemainingStopAdapter(activity, new RemainingStopAdapter.StopListener() {

            @Override
            public void onViewPoints(final List<PointBase> points, final String title) {
                // The confirmation passes null as its third argument and leads to proceed=false.
                // UpdateSequenceCallback may later ask again with a proceed label, leading to
                // proceed=true.
                SwipeConfirmDialog.newInstance(title, getString(StringRes.changeStopSequenceMessage), null, new SwipeConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        updateStopSequence(title, points, false);
                    }
                }).show(getActivity().getSupportFragmentManager(), "ModalBottomSheet");
            }

            @Override
            public void onStopClicked(RemainingStop stop, int position) {
                // The point lists are copied into new ArrayLists for the child fragment, and
                // position identifies the tapped row.
                StopPointsFragment fragment = StopPointsFragment.newInstance(
                        stop.Address, stop.PickUpPax, stop.DropOffPax, new ArrayList(stop.PickUpPoints),
                        new ArrayList(stop.DropOffPoints), position, stop.PickUpHasOKUPax, stop.DropOffHasOKUPax);
                showFragment(fragment, true);
            }
        });

        // Registered on the activity's fragment manager with this fragment as lifecycle owner.
        // Results that another fragment sets under this key are delivered here while this fragment
        // is started, and the listener is removed when it is destroyed.
        requireActivity().getSupportFragmentManager().setFragmentResultListener("STATUS_ON_CHANGED", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                // A missing value reads as -1. Only 0 triggers the fresh load; any other value is
                // ignored.
                int resultId = result.getInt("STATUS_ON_CHANGED_RESULT", -1);
                if (resultId == 0) {
                    hasData = false;
                    loadRemainingStops();
                }
            }
        });
    }

    /**
     * Used by UpdateSequenceCallback for both outcomes: success picks the success icon, failure
     * the error icon. The dialog cannot be cancelled and has only an OK button, so it closes only
     * through OK.
     */
    final void showStatusDialog(boolean success, String message) {
        View view = getLayoutInflater().inflate(LayoutIds.statusDialog, null);
        TextView messageText = view.findViewById(ViewIds.messageText);
        Button btnOk = view.findViewById(ViewIds.okButton);
        Button btnCancel = view.findViewById(ViewIds.cancelButton);
        ImageView imageView = view.findViewById(ViewIds.statusImage);
        if (success) {
            imageView.setImageDrawable(getActivity().getDrawable(DimensionIds.successIcon));
        } else {
            imageView.setImageDrawable(getActivity().getDrawable(DimensionIds.errorIcon));
        }
        btnOk.setText(StringRes.ok);
        btnCancel.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.show();
        messageText.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    final void updateStopSequence(final String title, final List<PointBase> points, final boolean proceed) {
        // Builds one request per point, each carrying the point's job and point ids and the
        // current user as creator; three points give three requests. An empty points list still
        // sends an empty list.
        List<JobStatusRequest> changeList = new ArrayList<>();
        int userId = activity.getUserId();
        for (PointBase item : points) {
            JobStatusRequest change = new JobStatusRequest();
            change.JobRequestID = item.JobRequestID;
            change.CreatedBy = userId;
            change.PointID = item.PointID;
            // When proceed is false the flag is left unset. ProceedFirstStopAction calls this
            // again with true after the server answers 409.
            if (proceed) {
                change.ProceedFirstStopChange = true;
            }
            changeList.add(change);
        }
        String msg = "Updating Stop Sequence";
        // Stored in the field before the request starts so UpdateSequenceCallback can dismiss it.
        processingDialog = LoadingDialogFragment.newInstanceWithDescription("Processing..", msg);

        // The dialog is added through a transaction on the activity's fragment manager, the same
        // one the confirmation dialogs use.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(processingDialog, "ProgressStatusDialog");
        ft.commit();

        JobRequestApi api = WebServiceUtils.getTssApi(getContext());
        // title and points are kept in the callback so that a 409 reply can resend the same points
        // with proceed set.
        api.updateRemainingStopFirstSequence(changeList, new UpdateSequenceCallback(this, title, points));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.remainingStopsFragment, container, false);
    }
}
