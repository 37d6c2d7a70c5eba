/*
 * Shows totals records of jobs and commission in a RecyclerView, each with a date, plus an
 * optional trailing loading row. Callers append pages with addItems, toggle the loading row with
 * setLoading, and empty the list with clearItems. Each totals row reformats its date and prints
 * the total earnings with a currency prefix. It then lists each earnings component as a count or
 * percentage next to a "+ " amount with two decimals.
 */
package app.driver.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnelor.kumpooldriverapp.model.TotalJobsAndCommissionResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TotalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TotalJobsAndCommissionResponse> items;
    /**
     * One display formatter is shared by all instances. SimpleDateFormat is not thread-safe, so it
     * must be used only from the thread that binds rows.
     */
    private static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
    /**
     * When true, one extra loading row follows the items.
     */
    private boolean loading = false;


    public TotalsAdapter(){
        items = new ArrayList<>();
    }

    /**
     * Appends without notifying observers, so the rows appear on the next notifyDataSetChanged,
     * for example one from setLoading.
     */
    public void addItems(List<TotalJobsAndCommissionResponse> itemList){
        items.addAll(itemList);
    }

    /**
     * Empties the list and notifies, so the view drops every row except the loading row when
     * loading is set.
     */
    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading){
        this.loading = loading;
        notifyDataSetChanged();
    }

    /**
     * Returns the item count plus one while loading. For example, five items with loading set give
     * 6, and the loading row sits at position 5.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if(loading){
            count ++;
        }
        if(items != null) return count + items.size();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // While loading is set, only the extra row after the items reports type 2. Type 1 is a
        // totals row, and both values must match onCreateViewHolder.
        if (loading && position == items.size()) return 2;
        else return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TotalsViewHolder) {
            TotalsViewHolder totalsViewHolder = (TotalsViewHolder) holder;

            // Position indexes items directly, as the loading row comes after the items.
            TotalJobsAndCommissionResponse item = items.get(position);



            // Dates arrive as "yyyy-MM-dd" and are shown as "MMM dd, yyyy" with English month
            // names. On a parse failure, dateText shows the date as it came, not a recycled row's
            // previous text.
            totalsViewHolder.dateText.setText(item.Date);
            if(item.Date != null){
                // A new parser is made on each bind, so the parse never touches the shared display
                // formatter.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = null;
                try {
                    date = sdf.parse(item.Date);
                    String strippedDate = displayDateFormat.format(date);
                    totalsViewHolder.dateText.setText(strippedDate);
                } catch (ParseException e) {

                }

            }

            // Currency falls back to "RM" when the field is null or empty.
            String currency = "RM";
            if(!TextUtils.isEmpty(item.Currency)){
                currency = item.Currency;
            }
            // Prints two decimals after the currency, so "RM" and 12.5 show "RM 12.50".
            totalsViewHolder.totalEarningsText.setText(String.format(Locale.ENGLISH, "%s %.2f", currency, item.TotalEarnings));
            // Hours online are printed as given through %s, without rounding, followed by "Hrs".
            totalsViewHolder.hoursOnlineText.setText(String.format(Locale.ENGLISH, "%s %s", item.HourlyOnline, "Hrs"));
            // Each earning amount gets a "+ " prefix and two decimals, so 3.0 shows "+ 3.00".
            totalsViewHolder.hourlyEarningText.setText("+ " + String.format(Locale.ENGLISH, "%.2f", item.HourlyOnlineEarning));
            // The percentage is cast to int, which truncates. For example, 87.9 with 12 good stops
            // shows "87% Good Stops (12)".
            totalsViewHolder.goodStopsPercentText.setText(String.format(Locale.ENGLISH, "%d%s Good Stops (%d)", (int)item.TotalGoodStopsPercent, "%", item.TotalGoodStops));
            totalsViewHolder.goodStopsEarningText.setText("+ " + String.format(Locale.ENGLISH, "%.2f", item.TotalGoodStopsEarning));
            totalsViewHolder.missedJobsText.setText(String.format(Locale.ENGLISH, "%d Missed Jobs", item.MissedJobs));
            totalsViewHolder.missedJobsEarningText.setText("+ " + String.format(Locale.ENGLISH, "%.2f", item.MissedJobsEarning));
            // Rating is printed with %s, so it shows whatever its toString gives, with no fixed
            // number of decimals.
            totalsViewHolder.ratingText.setText(String.format(Locale.ENGLISH, "%s", item.AverageRating));
            totalsViewHolder.ratingEarningText.setText("+ " + String.format(Locale.ENGLISH, "%.2f", item.AverageRatingEarning));

            // Uses the same truncation as good stops, so 4.6 and 3 cancelled jobs give "4%
            // Cancellation (3)".
            totalsViewHolder.cancellationText.setText(String.format(Locale.ENGLISH, "%d%s Cancellation (%d)", (int) item.CancelledJobsPercent, "%", item.CancelledJobs));
            totalsViewHolder.cancellationEarningText.setText("+ " + String.format(Locale.ENGLISH, "%.2f", item.CancelledJobsEarning));

            totalsViewHolder.onTimeEarningText.setText("+ " + String.format(Locale.ENGLISH, "%.2f", item.OnTimeEarnings));

            // Distance uses %s, so it keeps the value's own text followed by " KM".
            totalsViewHolder.kmText.setText(String.format(Locale.ENGLISH, "%s KM", item.KM));
            totalsViewHolder.kmEarningText.setText("+ " + String.format(Locale.ENGLISH, "%.2f", item.KMEarning));

            // Only a truncated percentage is shown for discipline, so 95.5 gives "95% Online".
            totalsViewHolder.disciplinePercentText.setText(String.format(Locale.ENGLISH, "%d%s Online", (int) item.DisciplineOnlinePercent, "%"));
            totalsViewHolder.disciplineEarningText.setText("+ " + String.format(Locale.ENGLISH, "%.2f", item.DisciplineOnlineEarning));

        }else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
            // The loading row's text comes from a string resource and is set on each bind.
            loadingViewHolder.loadingText.setText(loadingViewHolder.context.getString(StringRes.totalsLoadingText));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a totals row and type 2 the loading row, matching getItemViewType.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.totalsItem, parent, false);
            return new TotalsViewHolder(parent.getContext(), v);
        } else if(viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.totalsLoadingItem, parent, false);
            return new LoadingViewHolder(parent.getContext(), v);
        }
        return null;
    }

    /**
     * Caches every text view of a totals row, each found once when the holder is created.
     */
    public static class TotalsViewHolder extends RecyclerView.ViewHolder {




        public TextView dateText, totalEarningsText, hoursOnlineText, hourlyEarningText, goodStopsPercentText, goodStopsEarningText, missedJobsText,missedJobsEarningText,
        ratingText, ratingEarningText, cancellationText, cancellationEarningText, onTimeEarningText, kmText, kmEarningText, disciplinePercentText,
        disciplineEarningText;

        public Context context;


        public TotalsViewHolder(Context context, View itemView) {
            super(itemView);
            this .context = context;
            dateText = itemView.findViewById(ViewIds.dateText);
            totalEarningsText = itemView.findViewById(ViewIds.totalEarningsText);
            hoursOnlineText = itemView.findViewById(ViewIds.hoursOnlineText);
            hourlyEarningText = itemView.findViewById(ViewIds.hourlyEarningText);
            goodStopsPercentText = itemView.findViewById(ViewIds.goodStopsPercentText);
            goodStopsEarningText = itemView.findViewById(ViewIds.goodStopsEarningText);
            missedJobsText = itemView.findViewById(ViewIds.missedJobsText);
            missedJobsEarningText = itemView.findViewById(ViewIds.missedJobsEarningText);

            ratingText = itemView.findViewById(ViewIds.ratingText);
            ratingEarningText = itemView.findViewById(ViewIds.ratingEarningText);

            cancellationText = itemView.findViewById(ViewIds.cancellationText);
            cancellationEarningText = itemView.findViewById(ViewIds.cancellationEarningText);

            onTimeEarningText = itemView.findViewById(ViewIds.onTimeEarningText);

            kmText = itemView.findViewById(ViewIds.kmText);
            kmEarningText = itemView.findViewById(ViewIds.kmEarningText);

            disciplinePercentText = itemView.findViewById(ViewIds.disciplinePercentText);
            disciplineEarningText = itemView.findViewById(ViewIds.disciplineEarningText);
        }
    }

    /**
     * Finds its text view through ViewIds.messageText inside the totals loading layout.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public TextView loadingText;
        public Context context;

        public LoadingViewHolder(Context context, View itemView) {
            super(itemView);
            this .context = context;
            loadingText = itemView.findViewById(ViewIds.messageText);
        }
    }
}
