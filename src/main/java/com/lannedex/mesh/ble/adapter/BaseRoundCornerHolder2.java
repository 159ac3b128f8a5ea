/*
 * Chooses the background drawable for a list row so that the first, middle, last and sole data
 * rows look different. onRefresh first shifts the position and the count past any header and
 * footer, then compares the row against the remaining count. Subclasses supply the count and the
 * header and footer flags by overriding getTotal, hasHeader and hasFooter.
 */
package com.lannedex.mesh.ble.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;
import com.syrerix.BaseHolder2;

public class BaseRoundCornerHolder2 extends BaseHolder2 {
    public BaseRoundCornerHolder2(@NonNull ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    public BaseRoundCornerHolder2(@NonNull ViewGroup parent, int layoutRes, @Nullable OnItemClick onClickListener) {
        super(parent, layoutRes, onClickListener);
    }

    public BaseRoundCornerHolder2(@NonNull ViewGroup parent, int layoutRes, @Nullable OnItemLongClick onLongClickListener) {
        super(parent, layoutRes, onLongClickListener);
    }

    public BaseRoundCornerHolder2(@NonNull ViewGroup parent, int layoutRes, @Nullable OnItemClick onClickListener, @Nullable OnItemLongClick onLongClickListener) {
        super(parent, layoutRes, onClickListener, onLongClickListener);
    }

    @Override
    protected void onRefresh(int position) {
        // Example: with a header, a footer and a getTotal of 5, adapter position 1 becomes row 0
        // of 3 data rows and gets up, while position 3 becomes row 2, which equals total - 1, and
        // gets down.
        if (hasHeader())
            position--;
        int total = getTotal();
        if (hasHeader())
            total--;
        if (hasFooter())
            total--;

        if (position == 0) {
            if (total == 1) {
                itemView.setBackgroundResource(R.drawable.list_item_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.up);
            }
        } else if (position == total - 1) {
            itemView.setBackgroundResource(R.drawable.down);
        } else {
            itemView.setBackgroundResource(R.drawable.mid);
        }
    }

    /**
     * With this default of 0 and no header or footer, row 0 takes up and every later row takes
     * mid.
     */
    protected int getTotal() {
        return 0;
    }

    protected boolean hasFooter() {
        return false;
    }

    protected boolean hasHeader() {
        return false;
    }
}
