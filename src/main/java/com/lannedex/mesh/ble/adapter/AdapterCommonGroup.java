/*
 * Shows MeshGroup items through AdapterCommon. Every row gets the same icon, and the main title is
 * the group's name, or a label string joined with the group id when the name is empty.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshGroup;

import java.util.Locale;

/**
 * 分组适配器
 */

public class AdapterCommonGroup extends AdapterCommon<MeshGroup>{

    public AdapterCommonGroup(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick) {
        super(context, onItemClick, onItemLongClick);
    }

    public AdapterCommonGroup(Context context, MeshBaseHolder.OnItemClick onItemClick, MeshBaseHolder.OnItemLongClick onItemLongClick, int realViewType) {
        super(context, onItemClick, onItemLongClick, realViewType);
    }

    @Override
    protected String getMainTitle(int position) {
        MeshGroup group = getItem(position);
        String name = group.getGroupName();
        // TextUtils.isEmpty is true for both null and empty names. The fallback joins label and id
        // with no separator, so a label L and id 3 give L3, with the number formatted for the
        // default locale.
        if (TextUtils.isEmpty(name)) {
            name = String.format(Locale.getDefault(), "%s%d", context.getResources().getString(R.string.lable_group), group.getGroupId());
        }
        return name;
    }


    @Override
    protected int getIconResId(int position) {
        // Fixed drawable for every group, so the icon always shows.
        return R.drawable.icon_light_all;
    }
}
