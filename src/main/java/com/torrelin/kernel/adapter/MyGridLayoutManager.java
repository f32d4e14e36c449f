package com.torrelin.kernel.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrelin.kernel.utils.DDLog;

/**
 * The album fragments remove rows from their list before they notify the adapter, so a layout pass
 * in between can see a stale position; that pass is skipped instead of crashing.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            DDLog.e("MyGridLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
