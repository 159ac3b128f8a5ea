/*
 * Shows scene settings as a sectioned list: each MeshSelectGroup is one section with a header, and
 * its devices are the rows under it. mBooleanMap holds whether each section index is expanded.
 * Collapsed sections report zero rows, and the header arrow toggles the flag. Header and device
 * check clicks both go to one OnItemClick. Headers pass the section index, while device rows pass
 * the row position and put the section in the clicked view's tag. reload replaces the groups but
 * keeps the expanded flags, which are keyed by index.
 */
package com.lannedex.mesh.ble.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshSelectGroup;
import com.syrerix.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The type Adapter scene settings.
 */
public class AdapterSceneSettings extends SectionedRecyclerViewAdapter<AdapterSceneSettings.HeaderHolder, AdapterSceneSettings.DescHolder, RecyclerView.ViewHolder> {

    /**
     * Groups owned by the adapter: reload copies entries into it instead of keeping the caller's
     * list.
     */
    private List<MeshSelectGroup> groupList;
    private MeshBaseHolder.OnItemClick onItemClick;

    /**
     * Expanded flag per section index. A missing key reads as false, so every section starts
     * collapsed.
     */
    private SparseBooleanArray mBooleanMap;

    /**
     * Instantiates a new Adapter scene settings.
     *
     * @param onItemClick the on item click
     */
    public AdapterSceneSettings(MeshBaseHolder.OnItemClick onItemClick) {
        super();
        groupList = new ArrayList<>();
        this.onItemClick = onItemClick;
        mBooleanMap = new SparseBooleanArray();
    }


    /**
     * Clears and refills the adapter's own list, so later changes to the given list do not affect
     * the adapter. A null list leaves it empty.
     */
    public void reload(@Nullable List<MeshSelectGroup> selectGroups){
        if (groupList == null){
            groupList = new ArrayList<>();
        }
        groupList.clear();
        if (selectGroups != null){
            groupList.addAll(selectGroups);
        }
        notifyDataSetChanged();
    }

    public List<MeshSelectGroup> getGroupList(){
        return groupList;
    }

    /**
     * Returns null for an index outside 0 to size minus 1 instead of throwing.
     */
    public MeshSelectGroup getMeshGroup(int section){
        if (section >= 0 && section < groupList.size()){
            return groupList.get(section);
        }
        return null;
    }

    /**
     * Returns null when the section is out of range, the group has no device list, or the position
     * is outside it. This lets callers look up a clicked device from the tag section and the
     * position.
     */
    public MeshDevice getMeshDeviece(int section,int position){
        MeshSelectGroup group = getMeshGroup(section);
        if (group != null){
            List<MeshDevice> deviceList = group.getDeviceList();
            if (deviceList != null && position >=0 && position < deviceList.size()){
                return deviceList.get(position);
                
            }

            return null;
        }else {
            return null;
        }
    }

    @Override
    protected int getSectionCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        // A collapsed section has no rows, whatever its device count.
        if (!mBooleanMap.get(section)){
            return 0;
        }else {
            // An expanded section shows all of its devices. A missing device list shows no rows.
            List<MeshDevice> deviceList = groupList.get(section).getDeviceList();
            return deviceList == null ? 0 : deviceList.size();
        }
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer.
        return false;
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(parent,R.layout.adapter_scene_setting_head,onItemClick);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DescHolder(parent,R.layout.adapter_scene_setting_desc,onItemClick);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, final int section) {
        // groupName is not written back, unlike the device names in AdapterScan, so each bind
        // rebuilds it.
        final MeshSelectGroup tempScene = getMeshGroup(section);
        if (tempScene != null){
            String groupName = tempScene.getGroupName();
            if (TextUtils.isEmpty(groupName)) {
                // An empty group name becomes the lable_group text followed by the section number
                // counted from one. For example, section 0 shows that text followed by 1.
                groupName = String.format(Locale.getDefault(), "%s%d", holder.ibtArrowDown.getContext().getResources().getString(R.string.lable_group), section + 1);
            }
            holder.tvwName.setText(groupName);
            holder.ibtCheck.setSelected(tempScene.isAllSelect());
            // This listener replaces the one HeaderHolder's constructor set, so header check
            // clicks report the section index and not the adapter position.
            holder.ibtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null){
                        onItemClick.onItemClick(v,section);
                    }
                }
            });
            // An expanded header uses the up background so it joins the mid and down backgrounds
            // of its rows.
            holder.layoutRoot.setBackgroundResource(mBooleanMap.get(section) ? R.drawable.up:R.drawable.list_item_bg);
            holder.ibtArrowDown.setSelected(mBooleanMap.get(section));
            holder.ibtArrowDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A group with no devices cannot be expanded, because it would have no rows to
                    // show.
                    if (tempScene.getDeviceList() == null || tempScene.getDeviceList().isEmpty()){
                        return;
                    }

                    boolean currentExpanded = mBooleanMap.get(section);
                    mBooleanMap.put(section,!currentExpanded);
                    // Expanding or collapsing changes the row counts and shifts every later
                    // position, so the whole list is refreshed instead of one item.
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {

    }

    @Override
    protected void onBindItemViewHolder(DescHolder holder, final int section, final int position) {
        // Uses the list directly, so section must be a valid index here.
        MeshSelectGroup group = groupList.get(section);
        if (group != null){
            final MeshDevice device = group.getDeviceList().get(position);

            // The view is tagged with the section before the callback, because the position
            // argument alone is only the row inside the section.
            holder.ibtCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null){
                        v.setTag(section);
                        onItemClick.onItemClick(v,position);
                    }
                }
            });

            if (device != null) {
                String groupDeviceName = device.getName();
                // The fallback light_name is only displayed and is not stored on the device.
                if (TextUtils.isEmpty(groupDeviceName)) {
                    groupDeviceName = holder.tvwName.getContext().getResources().getString(R.string.light_name);
                }
                holder.tvwName.setText(groupDeviceName);
                holder.ibtCheck.setSelected(device.isSceneSelect());
                holder.ivwIcon.setBackgroundResource(device.getIcon());
            }
            // Row backgrounds join with the expanded header: a single device gets down, otherwise
            // the last row gets down and the others mid. With three devices that gives mid, mid,
            // down.
            if (position == 0){
                if (group.getDeviceList().size() == 1){
                    holder.rootLayout.setBackgroundResource(R.drawable.down);
                }else {
                    holder.rootLayout.setBackgroundResource(R.drawable.mid);
                }

            }else if (position == group.getDeviceList().size() - 1){
                holder.rootLayout.setBackgroundResource(R.drawable.down);
            }else{
                holder.rootLayout.setBackgroundResource(R.drawable.mid);
            }
        }

    }

    class HeaderHolder extends MeshBaseHolder{

        /**
         * The Ibt arrow down.
         */
        ImageButton ibtArrowDown;

        /**
         * The Layout root.
         */
        FrameLayout layoutRoot;

        /**
         * The Ivw icon.
         */
        ImageView ivwIcon;

        /**
         * The Tvw name.
         */
        TextView tvwName;

        /**
         * The Ibt check.
         */
        ImageButton ibtCheck;

        /**
         * Instantiates a new Header holder.
         *
         * @param parent  the parent
         * @param layoutId the layout id
         * @param onItemClick the on item click
         */
        public HeaderHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId, @Nullable OnItemClick onItemClick) {
            super(parent, layoutId,onItemClick);
            ibtArrowDown = getView(R.id.adapter_scene_setting_head_btn_arrow);

            layoutRoot = getView(R.id.adapter_scene_setting_head_root);
            ivwIcon = getView(R.id.adapter_scene_setting_head_btn_icon);
            tvwName = getView(R.id.adapter_scene_setting_head_name);
            ibtCheck = getView(R.id.adapter_scene_setting_head_btn_select);
            // onBindSectionHeaderViewHolder replaces this listener on every bind, so header check
            // clicks do not reach onClick here.
            ibtCheck.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.adapter_scene_setting_head_btn_arrow:
                    if (onClickListener != null){
                        onClickListener.onItemClick(view,getAdapterPosition());
                    }
                    break;
                case R.id.adapter_scene_setting_head_btn_select:
                    if (onClickListener != null){
                        onClickListener.onItemClick(view,getAdapterPosition());
                    }
                    break;
                default:
                    super.onClick(view);
                    break;
            }

        }

        @Override
        public boolean onLongClick(View view) {
            // Consumes long presses so headers never forward them.
            return true;
        }

        @Override
        protected void onRefresh(int position) {

        }
    }

    class DescHolder extends MeshBaseHolder{

        /**
         * The Ivw icon.
         */
        ImageView ivwIcon;

        /**
         * The Tvw name.
         */
        TextView tvwName;

        /**
         * The Ibt check.
         */
        ImageButton ibtCheck;

        FrameLayout rootLayout;

        /**
         * Instantiates a new Desc holder.
         *
         * @param parent  the parent
         * @param layoutId the layout id
         * @param onItemClick the on item click
         */
        public DescHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId, @Nullable OnItemClick onItemClick) {
            super(parent,layoutId,onItemClick);
            ivwIcon = getView(R.id.adapter_scene_setting_desc_btn_icon);
            tvwName = getView(R.id.adapter_scene_setting_desc_name);
            ibtCheck = getView(R.id.adapter_scene_setting_desc_btn_select);
            // onBindItemViewHolder replaces this listener with one that tags the section, so bound
            // rows report through that one.
            ibtCheck.setOnClickListener(this);
            rootLayout = getView(R.id.adapter_scene_setting_desc_root);
        }

        @Override
        protected void onRefresh(int position) {
        }

        void onRefresh(int section, int position) {
            MeshGroup group = groupList.get(section);

        }
    }

}
