/*
 * Serves string suggestions through a Filter that keeps entries containing the typed text,
 * ignoring case. setItems replaces the full list and resets both the filter source and the visible
 * list. The filter scans filterSource off the UI thread, then publishResults swaps in the matches.
 * getCount and getItem read only filteredItems, not ArrayAdapter's own list.
 */
package app.driver.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class FilterableStringAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * Full list from the last setItems call. filterSource and filteredItems are rebuilt as copies
     * of it.
     */
    private List<String> allItems;
    private List<String> filterSource;
    /**
     * What getCount and getItem expose. publishResults swaps in a new list here after each filter
     * run.
     */
    private List<String> filteredItems;

    public FilterableStringAdapter(Context context, int resource) {
        super(context, resource);
        allItems = new ArrayList<String>();
        filterSource = new ArrayList<String>(allItems);
        filteredItems = new ArrayList<String>();
    }

    @Override
    public String getItem(int position) {

        // Out-of-range positions return null instead of throwing. With 2 items, position 2 gives 2
        // - 1 < 2, so it returns null.
        if (filteredItems == null || filteredItems.isEmpty() || getCount() - 1 < position) {
            return null;
        } else {
            return filteredItems.get(position);
        }
    }

    public void setItems(List<String> items) {

        // Null or empty input empties the suggestions.
        allItems.clear();
        if (items != null) {
            allItems.addAll(items);
        }
        filterSource = new ArrayList<String>(allItems);
        filteredItems = new ArrayList<String>(allItems);
    }

    @Override
    public int getCount() {

        if (filteredItems == null) {
            return 0;
        } else {
            return filteredItems.size();
        }
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {

                // A null prefix returns empty results with count 0, so publishResults keeps the
                // current list and invalidates.
                if (prefix != null) {
                    // Filled on this worker thread as a new list; publishResults hands it to
                    // getCount and getItem on the UI thread.
                    ArrayList<String> filteredItems = new ArrayList<String>();

                    for (String item : filterSource) {
                        // Matches anywhere in the string, not only at the start. For example,
                        // "ban" matches "Urban Bank".
                        if (item.toLowerCase().contains(prefix.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }

                    FilterResults results = new FilterResults();
                    results.values = filteredItems;
                    results.count = filteredItems.size();

                    return results;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                ArrayList<String> filteredItems = (ArrayList<String>) results.values;
                if (filteredItems != null) {
                    FilterableStringAdapter.this.filteredItems = filteredItems;
                }
                // A non-null prefix with no match publishes an empty list. That empty list was
                // stored above, so getCount drops to 0 before the invalidate.
                if (results.count > 0) {
                    // clear and add rebuild ArrayAdapter's internal list. That list is separate
                    // from filteredItems, which the overridden count and item methods read.
                    clear();

                    for (String item : filteredItems) {
                        add(item);
                        notifyDataSetChanged();
                    }
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        return filter;
    }

}
