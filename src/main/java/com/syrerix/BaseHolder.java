/*
 * A RecyclerView holder that inflates its row layout into the parent without attaching it and
 * caches child-view lookups by id.
 */
package com.syrerix;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> cacheView = new SparseArray<>();

    public BaseHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public BaseHolder(View itemView) {

        super(itemView);
    }

    /**
     * Looks an id up once with findViewById and keeps the result in cacheView; the cast is
     * unchecked, so the caller's type must match the real view.
     */
    protected <T extends View> T getView(@IdRes int id) {
        View v = cacheView.get(id);
        if (v == null) {

            v = itemView.findViewById(id);

            cacheView.append(id, v);
        }
        return (T) v;
    }

    protected Context getContext() {
        return itemView.getContext();
    }

}
