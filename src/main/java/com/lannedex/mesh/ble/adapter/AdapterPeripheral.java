/*
 * Binds MeshDevice entries to rows with a name, an icon, a right arrow, and delete and settings
 * buttons, and keeps a long-press mark in the adapter. A long press marks the tapped row, or
 * redraws the already marked one after resumeLongClick. A finger-down on a row and every tap in
 * onClick call resumeLongClick before anything else. The premium flag is only stored and read
 * through its accessors here.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.syrerix.BaseAdapter2;
import com.syrerix.BaseHolder2;

/**
 * 灯具适配器
 */
public class AdapterPeripheral extends BaseAdapter2<MeshDevice, AdapterPeripheral.VHPeripheral> {

    // 是否是高级用户
    private boolean isHightGrade = false;

    public AdapterPeripheral(Context context, BaseHolder2.OnItemClick listener, BaseHolder2.OnItemLongClick longListener) {
        super(context, listener, longListener);
    }

    @Override
    public int getItemCount() {
        // Only delegates to the base count.
        return super.getItemCount();
    }

    @Override
    public VHPeripheral onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHPeripheral(parent, R.layout.vh_peripheral);
    }

    @Override
    public void onBindRealViewHolder(VHPeripheral holder, int position) {
        holder.onRefresh(position);
    }

    public boolean isHightGrade() {
        return isHightGrade;
    }

    /**
     * Only stores the flag; onRefresh does not read it, so it does not change which buttons show.
     */
    public void setHightGrade(boolean hightGrade) {
        isHightGrade = hightGrade;
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHPeripheral extends BaseHolder2 {

        private android.widget.TextView actvName;
        private android.widget.ImageView ivIcon;
        private android.widget.ImageButton ibtDe;
        private android.widget.ImageView ivwArrow;
        private android.widget.ImageButton ibtSetting;

        VHPeripheral(ViewGroup parent, @LayoutRes int resId) {
            super(parent, resId, onItemClick);

            actvName = (TextView) getView(R.id.vh_peripheral_name);
            ivIcon = (ImageView) getView(R.id.vh_peripheral_icon);
            ibtDe = (ImageButton) getView(R.id.vh_peripheral_ibt_del);
            // Delete and settings clicks come to onClick below; the arrow and icon get no click
            // listener.
            ibtDe.setOnClickListener(this);
            ivwArrow = (ImageView) getView(R.id.vh_peripheral_arrow_right);
            ibtSetting = (ImageButton) getView(R.id.vh_peripheral_ibt_settings);
            ibtSetting.setOnClickListener(this);

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 按下时恢复长按状态
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        resumeLongClick();
                    }

                    // Returns false so the down event still reaches the row's normal click and
                    // long-click handling.
                    return false;
                }
            });
        }

        @Override
        public void onClick(View v) {
            // 先恢复长按状态，再分发单击事件
            resumeLongClick();

            // Delete and settings taps reach this one callback with the tapped view, so the caller
            // tells them apart by view id.
            if (onItemClick != null) onItemClick.onItemClick(v, getAdapterPosition());
        }

        @Override
        protected void onRefresh(int position) {
            MeshDevice device = getItem(position);

            // 灯名为空时使用默认名称
            String name = device.getName();
            // An empty name gets a default chosen by device kind, checked in order: one-key,
            // gateway, other. The name is written back to the device, so later binds reuse it.
            if (TextUtils.isEmpty(name)) {
                if (device.isOneKeyDevice()) {
                    name = context.getResources().getString(R.string.onekey_name);
                } else if (device.isGateway()) {
                    name = context.getResources().getString(R.string.gateway_name);
                } else {
                    name = context.getResources().getString(R.string.peripheral_name);
                }

                device.setName(name);
            }

            // 设置灯名
            actvName.setText(name);

            // 设置icon
            ivIcon.setBackgroundResource(device.getIcon());

            // A marked row swaps the arrow for the delete button; the settings button's visibility
            // is not changed here.
            ivwArrow.setVisibility(isLongClick() ? View.INVISIBLE : View.VISIBLE);
            ibtDe.setVisibility(isLongClick() ? View.VISIBLE : View.INVISIBLE);

            // Full opacity is set on every bind, so a reused row never keeps a faded icon or name.
            ivIcon.setAlpha(1.0f);
            actvName.setAlpha(1.0f);
        }

        @Override
        public boolean onLongClick(View v) {
            // The index is saved before resumeLongClick runs, and that row is then redrawn.
            if (isLongClick()) {
                int old = onLongClickItem;
                resumeLongClick();
                notifyItemChanged(old);
            } else {
                onLongClickItem = getAdapterPosition();
                notifyItemChanged(onLongClickItem);
            }

            // The long press is consumed in both branches.
            return true;
        }
    }
}
