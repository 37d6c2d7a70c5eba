/*
 * Shows a driver's schedule as one row per day, each with its own nested list of duties, plus an
 * optional footer row after the last day. Days go through an AsyncListDiffer, which compares the
 * old and new lists off the main thread using diffCallback and then updates only the changed rows.
 * getDay, getItemCount and getItemViewType all read the differ's current list, so a list passed to
 * setDays shows only once that diff is done. The footer is counted on top of the days whenever
 * showFooter is set.
 */
package app.driver.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.model.DriverScheduleDay;
import com.garnelor.kumpooldriverapp.model.DriverScheduleDayItems;
import com.garnelor.kumpooldriverapp.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public  class DriverScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by getItemCount and getItemViewType; setShowFooter sends no change notification, so a
     * new value reaches the list on its next refresh.
     */
    private boolean showFooter = false;

    /**
     * Two days are the same item when their DateName matches. Their contents count as equal when
     * their rows show the same: day, highlight, and each duty's zone and hours.
     */
    public static final androidx.recyclerview.widget.DiffUtil.ItemCallback<DriverScheduleDay> diffCallback = new androidx.recyclerview.widget.DiffUtil.ItemCallback<DriverScheduleDay>() {
        @Override
        public boolean areContentsTheSame(DriverScheduleDay oldItem, DriverScheduleDay newItem) {
            return shown(oldItem).equals(shown(newItem));
        }

        @Override
        public boolean areItemsTheSame(DriverScheduleDay oldItem, DriverScheduleDay newItem) {
            return TextUtils.equals(oldItem.DateName, newItem.DateName);
        }
    };

    private final androidx.recyclerview.widget.AsyncListDiffer<DriverScheduleDay> differ = new androidx.recyclerview.widget.AsyncListDiffer<>(this, diffCallback);

    /** What a day's row shows. */
    private static List<Object> shown(DriverScheduleDay day) {
        // The fields sit in a fixed order, so List.equals compares them pair by pair; a day with
        // two duties gives 3 + 2 × 4 = 11 entries. A null and an empty Dispatching both give the
        // bare 3 entries, and both bind the same empty-state row.
        List<Object> shown = new ArrayList<>(Arrays.asList(day.DayName, day.DateName, day.isSelected));
        if (day.Dispatching != null) for (DriverScheduleDayItems item : day.Dispatching)
            shown.addAll(Arrays.asList(item.ZoneName, item.DutyStart, item.DutyEnd, item.BreakTime));
        return shown;
    }

    public void setDays(List<DriverScheduleDay> list) {
        // Passing null empties the days once the differ applies it.
        differ.submitList(list);
    }

    /**
     * Valid only for day positions; the footer position is one past the end of the current list.
     */
    public DriverScheduleDay getDay(int position) {
        return differ.getCurrentList().get(position);
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size() + (showFooter ? 1 : 0);
    }

    /**
     * With 5 days and the footer shown, the count is 6 and only position 5 gets type 2.
     */
    @Override
    public int getItemViewType(int position) {
        // Only the row past the last day is the footer.
        return showFooter && position == differ.getCurrentList().size() ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayViewHolder) {
            DayViewHolder viewHolder = (DayViewHolder) holder;
            DriverScheduleDay day = getDay(position);

            // Both branches set the background, so a recycled row never keeps the previous day's
            // highlight.
            if (day.isSelected) {
                viewHolder.dayLayout.setBackgroundResource(DimensionIds.selectedDayBackground);
            } else {
                viewHolder.dayLayout.setBackgroundResource(DimensionIds.dayBackground);
            }

            viewHolder.dateText.setText(day.DayName + ", " + day.DateName);
            if (day.Dispatching != null && day.Dispatching.size() > 0) {
                // A new ZoneItemAdapter is built on every bind, holding this day's Dispatching
                // list itself.
                viewHolder.zoneAdapter = new ZoneItemAdapter(day.Dispatching);
                viewHolder.zoneRecycler.setAdapter(viewHolder.zoneAdapter);
                viewHolder.zoneRecycler.setVisibility(View.VISIBLE);
                viewHolder.emptyText.setVisibility(View.GONE);
            } else {
                // A null or empty duty list hides the nested list and shows the empty text; the
                // previous zone adapter stays attached but out of view.
                viewHolder.emptyText.setVisibility(View.VISIBLE);
                viewHolder.zoneRecycler.setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.text.setText(viewHolder.context.getString(StringRes.footerMessage));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.scheduleDayItem, parent, false);
            return new DayViewHolder(parent.getContext(), view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.scheduleFooterItem, parent, false);
            return new FooterViewHolder(parent.getContext(), view);
        }

        // Unreached for types from getItemViewType, which gives only 1 or 2.
        return null;
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public Context context;

        public FooterViewHolder(Context context, View view) {
            super(view);
            text = view.findViewById(ViewIds.footerText);
            this.context = context;
        }
    }

    public static class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public LinearLayout dayLayout;
        private RecyclerView zoneRecycler;
        private ZoneItemAdapter zoneAdapter;
        private TextView emptyText;
        public Context context;

        public DayViewHolder(Context context, View view) {
            super(view);
            dateText = view.findViewById(ViewIds.dateText);
            dayLayout = view.findViewById(ViewIds.dayLayout);
            zoneRecycler = view.findViewById(ViewIds.zoneRecycler);
            // The layout manager is set once here, so each bind only needs to swap the nested
            // adapter.
            zoneRecycler.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
            emptyText = view.findViewById(ViewIds.emptyText);
            this.context = context;
        }
    }
}
