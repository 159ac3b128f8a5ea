/*
 * Lists mesh devices with a check button on each row and keeps the checked set in a SparseIntArray
 * keyed by each device's short address. The constructor seeds that set from an optional address
 * array. Each bind reads the set to show the button's selected state, and tapping the button
 * toggles the address and rebinds the row. Callers read the final selection through getCheckAddrs,
 * which returns the same live array that the rows edit.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.syrerix.BaseAdapter;

public class AdapterSelectDevice extends BaseAdapter<MeshDevice, AdapterSelectDevice.VHSelectDevice> {
    private MeshBaseHolder.OnItemClick onItemClick;

    /**
     * Each checked short address maps to itself. A key counts as checked only when get returns a
     * value above 0, and get returns 0 for keys that are absent.
     */
    private SparseIntArray checkAddrs = new SparseIntArray();

    public AdapterSelectDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, int[] addrs) {
        super(context);

        this.onItemClick = onItemClick;

        // A null array starts with nothing checked; repeated addresses collapse into one key.
        if (addrs != null)
            for (int addr : addrs)
                checkAddrs.append(addr, addr);
    }

    @Override
    public VHSelectDevice onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new VHSelectDevice(parent, R.layout.adapter_select_device, onItemClick, null);
    }

    @Override
    public void onBindRealViewHolder(VHSelectDevice holder, int position) {
        holder.onRefresh(position);
    }

    public SparseIntArray getCheckAddrs() {
        return checkAddrs;
    }

    @Override
    public int getRealViewType(int position) {
        return 0;
    }

    class VHSelectDevice extends MeshBaseHolder {
        TextView tvName;
        ImageView ivwIcon;
        ImageButton ibtCheck;

        VHSelectDevice(ViewGroup parent, @LayoutRes int res, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(parent, res, onItemClick, onItemLongClick);

            tvName = getView(R.id.adapter_select_device_name);
            ivwIcon = getView(R.id.adapter_select_device_icon);
            ibtCheck = getView(R.id.adapter_select_device_check);
            ibtCheck.setOnClickListener(this);
        }

        @Override
        protected void onRefresh(int position) {
            MeshDevice light = getItem(position);

            String name = light.getName();
            // A null or empty device name falls back to the light_name string resource.
            name = TextUtils.isEmpty(name) ? context.getResources().getString(R.string.light_name) : name;
            tvName.setText(name);
            ivwIcon.setBackgroundResource(light.getIcon());
            ibtCheck.setSelected(checkAddrs.get(getItem(position).getShortAddr()) > 0);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_select_device_check:
                    // The address is looked up through getAdapterPosition each time, so the toggle
                    // applies to the device currently shown at this holder's position.
                    boolean isCheck = checkAddrs.get(getItem(getAdapterPosition()).getShortAddr()) > 0;
                    if (isCheck)
                        checkAddrs.delete(getItem(getAdapterPosition()).getShortAddr());
                    else
                        checkAddrs.append(getItem(getAdapterPosition()).getShortAddr(), getItem(getAdapterPosition()).getShortAddr());

                    // The row is rebound so the button shows the new state before the listener is
                    // told.
                    notifyItemChanged(getAdapterPosition());
                    if (onClickListener != null)
                        onClickListener.onItemClick(v, getAdapterPosition());
                    break;
            }
        }

        /**
         * Returning false leaves long presses unhandled by this holder.
         */
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
