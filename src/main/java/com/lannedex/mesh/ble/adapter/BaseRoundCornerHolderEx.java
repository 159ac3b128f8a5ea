/*
 * Sets each row's background to a single, header, footer or center list drawable according to its
 * place among the data rows, on top of the click handling inherited from MeshBaseHolder.
 * Subclasses report the item count and whether a header or footer is present through getTotal,
 * hasHeader and hasFooter. onRefresh removes those extra rows from both the position and the count
 * before choosing.
 */
package com.lannedex.mesh.ble.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;

public class BaseRoundCornerHolderEx extends MeshBaseHolder {
    public BaseRoundCornerHolderEx(@NonNull ViewGroup parent, int layoutRes) {
        super(parent, layoutRes);
    }

    public BaseRoundCornerHolderEx(@NonNull ViewGroup parent, int layoutRes, @Nullable OnItemClick onClickListener) {
        super(parent, layoutRes, onClickListener);
    }

    public BaseRoundCornerHolderEx(@NonNull ViewGroup parent, int layoutRes, @Nullable OnItemLongClick onLongClickListener) {
        super(parent, layoutRes, onLongClickListener);
    }

    public BaseRoundCornerHolderEx(@NonNull ViewGroup parent, int layoutRes, @Nullable OnItemClick onClickListener, @Nullable OnItemLongClick onLongClickListener) {
        super(parent, layoutRes, onClickListener, onLongClickListener);
    }

    @Override
    protected void onRefresh(int position) {
        if (hasHeader())
            position--;
        int total = getTotal();
        if (hasHeader())
            total--;
        if (hasFooter())
            total--;

        // Row 0 of a one-row list gets list_item_single. For example, a getTotal of 3 with a
        // header leaves total at 2, so position 1 maps to row 0 and gets list_item_header, and
        // position 2 maps to row 1 and gets list_item_footer.
        if (position == 0) {
            if (total == 1) {
                itemView.setBackgroundResource(R.drawable.list_item_single);
            } else {
                itemView.setBackgroundResource(R.drawable.list_item_header);
            }
        } else if (position == total - 1) {
            itemView.setBackgroundResource(R.drawable.list_item_footer);
        } else {
            itemView.setBackgroundResource(R.drawable.list_item_center);
        }
    }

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
