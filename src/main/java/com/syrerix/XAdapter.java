/*
 * A ListView-style adapter over the list datas: getCount and getItem read it, getView hands each
 * row to the subclass's getRealView, and the mutating methods change the list and then call
 * notifyDataSetChanged. Besides the data, it carries an edit-mode flag that subclasses can read
 * when drawing rows and an optional listener for clicks on views inside a row.
 */
package com.syrerix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class XAdapter<T> extends android.widget.BaseAdapter {
    protected List<T> datas = null;

    protected boolean isEdit;
    private LayoutInflater mInflater;
    protected InnerListener innerListener;

    public XAdapter() {
        datas = new ArrayList<T>();
        isEdit = false;
    }

    /**
     * Keeps the caller's list itself, not a copy, and accepts null, which getCount reports as zero
     * rows.
     */
    public XAdapter(List<T> datas) {
        this.datas = datas;
    }

    /**
     * The inflater is fetched once from the first context given and reused for later calls,
     * whatever context they pass.
     */
    protected LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;
    }

    @Override
    public int getCount() {
        if (datas == null) {
            return 0;
        }
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        // Positions outside 0 to getCount() - 1 give null instead of an exception.
        if (0 <= position && position <= getCount() - 1) {
            return datas.get(position);
        }
        return null;
    }

    /**
     * Every row gets id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }


    protected abstract View getRealView(int position, View convertView, ViewGroup parent);


    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * 重新全部刷新
     */
    public void reLoad(List<T> list) {
        // A null list is ignored and leaves the data as it was, while an empty list clears it.
        if (list == null) {
            return;
        }
        if (datas == null) {
            datas = new ArrayList<T>();
        }
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }


    /**
     * True for negative positions and for any at or past the count: with 3 items, only 0 to 2 are
     * in range.
     */
    private boolean indexOutOfBounds(int position) {
        return (position < 0 || position > getCount() - 1);
    }

    public void remove(int index) {
        datas.remove(index);
        notifyDataSetChanged();
    }

    /**
     * A null item or an out-of-range index is ignored without any notification.
     */
    public void replace(final T t, final int index) {
        if (t == null) {
            return;
        }

        if (indexOutOfBounds(index)) {
            return;
        }

        datas.set(index, t);
        notifyDataSetChanged();
    }

    public void append2Top(List<T> list) {
        if (list == null) {
            return;
        }

        if (list.isEmpty()) {
            return;
        }

        if (datas == null) {
            datas = new ArrayList<T>();
        }

        // The whole list goes in front of the existing items, keeping its own order.
        datas.addAll(0, list);
        notifyDataSetChanged();
    }

    public void append2Top(T t) {
        if (t == null) {
            return;
        }

        List<T> tmp = new ArrayList<T>();
        tmp.add(t);

        append2Top(tmp);
    }

    public void append2Bottom(T t) {
        if (t == null) {
            return;
        }

        List<T> tmp = new ArrayList<T>();
        tmp.add(t);
        append2Bottom(tmp);
    }

    public void append2Bottom(List<T> list) {
        if (list == null) {
            return;
        }

        if (list.isEmpty()) {
            return;
        }

        if (datas == null) {
            datas = new ArrayList<T>();
        }

        datas.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * index may equal the current size, which appends; anything outside 0 to size is ignored.
     * changeSort runs after the insert and before the refresh, so a subclass can reorder the list
     * before the rows redraw.
     */
    public void add(int index, T t) {
        if (datas == null) {
            datas = new ArrayList<T>();
        }

        if (index < 0 || index > datas.size()) {
            return;
        }

        datas.add(index, t);
        changeSort();
        notifyDataSetChanged();
    }

    /**
     * 改变排序
     */
    protected void changeSort() {

    }

    /**
     * Sets the edit flag and refreshes every row so each can redraw for the new mode.
     */
    public void changeEidt(boolean b) {
        isEdit = b;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setInnerListener(InnerListener innerListener) {
        this.innerListener = innerListener;
    }

    /**
     * Lets a row report a click on one of its inner views together with the row position; this
     * class only stores the listener.
     */
    public interface InnerListener {
        void innerOnClick(View v, int position);
    }

}
