/*
 * Fills AdapterCommon's rows from SingleItem beans, taking each row's icon id and two title
 * strings directly from the bean at that position. The selected item is the bean at the index
 * returned by getSelectId; -1 means nothing is selected and gives null.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.view.ViewGroup;

public class AdapterSingle extends AdapterCommon<SingleItem> {
    public AdapterSingle(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int res) {
        super(context, onItemClick, onItemLongClick, res);
    }

    @Override
    protected int getIconResId(int position) {
        return getItem(position).iconId;
    }

    @Override
    public AdapterCommon<SingleItem>.CommonHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateRealViewHolder(parent, viewType);
    }

    @Override
    public SingleItem getSelectItem() {
        if (getSelectId() == -1) {
            return null;
        }
        return getItem(getSelectId());
    }

    @Override
    protected String getMainTitle(int position) {
        return getItem(position).mainTitle;
    }

    @Override
    protected String getSecondTitle(int position) {
        return getItem(position).secondTitle;
    }
}
