/*
 * Shows a list of strings, each also handed to ImageLoader as its icon source, with an optional
 * footer row that takes position 0. Outside selection mode a row tap reports that string to the
 * Listener. In selection mode a row tap flips its checkbox instead, and the checkbox listener adds
 * or removes the string in selectedItems. Turning selection mode off empties that list and rebinds
 * every row.
 */
package app.driver.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import java.util.ArrayList;

public class CheckableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A row tap outside selection mode calls onItemClick with that row's string. A tap on the
     * footer row calls onFooterClick.
     */
    public interface Listener {
        void onItemClick(String uid);

        void onFooterClick();
    }

    public static class CheckableViewHolder extends RecyclerView.ViewHolder {

        ViewGroup container;
        ImageView icon;
        CheckBox checkBox;
        public Context context;

        CheckableViewHolder(Context context, View itemView) {
            super(itemView);

            container = itemView.findViewById(ViewIds.itemContainer);
            icon = itemView.findViewById(ViewIds.itemIcon);
            this.context = context;
            checkBox = itemView.findViewById(ViewIds.itemCheckBox);
        }
    }

    public  static class FooterViewHolder extends RecyclerView.ViewHolder {

        ViewGroup container;
        public Context context;

        FooterViewHolder(Context context, View itemView) {
            super(itemView);

            container = itemView.findViewById(ViewIds.itemContainer);

            this.context = context;
        }
    }

    /**
     * Kept as passed in, not copied. A null list gives no item rows, because getItemCount checks
     * for it.
     */
    private ArrayList<String> items;
    private Listener listener;
    /**
     * Ticked strings in the order they were ticked, with no duplicates. getSelectedItems hands out
     * this same list.
     */
    private ArrayList<String> selectedItems = new ArrayList<>();
    private boolean selectionMode = false;
    /**
     * Starts true, so position 0 is the footer until setShowFooter(false) is called.
     */
    private boolean showFooter = true;

    public CheckableListAdapter(ArrayList<String> items, Listener listener) {

        this.items = items;
        this.listener = listener;
    }

    private boolean isSelectionMode()
    {

        return selectionMode;
    }

    /**
     * Outside selection mode this does nothing. A repeated tick is not added twice, and an untick
     * removes the string.
     */
    private void updateSelection(String uid, boolean isSelected)
    {

        if(isSelectionMode())
        {
            if(isSelected)
            {
                if(!selectedItems.contains(uid))
                {
                    selectedItems.add(uid);
                }
            }
            else
            {
                selectedItems.remove(uid);
            }
        }
    }

    public ArrayList<String> getSelectedItems()
    {

        return selectedItems;
    }

    public void setShowFooter(boolean showFooter)
    {

        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged rebinds every row, so checkbox visibility and tick state follow the new
     * mode. After leaving the mode every box binds unticked, because the list was cleared.
     */
    public void setSelectionMode(boolean selectionMode)
    {

        this.selectionMode = selectionMode;

        if(!selectionMode)
        {
            selectedItems.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Worked example: three items with the footer shown give 4 rows. A null list with the
        // footer gives 1.
        int count = showFooter ? 1 : 0;

        if (items != null) {
            count += items.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position)
    {
        // These two type numbers must match the ones onCreateViewHolder checks.
        if (position == 0 && showFooter) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        if (holder instanceof CheckableViewHolder)
        {

            // With the footer shown, position 1 maps to items[0]. Without it, position 0 does.
            int offset = showFooter ? 1: 0;
            String item = items.get(position - offset);
            CheckableViewHolder itemHolder = (CheckableViewHolder)holder;
            ImageLoader.load(itemHolder.icon, item);

            itemHolder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if(isSelectionMode())
                    {
                        // The tap only flips the checkbox. The OnCheckedChangeListener set further
                        // down is what records the change in selectedItems.
                        itemHolder.checkBox.setChecked(!itemHolder.checkBox.isChecked());
                    }
                    else
                    {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                }
            });

            // The old row's listener goes first, so restoring the tick does not change its uid.
            itemHolder.checkBox.setOnCheckedChangeListener(null);
            itemHolder.checkBox.setChecked(selectedItems.contains(item));
            // INVISIBLE rather than GONE keeps the checkbox's space, so row content does not shift
            // when the mode changes.
            itemHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.INVISIBLE);
            itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    updateSelection(item, isChecked);
                }
            });
        }
        else
        {
            // Only types 1 and 2 are created, so a holder that is not a CheckableViewHolder is the
            // footer.
            final FooterViewHolder footerHolder = (FooterViewHolder)holder;

            if(showFooter)
            {
                footerHolder.container.setEnabled(true);
                footerHolder.container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onFooterClick();
                        }

                    }
                });
            }
            else
            {
                footerHolder.container.setEnabled(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Any other view type returns null.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.checkableItem, parent, false);
            return new CheckableViewHolder(parent.getContext(), itemView);
        } else if (viewType == 2) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.checkableFooter, parent, false);
            return new FooterViewHolder(parent.getContext(), footerView);
        }

        return null;
    }

}
