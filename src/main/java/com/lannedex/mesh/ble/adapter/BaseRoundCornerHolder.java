/*
 * Chooses a row's background from its place in the list: lone row, top, middle or bottom.
 * Subclasses report the item count through getTotal and say whether a header or footer row is in
 * the list. onRefresh then shifts the position and reduces the count to match. By default there is
 * no header or footer, and getTotal returns 0.
 */
package com.lannedex.mesh.ble.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;

public class BaseRoundCornerHolder extends MeshBaseHolder {

    public BaseRoundCornerHolder(@NonNull ViewGroup parent, int layout) {
        super(parent, layout);
    }

    public BaseRoundCornerHolder(@NonNull ViewGroup parent, int layout, @Nullable MeshBaseHolder.OnItemClick onItemClick) {
        super(parent, layout, onItemClick);
    }

    public BaseRoundCornerHolder(@NonNull ViewGroup parent, int layout, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(parent, layout, onItemLongClick);
    }

    public BaseRoundCornerHolder(@NonNull ViewGroup parent, int layout, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(parent, layout, onItemClick, onItemLongClick);
    }

    protected boolean hasHeader() {
        return false;
    }

    protected boolean hasFooter() {
        return false;
    }

    protected int getTotal() {
        return 0;
    }

    @Override
    protected void onRefresh(int position) {
        // With a header, adapter position 1 is the first content row, and the header and footer
        // each take one off the total.
        int pos = hasHeader() ? (position - 1) : position;
        int total = getTotal();
        total = hasHeader() ? (total - 1) : total;
        total = hasFooter() ? (total - 1) : total;
        // For example, with total 3, pos 0 gets up, pos 1 gets mid and pos 2 gets down; with total
        // 1, pos 0 gets list_item_bg. With the default total of 0, pos 0 still gets the up
        // background.
        if (pos == 0) {
            if (total == 1) {
                itemView.setBackgroundResource(R.drawable.list_item_bg);
            } else {
                itemView.setBackgroundResource(R.drawable.up);
            }
        } else if (pos == total - 1) {
            itemView.setBackgroundResource(R.drawable.down);
        } else {
            itemView.setBackgroundResource(R.drawable.mid);
        }
    }
}
