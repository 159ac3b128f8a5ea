/*
 * Keeps a list in step with a separate empty-state view: when the adapter has no items the empty
 * view is shown and the list is set GONE, and otherwise the reverse. An observer registered on the
 * current adapter reruns this check after inserts, removes and full changes. Every constructor
 * turns off over-scroll and item animations.
 */
package com.syrerix;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class XRecycleView extends RecyclerView {

    /**
     * Null leaves visibility untouched.
     */
    private View viewEmpty;


    public XRecycleView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setItemAnimator(null);
        setAnimation(null);
    }

    public XRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setItemAnimator(null);
        setAnimation(null);
    }

    public XRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setItemAnimator(null);
        setAnimation(null);
    }

    public void setEmptyView(View view) {
        viewEmpty = view;
        checkIfEmpty();
    }

    /**
     * A single shared instance lets setAdapter unregister exactly what it registered earlier.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            Log.i("XRecycleView", "onChanged");
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Log.i("XRecycleView", "onItemRangeInserted");
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            Log.i("XRecycleView", "onItemRangeRemoved");
            checkIfEmpty();
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregistering from the old adapter keeps it from toggling visibility after it is
        // replaced.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(observer);

        super.setAdapter(adapter);

        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);

        // A new adapter with 0 items shows viewEmpty and hides this view at once.
        checkIfEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only on ACTION_DOWN, the start of each gesture, is resumeLongClick called on a
        // BaseAdapter2.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (getAdapter() instanceof BaseAdapter2) {
                ((BaseAdapter2) getAdapter()).resumeLongClick();
            }
        }
        return super.onTouchEvent(e);
    }

    private void checkIfEmpty() {
        // Both an empty view and an adapter are required, so setEmptyView and setAdapter may be
        // called in either order.
        if (viewEmpty != null && getAdapter() != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            viewEmpty.setVisibility(isEmpty ? VISIBLE : GONE);
            setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }
}
