/*
 * Shows a single-choice list of either mesh groups or online mesh devices, chosen by the fragment
 * argument. A tap wraps the chosen item in a MeshAgent and returns it to the hosting activity as a
 * RESULT_OK extra, then finishes that activity. Two inner adapters build holders that draw each
 * row's name and left icon. Each holder forwards its click to the fragment's onItemClick. initView
 * must run before any click, since it fixes tagType and loads the adapter that onItemClick later
 * reads by position.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.BaseRoundCornerHolder;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.syrerix.BaseAdapter;

import java.util.Locale;

public class MusicSelectLightsFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {
    /**
     * Bundle key read in initView. If it is absent, getInt yields 0, so devices are shown.
     */
    public static final String SELECT_TYPE="select_type";
    @Bind(R.id.fragment_music_select_lights_list)
    RecyclerView mList;

    /**
     * Both adapters are always created, but only the one matching tagType is loaded and attached.
     */
    private AdapterGroup mAdapterGroup;
    private AdapterDevice mAdapterDevice;
    // 2 selects groups, anything else selects online devices
    private int tagType=0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_select_lights;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mAdapterGroup = new AdapterGroup(getContext(),this);
        mAdapterDevice=new AdapterDevice(getContext(),this);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        Bundle bundle = getArguments();
        if(bundle!=null){
            tagType = bundle.getInt(SELECT_TYPE);
        }
        if(tagType==2){
            mAdapterGroup.reload(meshBle.getGroupList());
            mList.setAdapter(mAdapterGroup);
        }else{
            // The online device list is read once here and is not reloaded later in this fragment.
            mAdapterDevice.reload(meshBle.getDevicesByOnline());
            mList.setAdapter(mAdapterDevice);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_music_recythm_setting);
    }

    /**
     * The position comes from the holder's onClick. For example, with tagType 2 and position 1,
     * the group at index 1 becomes MeshAgent(0, 6, group) with the all-lights icon. Otherwise
     * device 1 becomes MeshAgent(0, 0, device) carrying that device's own icon.
     */
    @Override
    public void onItemClick(@NonNull View view, int position) {
        Intent intent = new Intent();
        MeshAgent meshAgent;
        if(tagType==2){
            MeshGroup meshGroup = mAdapterGroup.getItem(position);
            meshAgent = new MeshAgent(0, 6, meshGroup);
            meshAgent.setIcon(R.drawable.icon_light_all);
        }else{
            MeshDevice meshDevice = mAdapterDevice.getItem(position);
            meshAgent = new MeshAgent(0, 0, meshDevice);
            meshAgent.setIcon(meshDevice.getIcon());
        }
        // putExtra takes the MeshAgent, so it has to be Parcelable or Serializable.
        intent.putExtra("music_select_angle", meshAgent);
        // The result is set before finish so the calling activity receives it when this one
        // closes.
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }
    /**
     * Group list adapter. Clicks are reported to the fragment, and the last and current clicked
     * rows are tracked so both get redrawn.
     */
    private class AdapterGroup extends BaseAdapter<MeshGroup, AdapterGroup.GroupHolder> {
        private MeshBaseHolder.OnItemClick onItemClick;
        private MeshBaseHolder.OnItemLongClick onItemLongClick;
        private int onLongClickItem=-1;
        /**
         * Previously clicked row. It is -1 until the first click.
         */
        private int oldPositon=-1;
        private int curPosition=-1;

        public AdapterGroup(Context context, MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onLongClick) {
            super(context);
            this.onItemClick = onItemClick;
            this.onItemLongClick = onLongClick;
            onLongClickItem=-1;
        }

        public AdapterGroup(Context context, MeshBaseHolder.OnItemClick onItemClick) {
            this(context, onItemClick, null);
        }

        @Override
        public int getRealViewType(int position) {
            // Every row uses the same layout, so there is a single view type.
            return 0;
        }

        @Override
        public GroupHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
            // Each holder is given the fragment as its click listener. No long-click listener is
            // passed.
            return new GroupHolder(parent, R.layout.adapter_select_control, onItemClick);
        }

        @Override
        public void onBindRealViewHolder(GroupHolder holder, int position) {
            holder.onRefresh(position);
        }

        class GroupHolder extends BaseRoundCornerHolder {
            /**
             * The field initializer runs after the superclass constructor returns, so the lookup
             * happens once per holder, not on each refresh.
             */
            TextView tvName = (TextView) getView(R.id.adapter_music_select_control_tv_name);

            GroupHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick) {
                super(parent, layoutId, onItemClick, (MeshBaseHolder.OnItemLongClick) null);
            }

            GroupHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
                super(parent, layoutId, onItemClick, onItemLongClick);
            }

             @Override
            protected int getTotal() {
                // Hands the base holder the adapter's current item count.
                return AdapterGroup.this.getItemCount();
            }

            @Override
            protected void onRefresh(int position) {
                super.onRefresh(position);
                MeshGroup meshGroup = AdapterGroup.this.getItem(position);
                String name=meshGroup.getGroupName();
                Drawable drawableLeft =getContext().getResources().getDrawable(R.drawable.icon_light_all);
                // An empty group name is replaced by the group label resource followed by position
                // + 1, so row 0 shows the label with 1. The name is stored back on the MeshGroup
                // through setGroupName.
                if(TextUtils.isEmpty(name)){
                    name=String.format(Locale.getDefault(),"%s%d", getContext().getResources().getString(R.string.lable_group),position+1);
                    meshGroup.setGroupName(name);
                }
                tvName.setText(name);
                if (drawableLeft != null) {
                    // setCompoundDrawables draws using bounds already set on the drawable, so the
                    // intrinsic size is applied first.
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                    tvName.setCompoundDrawables(drawableLeft, null, null, null);
                }

            }

            @Override
            public void onClick(View view) {
                int id = view.getId();
                curPosition=getAdapterPosition();
                if(onClickListener!=null){
                    // The fragment's listener runs first; for this fragment it sets the result and
                    // finishes the activity. After that, the old and new rows are refreshed. For
                    // example, clicking row 3 after row 1 redraws rows 1 and 3 and leaves
                    // oldPositon at 3.
                    onClickListener.onItemClick(view,curPosition);
                }
                notifyItemChanged(oldPositon);
                oldPositon=curPosition;
                notifyItemChanged(curPosition);
            }


        }
    }

    /**
     * Device list adapter. It mirrors the group adapter, but rows show the device's own name and
     * icon.
     */
    private class AdapterDevice extends BaseAdapter<MeshDevice, AdapterDevice.DeviceHolder>{
        private MeshBaseHolder.OnItemClick onItemClick;
        private MeshBaseHolder.OnItemLongClick onItemLongClick;
        private int onLongClickItem=-1;
        private int oldPositon=-1;
        private int curPosition=-1;

        public AdapterDevice(Context context, MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onLongClick) {
            super(context);
            this.onItemClick = onItemClick;
            this.onItemLongClick = onLongClick;
            onLongClickItem=-1;
        }

        public AdapterDevice(Context context, MeshBaseHolder.OnItemClick onItemClick) {
            this(context, onItemClick, null);
        }

        @Override
        public int getRealViewType(int position) {
            return 0;
        }

        @Override
        public DeviceHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
            return new DeviceHolder(parent, R.layout.adapter_select_control, onItemClick);
        }

        @Override
        public void onBindRealViewHolder(DeviceHolder holder, int position) {
            holder.onRefresh(position);
        }

        class DeviceHolder extends BaseRoundCornerHolder {
            TextView tvName = (TextView) getView(R.id.adapter_music_select_control_tv_name);

            DeviceHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick) {
                super(parent, layoutId, onItemClick, (MeshBaseHolder.OnItemLongClick) null);
            }

            DeviceHolder(ViewGroup parent, @LayoutRes int layoutId, @Nullable MeshBaseHolder.OnItemClick onItemClick, @Nullable MeshBaseHolder.OnItemLongClick onItemLongClick) {
                super(parent, layoutId, onItemClick, onItemLongClick);

            }

            @Override
            protected int getTotal() {
                return AdapterDevice.this.getItemCount();
            }

            @Override
            protected void onRefresh(int position) {
                super.onRefresh(position);
                // Unlike groups, an empty device name is shown as is, with no fallback label.
                MeshDevice obj = AdapterDevice.this.getItem(position);
                String name=obj.getName();
                // Uses the device's own icon resource, the same id that onItemClick copies into
                // the MeshAgent.
                Drawable drawableLeft =getContext().getResources().getDrawable(obj.getIcon());
                tvName.setText(name);
                if (drawableLeft!= null) {
                    drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
                    tvName.setCompoundDrawables(drawableLeft, null, null, null);
                }
            }

            @Override
            public void onClick(View view) {
                int id = view.getId();
                curPosition=getAdapterPosition();
                if(onClickListener!=null){
                    onClickListener.onItemClick(view,curPosition);
                }
                // Same order as the group holder: notify the listener, then refresh the previous
                // row and the current row.
                notifyItemChanged(oldPositon);
                oldPositon=curPosition;
                notifyItemChanged(curPosition);
            }
        }
    }
}
