/*
 * A LinearLayoutManager that catches IndexOutOfBoundsException during child layout and logs it
 * instead of letting it escape, leaving all other behaviour to the superclass.
 */
package com.garnelor.kumpooldriverapp.util;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose adapter data changes under a pending layout skips that pass instead of crashing
 * with "Inconsistency detected"; the next layout shows the new data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentLLM", "layout skipped", e);
        }
    }
}
