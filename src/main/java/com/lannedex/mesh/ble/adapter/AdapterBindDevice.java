/*
 * Lists devices as rows with an icon, a name and a switch, built on BaseAdapter2, which holds the
 * listeners and the long-press position onLongClickItem. A long press marks a row through that
 * field. While isLongClick() is true the holder shows the delete button and hides the switch, and
 * a second long press clears the mark through resumeLongClick. Clicks first call resumeLongClick
 * and then go to the base holder's onClick.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.BaseDevice;
import com.syrerix.BaseAdapter2;
import com.syrerix.BaseHolder2;

public class AdapterBindDevice extends BaseAdapter2<BaseDevice, AdapterBindDevice.VhHolder> {

    public AdapterBindDevice(Context context, BaseHolder2.OnItemClick onItemClick, BaseHolder2.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    @Override
    public VhHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VhHolder(parent, onItemClick, onItemLongClick);
    }

    @Override
    public void onBindRealViewHolder(VhHolder holder, int position) {
        holder.onRefresh(position);
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    final class VhHolder extends BaseRoundCornerHolder2 {
        ImageView ivwIcon, ibtSwitch;
        TextView deviceTitle;
        ImageButton ibtDelete ;

        VhHolder(ViewGroup parent, @Nullable BaseHolder2.OnItemClick click, @Nullable BaseHolder2.OnItemLongClick longClick) {
            // The delete button starts hidden; onRefresh then sets it from isLongClick() on every
            // bind.
            super(parent, R.layout.adapter_gateway_bind_device, click, longClick);
            ivwIcon = getView(R.id.adapter_gateway_bind_device_icon);
            deviceTitle = getView(R.id.adapter_gateway_bind_device_name);
            ibtSwitch = getView(R.id.adapter_gateway_bind_device_ibt_switch);
            ibtSwitch.setOnClickListener(this);
            ibtDelete = getView(R.id.adapter_gateway_bind_device_ibt_delete);
            ibtDelete.setOnClickListener(this);
            ibtDelete.setVisibility(View.GONE);
        }

        @Override
        protected int getTotal() {
            return getItemCount();
        }

        @Override
        public void onClick(View view) {
            // resumeLongClick runs before the base click handling, so a click made while in
            // long-press mode first calls it.
            resumeLongClick();
            getItem(getAdapterPosition());
            view.getId();
            super.onClick(view);
        }

        @Override
        protected void onRefresh(int position) {
            super.onRefresh(position);
            BaseDevice mesh = getItem(position);
            ivwIcon.setBackgroundResource(mesh.getIcon());
            deviceTitle.setText(mesh.getName(context));
            // INVISIBLE rather than GONE keeps the switch's and the delete button's space, so the
            // row layout does not shift when they swap.
            ibtSwitch.setVisibility(isLongClick() ? View.INVISIBLE : View.VISIBLE);
            ibtDelete.setVisibility(isLongClick() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public boolean onLongClick(View v) {
            if (isLongClick()) {
                // The marked position is read from the adapter before resumeLongClick runs, so the
                // refresh targets the row that was marked before the call.
                int onLongClickItem = AdapterBindDevice.this.onLongClickItem;
                resumeLongClick();
                notifyItemChanged(onLongClickItem);
                return true;
            }
            // The first long press stores this row's position in the adapter field, refreshes it
            // and returns the base holder's result.
            onLongClickItem = getAdapterPosition();
            notifyItemChanged(onLongClickItem);
            return super.onLongClick(v);
        }

        @Override
        protected boolean hasHeader() {
            return false;
        }

        @Override
        protected boolean hasFooter() {
            return false;
        }
    }


}
