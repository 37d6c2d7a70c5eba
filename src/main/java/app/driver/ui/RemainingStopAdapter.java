/*
 * Lists the stops left on a route for a RecyclerView, one row per RemainingStop, numbered from 1.
 * Each row shows address, pick-up and drop-off passenger counts with an OKU icon when flagged,
 * time, duration and, for ride-only sessions, minutes waited. The whole row and the remove button
 * both report the stop and its position through onStopClicked. The route button on stops after the
 * first reports the stop's points and address through onViewPoints. setStops replaces the list
 * with a copy and rebinds every row.
 */
package app.driver.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormats;

import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.PointBase;
import com.garnelor.kumpooldriverapp.model.RemainingStop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RemainingStopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Row and remove-button taps both arrive as onStopClicked. Route-button taps arrive as
     * onViewPoints.
     */
    public interface StopListener {
        void onStopClicked(RemainingStop stop, int index);
        void onViewPoints(List<PointBase> points, String previousAddress);
    }

    private ArrayList<RemainingStop> stops = new ArrayList<>();

    private MainActivity activity;
    private StopListener listener;

    public RemainingStopAdapter(MainActivity activity, StopListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Gets the same stop and index as onStopAction, so the listener cannot tell the two taps apart
     * from the arguments.
     */
    private void onStopSelected(RemainingStop stop, int index, View v) {
        if (listener != null) {
            listener.onStopClicked(stop, index);
        }
    }

    private void onStopAction(RemainingStop stop, int index, View v) {
        if (listener != null) {
            listener.onStopClicked(stop, index);
        }
    }

    /**
     * Copies the list, so later changes to the caller's list do not show. items must not be null,
     * because ArrayList's copy constructor throws on null.
     */
    public void setStops(List<RemainingStop> items) {
        stops = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stops != null ? stops.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row type, which onCreateViewHolder checks for as 1.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        if (holder instanceof  StopViewHolder) {
            final StopViewHolder stopHolder = (StopViewHolder) holder;
            final RemainingStop stop = stops.get(position);

            stopHolder.addressText.setText(stop.Address);
            // Worked example: PickUpPax 3 shows ": 3". The label before it comes from the layout.
            stopHolder.pickUpText.setText(String.format(Locale.ENGLISH, ": %d", stop.PickUpPax));
            if (stop.PickUpHasOKUPax) {
                stopHolder.pickUpText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.okuIcon, 0);
            } else {
                stopHolder.pickUpText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            stopHolder.dropOffText.setText(String.format(Locale.ENGLISH, ": %d", stop.DropOffPax));
            if (stop.DropOffHasOKUPax) {
                stopHolder.dropOffText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.okuIcon, 0);
            } else {
                stopHolder.dropOffText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (stop.JobTimestamp != null) {
                stopHolder.timeText.setText(DateFormats.timeFormat.format(stop.JobTimestamp));
            } else {
                // Cleared rather than skipped, so a recycled row does not keep an earlier stop's
                // time.
                stopHolder.timeText.setText("");
            }
            // A negative duration shows "-". Zero still shows ": 0 min".
            if (stop.DurationMinutes >= 0) {
                stopHolder.durationText.setText(String.format(Locale.ENGLISH, ": %d min", stop.DurationMinutes));
            } else {
                stopHolder.durationText.setText("-");
            }
            // Integer division truncates: 150000 ms elapsed gives 2 minutes. A timestamp in the
            // future gives a negative value, which Math.max clamps to 0.
            if (stop.EarliestJobTimestamp != null && SessionManager.getInstance(activity).isRideOnly()) {
                long elapsedMs = System.currentTimeMillis() - stop.EarliestJobTimestamp.getTime();
                int elapsedMins = (int)(elapsedMs / 1000 / 60);
                stopHolder.waitText.setText(String.format(Locale.ENGLISH, ": %d min", Math.max(elapsedMins, 0)));
            } else {
                stopHolder.waitText.setText("-");
            }
            // Positions start at 0, so the displayed order number adds 1.
            stopHolder.orderText.setText(String.format(Locale.ENGLISH, "%d", position + 1));
            stopHolder.orderText.setBackground(stopHolder.context.getDrawable(
                position > 0 ? DrawableIds.otherStopBackground : DrawableIds.firstStopBackground));
            // The route button shows only on stops after the first, and only when the session
            // allows changing the first stop. INVISIBLE keeps its space in the row.
            if (SessionManager.getInstance(stopHolder.context).isFirstStopChangeAllowed())
            {
                stopHolder.routeButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                stopHolder.routeButton.setVisibility(View.INVISIBLE);
            }
            stopHolder.routeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Reads the holder's position at click time. The first row, or a holder with
                    // no position (NO_POSITION, -1), does nothing.
                    if (holder.getAdapterPosition() > 0) {

                        if (listener != null) {
                            listener.onViewPoints(stop.Points, stop.Address);
                        }
                    }
                }
            });
            // position is captured at bind time. setStops always calls notifyDataSetChanged, so it
            // matches the list as last set.
            stopHolder.itemView.setOnClickListener(v -> onStopSelected(stop, position, v));
            stopHolder.removeButton.setOnClickListener(v -> onStopAction(stop, position, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.remainingStopItem, parent, false);
            return new StopViewHolder(parent.getContext(), itemView);
        }

        return null;
    }

    /**
     * The field initializers run after super(itemView) has set itemView, so each findViewById
     * works on the inflated row.
     */
    private static class StopViewHolder extends RecyclerView.ViewHolder {

        public Context context;

        public TextView addressText = itemView.findViewById(ViewIds.address);
        public TextView pickUpText = itemView.findViewById(ViewIds.stopPickUp);
        public TextView dropOffText = itemView.findViewById(ViewIds.stopDropOff);
        public TextView timeText = itemView.findViewById(ViewIds.stopTime);
        public TextView durationText = itemView.findViewById(ViewIds.stopDuration);
        public TextView waitText = itemView.findViewById(ViewIds.stopWait);
        public TextView orderText = itemView.findViewById(ViewIds.stopOrder);
        public TextView routeButton = itemView.findViewById(ViewIds.stopRouteButton);
        public TextView removeButton = itemView.findViewById(ViewIds.stopRemoveButton);

        public StopViewHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;
        }
    }

}
