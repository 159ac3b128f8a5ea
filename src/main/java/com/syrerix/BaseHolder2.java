/*
 * A holder that registers itself as the click and long-click listener of its row and forwards each
 * event, with the holder's adapter position, to the optional OnItemClick and OnItemLongClick
 * callbacks given at construction. A touch listener lets subclasses react to the press through
 * touchHolder, and subclasses must supply onRefresh.
 */
package com.syrerix;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHolder2 extends com.syrerix.BaseHolder implements View.OnClickListener,
        View.OnLongClickListener {

    public static final int INVALID_ID = -1;

    protected OnItemClick onClickListener;

    protected OnItemLongClick onLongClickListener;

    public BaseHolder2(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
        this(parent, layoutId, null, null);
    }

    public BaseHolder2(@NonNull ViewGroup parent, @LayoutRes int layoutId,
                       @Nullable OnItemClick listener) {
        this(parent, layoutId, listener, null);
    }

    public BaseHolder2(@NonNull ViewGroup parent, @LayoutRes int layoutId,
                       @Nullable OnItemLongClick listener) {
        this(parent, layoutId, null, listener);
    }

    public BaseHolder2(@NonNull ViewGroup parent, @LayoutRes int layoutId,
                       @Nullable OnItemClick listener, @Nullable OnItemLongClick longClickListener) {
        super(parent, layoutId);
        itemView.setOnClickListener(this);
        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(this);

        // Only ACTION_DOWN goes to touchHolder; if it returns true the down event is consumed, and
        // the view's own touch handling, which produces click and long-click, does not see it.
        itemView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    return touchHolder();
                }

                return false;
            }
        });

        onClickListener = listener;

        onLongClickListener = longClickListener;
    }

    @Override
    public void onClick(View view) {
        if (onClickListener != null) {
            // getAdapterPosition can be -1 while the row has no adapter position, and that value
            // is passed on as is.
            int position = getAdapterPosition();

            onClickListener.onItemClick(view, position);
        }
    }

    @Override
    public boolean onLongClick(View view) {

        // With no listener this returns false, so the long press is not consumed.
        return onLongClickListener != null && onLongClickListener
                .onItemLongClick(view, getAdapterPosition());
    }

    public boolean touchHolder() {
        return false;
    }

    protected abstract void onRefresh(int position);

    public interface OnItemClick {
        void onItemClick(@NonNull View view, int position);
    }

    public interface OnItemLongClick {
        boolean onItemLongClick(@NonNull View view, int position);
    }
}
