/*
 * Lists vehicles in a RecyclerView, marks one row as selected by its position, and reports row
 * taps to an OnVehicleClickListener with the tapped vehicle. Tapping does not change the selection
 * itself. The caller decides and calls setSelectedPosition, which rebinds the old and new rows so
 * the highlight and indicator move. An optional footer row is counted in getItemCount and uses the
 * empty-state layout.
 */
package app.driver.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnVehicleClickListener listener;

    public interface OnVehicleClickListener {
        void onVehicleClick(Vehicle vehicle);
    }

    private boolean showFooter = false;
    private ArrayList<Vehicle> vehicles = new ArrayList<>();
    /**
     * -1 means no row is selected. It tracks a position, not a vehicle, so it stays on the same
     * index if the list changes.
     */
    private int selectedPosition = -1;

    public VehicleAdapter(OnVehicleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends without notifying; the caller must notify the adapter for the new rows to appear.
     */
    public void addVehicles(List<Vehicle> list) {
        this.vehicles.addAll(list);
    }

    /** Rebinds the row selected before and the newly selected one. */
    public void setSelectedPosition(int position) {
        // Moving from 2 to 5 rebinds row 2 with the default look and row 5 with the selected look.
        if (selectedPosition >= 0) notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // The footer, when shown, adds one row after the vehicles; a null list leaves only the
        // footer count.
        final int count = this.showFooter ? 1 : 0;
        return vehicles != null ? vehicles.size() + count : count;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on showFooter, not on position.
        return this.showFooter ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_vehicle, parent, false);
            return new VehicleViewHolder(parent.getContext(), v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_vehicle_empty, parent, false);
            return new VehicleEmptyViewHolder(parent.getContext(), v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, final int position) {

        if (genericHolder instanceof VehicleViewHolder) {
            VehicleViewHolder holder = (VehicleViewHolder) genericHolder;

            final Vehicle vehicle = vehicles.get(position);
            holder.idText.setText(vehicle.getVehicleID());

            // Details read as "manufacturer, model". An extra icon marks Oku vehicles and is
            // cleared otherwise, so recycled rows don't keep it.
            String vehicleInfo = String.format("%s, %s", vehicle.getManufacturer(), vehicle.getModel());
            holder.detailsText.setText(vehicleInfo);
            if (vehicle.getIsOkuVehicle())
                holder.detailsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DimensionIds.ic_oku_vehicle, 0);
            else
                holder.detailsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onVehicleClick(vehicle);
                    }
                }
            };
            // The listener is replaced on each bind, so a recycled row reports the vehicle it now
            // shows.
            holder.itemView.setOnClickListener(clickListener);

            // Both branches set the background and the indicator because recycled holders keep the
            // last row's look; INVISIBLE keeps the indicator's space, so text doesn't shift
            // between rows.
            if (selectedPosition >= 0 && selectedPosition == position) {
                holder.rowLayout.setBackgroundResource(DimensionIds.bg_row_selected);
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.rowLayout.setBackgroundResource(DimensionIds.bg_row_default);
                holder.selectedIndicator.setVisibility(View.INVISIBLE);
            }
        } else if (genericHolder instanceof VehicleEmptyViewHolder) {
            VehicleEmptyViewHolder holder = (VehicleEmptyViewHolder) genericHolder;

            // The empty row just shows the vehicle_empty string.
            String emptyText = holder.context.getString(StringRes.vehicle_empty);
            holder.titleText.setText(emptyText);
        }
    }

    /**
     * View Holder
     *
     */
    public static class VehicleViewHolder extends RecyclerView.ViewHolder {

        public Context context;

        TextView idText, detailsText;
        ImageView selectedIndicator;
        View rowLayout;

        public VehicleViewHolder(Context context, View itemView) {
            super(itemView);

            rowLayout = itemView.findViewById(ViewIds.vehicle_row);
            this.idText = itemView.findViewById(ViewIds.title_text);
            this.detailsText = itemView.findViewById(ViewIds.details_text);
            this.selectedIndicator = itemView.findViewById(ViewIds.selected_icon);
            this.context = context;
        }
    }

    private static class VehicleEmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public Context context;

        public VehicleEmptyViewHolder(Context context, View itemView) {
            super(itemView);

            titleText = itemView.findViewById(ViewIds.empty_text);
            this.context = context;
        }
    }
}
