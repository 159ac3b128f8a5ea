/*
 * Shows MeshIllustrate entries as single text rows filled from each item's name id, and passes row
 * taps with the row position to the click callback. Long presses are left unconsumed.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshIllustrate;
import com.syrerix.BaseAdapter;

public class AdapterIllustrate extends BaseAdapter<MeshIllustrate, AdapterIllustrate.VHIllustrate> {

    private MeshBaseHolder.OnItemClick onItemClick;

    public AdapterIllustrate(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        super(context);

        this.onItemClick = onItemClick;
    }

    @Override
    public VHIllustrate onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHIllustrate(parent, R.layout.adapter_illustrate, onItemClick);
    }

    @Override
    public void onBindRealViewHolder(VHIllustrate holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHIllustrate extends MeshBaseHolder {

        TextView tvName = (TextView) getView(R.id.adapter_illustrate_name);

        VHIllustrate(ViewGroup parent, @LayoutRes int resId, @Nullable MeshBaseHolder.OnItemClick listener) {
            // Only a click listener is handed to the base holder; no long-click listener is given.
            super(parent, resId, listener);
        }

        @Override
        protected void onRefresh(int position) {
            MeshIllustrate item = getItem(position);

            tvName.setText(item.getNameId());
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The position is read at click time, so it matches the row's current place in the
            // adapter.
            int position = getAdapterPosition();

            switch(id) {
                default:
                    // The callback is optional; a tap with no listener does nothing.
                    if (onClickListener != null) {
                        onClickListener.onItemClick(v, position);
                    }
                    break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
