/*
 * Flattens sections into adapter positions. getItemCount sums rowsOf over all sections. locate
 * walks the sections, subtracting their row counts, to turn a position into a section and an index
 * within it. getItemViewType and onBindViewHolder both derive their choice from that index. Each
 * lookup starts again at section 0, so its cost grows with the section count, and it calls the
 * abstract count methods every time.
 */
package com.syrerix;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over sections: each section is a header row (H), its items (VH) and, when
 * hasFooterInSection says so, a footer row (F). Positions are worked out afresh from the section
 * counts on every call, so notifyDataSetChanged is enough after the counts change.
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION_HEADER = -1;
    private static final int TYPE_SECTION_FOOTER = -2;
    private static final int TYPE_ITEM = -3;

    public SectionedRecyclerViewAdapter() {
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += rowsOf(section);
        }
        return count;
    }

    private int rowsOf(int section) {
        // Every section has a header row even with zero items, so an empty section without a
        // footer still takes one row.
        return 1 + getItemCountForSection(section) + (hasFooterInSection(section) ? 1 : 0);
    }

    /**
     * {section, index in section (-1 for the header, the item count for the footer)}.
     */
    private int[] locate(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = rowsOf(section);
            if (position < rows) {
                // Example: sections of 2 items with a footer and 3 without. Position 5 passes
                // section 0 (4 rows, leaving 1) and lands in section 1 at index 0, its first item.
                return new int[]{section, position - 1};
            }
            position -= rows;
        }
        // The message shows the position left after all the subtractions, not the one passed in.
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) return TYPE_SECTION_HEADER;
        // An index equal to the item count can only be the footer, because rowsOf adds that row
        // only when hasFooterInSection is true.
        if (at[1] >= getItemCountForSection(at[0])) return TYPE_SECTION_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) return onCreateSectionHeaderViewHolder(parent, viewType);
        if (viewType == TYPE_SECTION_FOOTER) return onCreateSectionFooterViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        // The type is recomputed from the position, which walks the sections a second time. at[1]
        // is used as the item index only in the default branch.
        switch (getItemViewType(position)) {
            case TYPE_SECTION_HEADER:
                onBindSectionHeaderViewHolder((H) holder, at[0]);
                break;
            case TYPE_SECTION_FOOTER:
                onBindSectionFooterViewHolder((F) holder, at[0]);
                break;
            default:
                onBindItemViewHolder((VH) holder, at[0], at[1]);
                break;
        }
    }
}
