/*
 * Adds to BaseAdapter the click and long-click listeners for its holders, plus one tracked clicked
 * position and one long-clicked position, each NO_POSITION when unset.
 */
package com.syrerix;

import android.content.Context;

public abstract class BaseAdapter2<T, VH extends BaseHolder2> extends BaseAdapter<T, VH> {

    public static final int NO_POSITION = -1;

    protected BaseHolder2.OnItemClick onItemClick;
    protected BaseHolder2.OnItemLongClick onItemLongClick;
    protected int onLongClickItem = NO_POSITION;
    protected int onClickItem = NO_POSITION;

    public BaseAdapter2(Context context, BaseHolder2.OnItemClick onItemClick,
                        BaseHolder2.OnItemLongClick onItemLongClick) {

        super(context);

        this.onItemClick = onItemClick;

        this.onItemLongClick = onItemLongClick;
    }

    public boolean isLongClick() {
        return onLongClickItem != NO_POSITION;
    }

    /**
     * Clears the long-click mark and rebinds the row that held it.
     */
    public void resumeLongClick() {
        int lastPosition = onLongClickItem;

        onLongClickItem = NO_POSITION;

        notifyItemChanged(lastPosition);
    }

    public void resumeClickItem() {
        int oldClickItem = onClickItem;

        onClickItem = NO_POSITION;

        notifyItemChanged(oldClickItem);
    }

    public int getOnClickItem() {
        return onClickItem;
    }

    /**
     * Both the old and the new row are refreshed, so each can redraw for its new clicked state.
     */
    public void setOnClickItem(int position) {
        int oldClickItem = onClickItem;

        onClickItem = position;

        notifyItemChanged(oldClickItem);

        notifyItemChanged(onClickItem);
    }


}
