/*
 * Keeps the empty view's visibility in step with the adapter's item count, checked on setAdapter,
 * on setEmptyView and on the adapter's onChanged.
 */
package com.torrelin.kernel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView that shows its empty view while the adapter has no items. */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        // Only onChanged is overridden, so only notifyDataSetChanged refreshes the empty view;
        // item-range notifications leave it as it was.
        @Override
        public void onChanged() {
            checkEmpty();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        adapter.registerAdapterDataObserver(observer);
        checkEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        if (emptyView != null) {
            // getAdapter() must already be set here, so set the adapter before the empty view.
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
