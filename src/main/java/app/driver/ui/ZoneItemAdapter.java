/*
 * Binds one day's duty entries, one row each with zone name, duty hours and break time, for the
 * nested list inside each schedule day row. It keeps the given list itself and reads it on every
 * count and bind.
 */
package app.driver.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.model.DriverScheduleDayItems;

import java.util.List;

public class ZoneItemAdapter extends RecyclerView.Adapter<ZoneItemAdapter.ZoneItemViewHolder> {

  private List<DriverScheduleDayItems> items;

  public ZoneItemAdapter(List<DriverScheduleDayItems> items) {
    this.items = items;
  }

  @Override
  public void onBindViewHolder(ZoneItemAdapter.ZoneItemViewHolder holder, int position) {
    DriverScheduleDayItems item = items.get(position);
    holder.zoneText.setText(item.ZoneName);
    // Plain string concatenation, so a start of A and an end of B show as "A - B", and a null part
    // shows as "null".
    holder.timeText.setText(item.DutyStart + " - " +item.DutyEnd);
    holder.breakText.setText(item.BreakTime);
  }

  @Override
  public ZoneItemAdapter.ZoneItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.scheduleZoneItem, parent, false);
    return new ZoneItemViewHolder(view);
  }

  @Override
  public int getItemCount() {
    // A null list throws here; DriverScheduleAdapter builds this adapter only for non-empty lists.
    return items.size();
  }

  public static class ZoneItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView zoneText;
    private final TextView timeText;
    private final TextView breakText;

    public ZoneItemViewHolder(View view) {
      super(view);
      zoneText =  view.findViewById(ViewIds.zoneText);
      timeText =  view.findViewById(ViewIds.timeText);
      breakText =  view.findViewById(ViewIds.breakText);
    }
  }
}
