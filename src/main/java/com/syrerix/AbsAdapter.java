/*
 * Lets a RecyclerView adapter show a header View and a footer View without subclasses building
 * holders for them. onCreateViewHolder picks the holder by the reserved view types.
 * onBindViewHolder skips ExtraHolder rows and passes the adapter position unchanged to
 * onBindRealViewHolder. The count methods tell subclasses how many extra rows to add to
 * getItemCount and how far to shift positions, since no offset is applied here.
 */
package com.syrerix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter with an optional header row first and footer row last. Subclasses report
 * the header as view type Integer.MAX_VALUE and the footer as Integer.MIN_VALUE (BaseAdapter does)
 * and make and bind every other row through onCreateRealViewHolder / onBindRealViewHolder.
 */
public abstract class AbsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected View headerView;
    protected View footerView;

    public AbsAdapter(Context context) {
        this.context = context;
    }

    public abstract VH onCreateRealViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRealViewHolder(VH holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MAX_VALUE) {
            // The header View itself goes into the holder, so only one holder ever wraps it.
            return new ExtraHolder(headerView);
        }
        if (viewType == Integer.MIN_VALUE) {
            return new ExtraHolder(footerView);
        }
        return onCreateRealViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExtraHolder) {
            return;
        }
        // position is the raw adapter position, header row included. Indexing the data therefore
        // has to subtract getHeaderExtraViewCount().
        onBindRealViewHolder((VH) holder, position);
    }

    public void addHeaderView(View view) {
        // Replaces any earlier header, and passing null removes it. notifyDataSetChanged rebinds
        // everything because every row position may shift by one.
        headerView = view;
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    public boolean hasHeaderView() {
        return headerView != null;
    }

    public boolean hasFooterView() {
        return footerView != null;
    }

    public int getHeaderExtraViewCount() {
        return hasHeaderView() ? 1 : 0;
    }

    public int getFooterExtraViewCount() {
        return hasFooterView() ? 1 : 0;
    }

    public int getExtraViewCount() {
        return getHeaderExtraViewCount() + getFooterExtraViewCount();
    }

    private static class ExtraHolder extends RecyclerView.ViewHolder {
        ExtraHolder(View itemView) {
            super(itemView);
        }
    }
}
