/*
 * Shows MeshDevice items through AdapterCommon. Each row's main title is the device name and its
 * icon is the device's icon value, which appears only when above 0; the second title stays hidden.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;

import com.lannedex.mesh.ble.bean.MeshDevice;

/**
 * 设备适配器
 */

public class AdapterCommonDevice extends AdapterCommon<MeshDevice> {

    public AdapterCommonDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    public AdapterCommonDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int realViewType) {
        super(context, onItemClick, onItemLongClick, realViewType);
    }

    @Override
    protected String getMainTitle(int position) {
        // Assumes getItem returns a device for every bound position; a null name hides the title.
        return getItem(position).getName();
    }

    @Override
    protected int getIconResId(int position) {
        return getItem(position).getIcon();
    }
}
