/*
 * Lists zones, highlights the one whose ID matches the zone stored in SessionManager, and lets the
 * driver switch zone by tapping a row. A tap sends an update request through the fleet API while
 * the activity shows its progress indicator. Only a 200 return code writes the new zone ID and its
 * two permission flags to the session, saves it and rebinds all rows so the check moves. Callers
 * change the list with addZones or clearZones and setShowFooter, then notify the adapter
 * themselves.
 */
package app.driver.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.WebServiceUtils;
import com.garnelor.kumpooldriverapp.activity.MainActivity;
import com.garnelor.kumpooldriverapp.model.BaseResponse;
import com.garnelor.kumpooldriverapp.model.DriverZoneUpdateRequest;
import com.garnelor.kumpooldriverapp.model.Zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean showFooter = false;
    /**
     * Public and changed in place by addZones and clearZones; neither of them notifies the
     * adapter.
     */
    public ArrayList<Zone> zones = new ArrayList<>();
    private MainActivity activity;
    /**
     * Shared session, read on every bind to find the current zone and written when a zone update
     * succeeds.
     */
    private SessionManager session;

    public ZoneAdapter(MainActivity activity) {
        this.activity = activity;
        this.session = SessionManager.getInstance(activity);
    }

    public void addZones(List<Zone> list) {
        this.zones.addAll(list);
    }

    public void clearZones() {
        this.zones.clear();
    }

    /**
     * Takes effect only once the adapter is notified, because it changes the row count.
     */
    public void setShowFooter(boolean isVisible) {
        this.showFooter = isVisible;
    }

    @Override
    public int getItemCount() {
        // Three zones with the footer shown give 4 rows, with the footer at position 3.
        final int count = this.showFooter ? 1 : 0;
        return zones != null ? zones.size() + count : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row after the last zone is the footer.
        return this.showFooter && position == zones.size() ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_zone, parent, false);
            return new ZoneViewHolder(parent.getContext(), v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_zone_empty, parent, false);
            return new ZoneEmptyViewHolder(parent.getContext(), v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, final int position) {

        if (genericHolder instanceof ZoneViewHolder) {
            ZoneViewHolder holder = (ZoneViewHolder) genericHolder;

            final Zone zone = zones.get(position);
            // The zone name is shown in upper case.
            holder.nameText.setText(zone.ZoneName.toUpperCase());

            // Objects.equals lets a null zone ID or session ID match only another null.
            if (Objects.equals(zone.ZoneID, session.getZoneId())) {
                holder.rowLayout.setBackgroundResource(DimensionIds.bg_row_selected);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rowLayout.setBackgroundResource(DimensionIds.bg_row_default);
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            // A tap only sends the update; the row is not highlighted until the server's reply is
            // handled in success.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    activity.setProgressVisible(true);
                    // The request carries the session's driver ID, the member's user ID and the
                    // tapped zone's ID.
                    DriverZoneUpdateRequest driverZoneUpdateRequest = new DriverZoneUpdateRequest(26, session.getDriverId(), session.getMemberInfo().getUserID(), zone.ZoneID);
                    WebServiceUtils.getFleetApi(activity).updateDriverZone(driverZoneUpdateRequest, new Callback<BaseResponse>() {

                        @Override
                        public void success(BaseResponse response, Response ignored) {
                            activity.setProgressVisible(false);
                            // A null response or any code other than 200 leaves the session
                            // unchanged and shows an error dialog; a null response gives an empty
                            // reason.
                            if (response != null && response.getReturnCode() == 200) {
                                session.setZoneId(zone.ZoneID);
                                // Boolean.TRUE.equals turns a null permission on the zone into
                                // false.
                                session.setFirstStopChangeAllowed(Boolean.TRUE.equals(zone.AllowDriverChangeFirstStop));
                                session.setPickUpDropOffOverwrite(Boolean.TRUE.equals(zone.AllowDriverOverwritePickUpDropOff));
                                // Persists the new zone and flags; PointAdapter reads the
                                // overwrite flag the next time it binds a row.
                                SessionManager.save(activity);
                                // Rebinds every row, footer included, so the old zone loses its
                                // check and the new one gains it.
                                notifyItemRangeChanged(0, getItemCount());
                                Log.d("TAG", "success: ");
                            } else {
                                activity.showErrorDialog(
                                        "",
                                        "Unable to update driver zone.\n\nReason: " + (response != null ? response.getReturnDesc() : ""),
                                        "driverzoneupdateerror");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On a network or conversion error only the progress indicator is
                            // hidden, and the selection stays as it was.
                            activity.setProgressVisible(false);
                        }
                    });
                }

            });

        } else if (genericHolder instanceof ZoneEmptyViewHolder) {
            ZoneEmptyViewHolder holder = (ZoneEmptyViewHolder) genericHolder;

            // The footer row shows the zone_empty string.
            String title = holder.context.getString(StringRes.zone_empty);
            holder.emptyText.setText(title);
        }
    }

    /**
     * View Holder
     */
    public static class ZoneViewHolder extends RecyclerView.ViewHolder {

        public Context context;
        public TextView nameText, subtitleText;
        public RelativeLayout rowLayout;
        public ImageView checkIcon;

        public ZoneViewHolder(Context context, View itemView) {
            super(itemView);

            rowLayout = itemView.findViewById(ViewIds.zone_row);
            this.subtitleText = itemView.findViewById(ViewIds.subtitle_text);
            this.nameText = itemView.findViewById(ViewIds.title_text);
            this.checkIcon = itemView.findViewById(ViewIds.selected_icon);
            this.context = context;
        }
    }

    private static class ZoneEmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView emptyText;
        public Context context;

        public ZoneEmptyViewHolder(Context context, View itemView) {
            super(itemView);

            emptyText = itemView.findViewById(ViewIds.empty_text);
            this.context = context;
        }
    }
}
