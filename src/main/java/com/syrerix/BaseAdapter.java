/*
 * Keeps a list of items for a RecyclerView adapter and maps adapter positions to list indexes
 * around an optional header and footer handled by AbsAdapter. Header and footer rows get fixed
 * view types and null items, while data rows take their type from the subclass's getRealViewType.
 * The add, update and remove methods change dataList and then send the narrowest notification they
 * can: a single-item insert, change or removal, or a full refresh when several items change.
 */
package com.syrerix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VH extends BaseHolder> extends AbsAdapter<VH> {
    /**
     * Holds a copy of the constructor's list; setDataList later swaps in the caller's own list
     * instead.
     */
    protected List<T> dataList = new ArrayList<>();

    public BaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseAdapter(Context context, List<T> list) {
        super(context);
        dataList.addAll(list);
    }

    @Override
    public int getItemCount() {
        return dataList.size() + getExtraViewCount();
    }

    /**
     * Integer.MAX_VALUE and Integer.MIN_VALUE mark the header and footer, so getRealViewType must
     * return neither for data rows or those rows would share the header or footer type.
     */
    @Override
    public final int getItemViewType(int position) {

        if (headerView != null && position == 0) { //有设置header
            return Integer.MAX_VALUE;
        }

        // The footer sits just after the last data row: if getHeaderExtraViewCount returns 1 and
        // there are 3 items, the footer is position 4.
        if (footerView != null && position == dataList.size() + getHeaderExtraViewCount()) { //有设置footer
            return Integer.MIN_VALUE;
        }

        return getRealViewType(position);
    }

    public abstract int getRealViewType(int position);

    /**
     * Returns null for the header row and for any position at or past the end of the data, such as
     * the footer; otherwise shifts by one when a header is shown, so position 1 with a header
     * gives dataList index 0.
     */
    public T getItem(int position) {
        if (headerView != null && position == 0) {
            return null;
        }

        if (position >= dataList.size() + getHeaderExtraViewCount()) {
            return null;
        }

        position = hasHeaderView() ? position - 1 : position;

        return dataList.get(position);
    }

    public T getItem(VH holder) {

        return getItem(holder.getAdapterPosition());
    }

    public void clear() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the data first; a null or empty list leaves it empty, returns false and sends no
     * notification.
     */
    public boolean reload(List<T> list) {
        if (dataList == null) {
            dataList = new ArrayList<T>();
        }
        dataList.clear();

        boolean success = false;
        if (list != null && !list.isEmpty()) {
            success = dataList.addAll(list);

            if (success) {
                notifyDataSetChanged();
            }
        }

        return success;
    }


    public boolean append2Bottom(T t) {
        if (t == null) {
            return false;
        }

        List<T> tmp = new ArrayList<>();
        tmp.add(t);
        return append2Bottom(tmp);
    }

    public boolean append2Bottom(List<T> list) {
        boolean success = false;
        if (list != null && !list.isEmpty()) {

            if (dataList == null) {
                dataList = new ArrayList<T>();
            }
            int oldSize = dataList.size();
            success = dataList.addAll(list);

            if (success) {
                // For a single item the inserted row is the new last data row: with 4 items after
                // the add, that is adapter position 4 with a header and 3 without.
                if (list.size() == 1) {
                    notifyItemInserted(hasHeaderView() ? dataList.size() : (dataList.size() - 1));
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        return success;
    }

    public boolean append2Top(List<T> list) {
        boolean success = false;
        if (list != null && !list.isEmpty()) {
            if (dataList == null) {
                dataList = new ArrayList<T>();
            }

            success = dataList.addAll(0, list);
            if (success) {
                if (list.size() == 1) {
                    // A single item goes to data index 0, which is adapter position 1 when a
                    // header precedes it.
                    notifyItemInserted(hasHeaderView() ? 1 : 0);
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        return success;
    }


    public boolean append2Top(T t) {
        if (t == null) {
            return false;
        }

        List<T> tmp = new ArrayList<>();
        tmp.add(t);
        return append2Top(tmp);
    }

    /**
     * indexOf matches by equals, so t replaces the first equal element, and the change notice uses
     * the adapter position, one past the data index when a header is shown. A null element at that
     * spot is still replaced, but the method returns false without notifying.
     */
    public boolean updateItem(T t) {
        int pos = dataList.indexOf(t);
        if (pos < 0) {
            return false;
        }

        T old = dataList.set(pos, t);
        if (old == null) {
            return false;
        }
        if (hasHeaderView()) {
            pos += 1;
        }

        notifyItemChanged(pos);

        return true;
    }

    /**
     * pos is an adapter position: the data index is one less when a header is shown, while the
     * removal notice uses pos unchanged. Returns false without notifying if the removed element
     * was null.
     */
    public boolean removeItem(int pos) {

        T old = dataList.remove(hasHeaderView() ? (pos - 1) : pos);
        if (old == null) {
            return false;
        }

        notifyItemRemoved(pos);

        return true;
    }

    public boolean removeItem(T t) {
        int pos = dataList.indexOf(t);
        // removeItem(int) takes an adapter position, so account for the header
        return pos >= 0 && removeItem(hasHeaderView() ? pos + 1 : pos);
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Replaces the list reference without copying it and without notifying, so the caller must
     * refresh the view.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * Ids are the positions themselves, so they move when rows are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
