/*
 * Base row holder that routes taps and long presses on the whole row to optional listener
 * callbacks, passing the row's adapter position. All constructors funnel into the four-argument
 * one, which registers this holder as the item view's click and long-click listener and stores
 * whichever callbacks were given. Subclasses bind their data in onRefresh.
 */
package com.lannedex.mesh.ble.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.syrerix.BaseHolder;

/**
 * 和mesh相关的BH里面的onClick等都已经被重写
 */

public abstract class MeshBaseHolder extends BaseHolder implements View.OnClickListener, View.OnLongClickListener {

    protected OnItemClick onClickListener;
    protected OnItemLongClick onLongClickListener;

    /**
     * Subclasses fill the row's views here; AdapterCommand calls it from onBindRealViewHolder with
     * the bind position.
     */
    protected abstract void onRefresh(int position);

    public static final int INVALID_ID = -1;

    public MeshBaseHolder(@NonNull ViewGroup parent, @LayoutRes int layoutRes) {
        this(parent, layoutRes, null, null);
    }

    public MeshBaseHolder(@NonNull ViewGroup parent,
                          @LayoutRes int layoutRes,
                          @Nullable OnItemClick onClickListener) {
        this(parent, layoutRes, onClickListener, null);
    }

    public MeshBaseHolder(@NonNull ViewGroup parent,
                          @LayoutRes int layoutRes,
                          @Nullable OnItemLongClick onLongClickListener) {
        this(parent, layoutRes, null, onLongClickListener);
    }

    public MeshBaseHolder(@NonNull ViewGroup parent,
                          @LayoutRes int layoutRes,
                          @Nullable OnItemClick onClickListener,
                          @Nullable OnItemLongClick onLongClickListener) {
        super(parent, layoutRes);
        // Registered even when both callbacks are null, so the row always reacts to input; onClick
        // and onLongClick then simply do nothing.
        itemView.setOnClickListener(this);
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(this);
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when no long-click callback is set, which leaves the long press
        // unconsumed; otherwise the callback's own result decides whether it is consumed.
        return onLongClickListener != null && onLongClickListener.onItemLongClick(v, getAdapterPosition());
    }

    public interface OnItemClick {
        void onItemClick(@NonNull View view, int position);
    }

    public interface OnItemLongClick {
        boolean onItemLongClick(@NonNull View view, int position);
    }
}
