/*
 * Stand-in for android-wheel's WheelView (no registry serves android-wheel), written from this
 * project's caller (NumberWheel): a vertical column of visibleItems slots with the current item in
 * the middle. Dragging up or down by one slot's height moves the current item by one; a cyclic
 * wheel wraps around its ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Lays out one child view per visible slot and rebuilds them on each change; android-wheel's
 * WheelView is a plain View that draws its items itself.
 */
public class WheelView extends LinearLayout {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean cyclic = false;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** A cyclic wheel wraps an index outside the items; otherwise such an index is ignored. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count > 0 && cyclic) {
            index = ((index % count) + count) % count;
        }
        if (index >= 0 && index < count && index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        rebuild();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves one item per slot height dragged, with no fling or animation; android-wheel
        // scrolls smoothly and flings with its own scroller.
        int slot = Math.max(1, getHeight() / Math.max(1, visibleItems));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int steps = (int) ((lastY - event.getY()) / slot);
            if (steps != 0) {
                lastY -= steps * slot;
                setCurrentItem(currentItem + steps);
            }
        }
        return true;
    }

    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        for (int i = currentItem - visibleItems / 2; i < currentItem - visibleItems / 2 + visibleItems; i++) {
            int index = cyclic ? ((i % count) + count) % count : i;
            View item = index >= 0 && index < count ? adapter.getItem(index, null, this) : adapter.getEmptyItem(null, this);
            addView(item != null ? item : new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
