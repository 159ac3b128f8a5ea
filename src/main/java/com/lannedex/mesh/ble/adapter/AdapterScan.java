/*
 * Shows the mesh devices found by a scan as a list whose rows can be ticked, and keeps the ticked
 * devices in a SparseArray keyed by short address. Every device added through append2Bottom or
 * append2Top starts out ticked, and tapping a row's check button toggles it. setSearchStart and
 * setSearchEnd flip one flag that every row reads when it is bound. While the flag is set, rows
 * hide their controls and clicks are not passed on to the listener. clear empties both the ticked
 * set and the list.
 */
package com.lannedex.mesh.ble.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.syrerix.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Adapter scan.
 */
public class AdapterScan extends BaseAdapter<MeshDevice, AdapterScan.LightViewHolder> {

    /**
     * Edit icon drawn to the right of the device name when no search is running; its bounds are
     * set once in the constructor and it is shared by all rows.
     */
    private Drawable drawableEidtIcon = null;
    private MeshBaseHolder.OnItemClick onItemClick;

    /**
     * Ticked devices keyed by short address. The append overrides write to it, the holder's click
     * handler toggles entries and onRefresh reads it to set each check button.
     */
    private SparseArray<MeshDevice> selectMeshDevices = new SparseArray<>();
    /**
     * When true, rows are drawn without prompt, check button or edit icon, and name or check
     * clicks are not forwarded.
     */
    private boolean isSearch;

    /**
     * Instantiates a new Adapter scan.
     *
     * @param context      the context
     * @param meshDevices  the mesh devices
     * @param onItemClick  the on item click
     */
    public AdapterScan(Context context,List<MeshDevice> meshDevices,MeshBaseHolder.OnItemClick onItemClick) {
        super(context, meshDevices);
        this.onItemClick = onItemClick;
        drawableEidtIcon = context.getResources().getDrawable(R.drawable.icon_edit);
        // setCompoundDrawables draws a drawable within its own bounds, so without this call the
        // edit icon would have no size and would not show.
        drawableEidtIcon.setBounds(0, 0, drawableEidtIcon.getIntrinsicWidth(), drawableEidtIcon.getIntrinsicHeight());
    }

    public AdapterScan(Context context,MeshBaseHolder.OnItemClick onItemClick) {
        this(context,new ArrayList<MeshDevice>(),onItemClick);
    }

    /**
     * Sets SearchStart.
     */
    public void setSearchStart(){
        isSearch = true;
        // Every visible row depends on isSearch, so the whole list is rebound and not just one
        // item.
        notifyDataSetChanged();
    }

    /**
     * Sets SearchEnd.
     */
    public void setSearchEnd(){
        isSearch = false;
        notifyDataSetChanged();
    }

    /**
     * 搜索到的设备列表
     *
     * @return mesh devices
     */
    public SparseArray<MeshDevice> getSelectMeshDevices() {
        return selectMeshDevices;
    }

    /**
     * Sets mesh devices.
     *
     * @param selectMeshDevices the mesh devices
     */
    public void setSelectMeshDevices(SparseArray<MeshDevice> selectMeshDevices) {
        // The adapter keeps this array itself, so later appends, taps and clear change the
        // caller's array too.
        this.selectMeshDevices = selectMeshDevices;
    }

    /**
     * Is search boolean.
     *
     * @return the boolean
     */
    public boolean isSearch() {
        return isSearch;
    }

    @Override
    public boolean append2Bottom(MeshDevice value) {
        // New devices join the selection as they are added. SparseArray.append falls back to put
        // for a key already present, so a second device with the same short address replaces the
        // first.
        selectMeshDevices.append(value.getShortAddr(),value);
        return super.append2Bottom(value);
    }

    @Override
    public boolean append2Top(MeshDevice value) {
        selectMeshDevices.append(value.getShortAddr(),value);
        return super.append2Top(value);
    }

    @Override
    public int getRealViewType(int position) {
        // The device type becomes the view type, but onCreateRealViewHolder ignores it and
        // inflates the same layout for every type.
        return getItem(position).getType();
    }

    @Override
    public LightViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return new LightViewHolder(parent,R.layout.adapter_scan,onItemClick);
    }

    @Override
    public void onBindRealViewHolder(LightViewHolder holder, int position) {
        holder.onRefresh(position);

    }

    @Override
    public void clear() {
        // setSelectMeshDevices can store null, so the selection is only cleared when an array is
        // present.
        if (selectMeshDevices != null){
            selectMeshDevices.clear();
        }
        super.clear();
    }

    class LightViewHolder extends MeshBaseHolder {

        /**
         * The Actv name.
         */
        TextView actvName;
        /**
         * The Icon.
         */
        ImageView icon;

        /**
         * The Check.
         */
        ImageButton check;

        /**
         * The Tv prompt.
         */
        TextView tvPrompt;

        /**
         * Instantiates a new Light view holder.
         *
         * @param parent      the parent
         * @param layoutId    the layout id
         * @param onItemcLick the on itemc lick
         */
        LightViewHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable OnItemClick onItemcLick){
            super(parent,layoutId,onItemcLick);
            actvName = getView(R.id.adapter_scan_device_name);
            actvName.setOnClickListener(this);
            icon = getView(R.id.adapter_scan_device_icon);
            check = getView(R.id.adapter_scan_device_check);
            check.setOnClickListener(this);
            tvPrompt = getView(R.id.adapter_scan_device_prompt);
        }

        @Override
        public void onClick(View view) {
            // The current adapter position is resolved at click time, so a row that has moved
            // still acts on its own device. Nothing happens when no item is found there.
            MeshDevice meshDevice = getItem(getAdapterPosition());
            if (meshDevice == null){
                return;
            }
            switch (view.getId()){
                case R.id.adapter_scan_device_check:
                    // Tapping the check button toggles membership: a device already in the set is
                    // removed, otherwise it is added under its short address.
                    if (selectMeshDevices.get(meshDevice.getShortAddr()) != null){
                        selectMeshDevices.remove(meshDevice.getShortAddr());
                    }else{
                        selectMeshDevices.append(meshDevice.getShortAddr(),meshDevice);
                    }
                    // Rebinds only this row so that onRefresh redraws the check button from the
                    // updated set.
                    notifyItemChanged(getAdapterPosition());
                    // The selection still changes during a search, but the listener is only told
                    // once the search has ended.
                    if (onClickListener != null && !isSearch) {
                        onClickListener.onItemClick(view, getAdapterPosition());
                    }
                    break;
                case R.id.adapter_scan_device_name:
                    if (onClickListener != null && !isSearch) {
                        onClickListener.onItemClick(view, getAdapterPosition());
                    }
                    break;
                default:
                    super.onClick(view);
                    break;
            }
        }

        @Override
        protected void onRefresh(int position) {
            // Assumes getItem returns a device for every bound position; there is no null check
            // here, unlike onClick.
            MeshDevice meshDevice = getItem(position);
            String name = meshDevice.getName();
            icon.setBackgroundResource(meshDevice.getIcon());
            // fall back to a default name per device main type
            switch (meshDevice.getMainType()){
                case 3:
                case 4:
                case 5:
                case 6:
                    if (TextUtils.isEmpty(name)){
                        meshDevice.setName(context.getResources().getString(R.string.light_name));
                    }
                    break;
                case 8:
                    if (TextUtils.isEmpty(name)){
                        meshDevice.setName(context.getResources().getString(R.string.light_name));
                    }
                    break;
                case 9:
                    if (TextUtils.isEmpty(name)){
                        meshDevice.setName(context.getResources().getString(R.string.light_name));
                    }
                    break;
                case 32:
                    if (TextUtils.isEmpty(name)){
                        meshDevice.setName(context.getResources().getString(R.string.gateway_name));
                    }
                    break;
                case 17:
                    if (TextUtils.isEmpty(name)){
                        meshDevice.setName(context.getResources().getString(R.string.onekey_name));
                    }
                    break;
                case 18:
                case 19:
                    if (TextUtils.isEmpty(name)){
                        meshDevice.setName(context.getResources().getString(R.string.peripheral_name));
                    }
                    break;
                default:
                    break;
            }
            actvName.setText(meshDevice.getName());
            // During a search the edit icon is removed, because compound drawables stay on a
            // recycled view until they are reset.
            if (isSearch){
                tvPrompt.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                actvName.setCompoundDrawables(null,null,null,null);

            }else{
                tvPrompt.setVisibility(meshDevice.isLight() ? View.VISIBLE: View.GONE);
                check.setVisibility(View.VISIBLE);
                // The check button is shown as selected exactly when the device's short address is
                // in the selection.
                check.setSelected(selectMeshDevices.get(meshDevice.getShortAddr()) != null);
                actvName.setCompoundDrawables(null,null,drawableEidtIcon,null);
            }
        }
    }
}
