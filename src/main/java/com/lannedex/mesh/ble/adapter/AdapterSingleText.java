/*
 * Shows a list of strings as rounded-corner rows with one selectable row. Tapping a row stores its
 * position in curPosition, reports it to the OnItemClick listener, and rebinds both the old and
 * new rows. Binding marks itemView as selected only where the position equals curPosition.
 * oldPositon remembers the last selected row so its selected state can be cleared, and both fields
 * start at -1, so no row is selected at first.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.syrerix.BaseAdapter;

public class AdapterSingleText extends BaseAdapter<String, AdapterSingleText.DeviceHolder> {
    private MeshBaseHolder.OnItemClick onItemClick;
    private MeshBaseHolder.OnItemLongClick onItemLongClick;

    private int onLongClickItem = -1;
    private int oldPositon = -1;
    private int curPosition = -1;

    public AdapterSingleText(Context context, MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context);

        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        onLongClickItem = -1;
    }

    public AdapterSingleText(Context context, MeshBaseHolder.OnItemClick onItemClick) {
        this(context, onItemClick, null);
    }

    @Override
    public DeviceHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new DeviceHolder(parent, R.layout.adapter_single_text, onItemClick);
    }

    @Override
    public void onBindRealViewHolder(DeviceHolder holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class DeviceHolder extends BaseRoundCornerHolder {
        TextView tvName;

        DeviceHolder(ViewGroup parent, @LayoutRes int res, @Nullable MeshBaseHolder.OnItemClick onItemClick) {
            this(parent, res, onItemClick, null);
        }

        DeviceHolder(ViewGroup parent, @LayoutRes int res, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, res, onItemClick, onItemLongClick);
            tvName = getView(R.id.adapter_single_text_tv_context);
        }

        @Override
        protected int getTotal() {
            return AdapterSingleText.this.getItemCount();
        }

        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            // Set on every bind, so a recycled holder never keeps the selected state of another
            // row.
            itemView.setSelected(position == curPosition);

            String context = getItem(position);
            // A null or empty string skips setText, leaving the text view as it was.
            if (!TextUtils.isEmpty(context)) {
                tvName.setText(context);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
            // The listener is called before the rows are rebound. When oldPositon equals the
            // tapped row, that row is simply rebound twice.
            curPosition = getAdapterPosition();
            if (onClickListener != null)
                onClickListener.onItemClick(v, curPosition);
            notifyItemChanged(oldPositon);
            oldPositon = curPosition;
            notifyItemChanged(curPosition);
        }
    }
}
