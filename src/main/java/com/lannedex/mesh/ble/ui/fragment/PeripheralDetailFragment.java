/*
 * Shows one mesh device's page: its name as an editable title, and a list of groups with switch,
 * delete, settings and brightness controls. initView reads the device from the arguments, builds
 * the list and registers for EventBus events, which onDestroy unregisters. A rename goes out
 * through meshBle, then a UIHandler message 400 ms later asks the device for its name. The reply
 * arrives as an EventDevice that onMeshEvent writes into the title. List actions call meshBle
 * directly and redraw the touched row.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterGroups;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.BaseHandler;
import com.lannedex.mesh.ble.bean.BrightnessItemCallback;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.event.EventDevice;
import com.lannedex.mesh.ble.bean.event.EventGroup;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.StatusBarUtil;
import com.lannedex.mesh.ble.ui.widgets.BrightnessWidget;
import com.lannedex.mesh.ble.utils.DialogHelp;
import com.lannedex.utils.LeLogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

//设备的分组界面
public class PeripheralDetailFragment extends SingleBackFragment implements MeshBaseHolder.OnItemClick,
        MeshBaseHolder.OnItemLongClick, BrightnessItemCallback {
    /**
     * Message code that UIHandler turns into a readName call.
     */
    public static final int MSG_READ_NAME = 0x155;
    @Bind(R.id.fragment_peripheral_detail_list)
    RecyclerView recyclerView;
    private UIHandler uiHandler;
    private AdapterGroups mAdapter;
    /**
     * The device shown on this page, from the "MeshDevice" argument; onMeshEvent keeps its name
     * and status current.
     */
    private MeshDevice meshDevice;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        uiHandler = null;
    }

    /**
     * Opens the group edit page in a SingleBackActivity, passing the group under "tag_group".
     */
    private void gotoEidtGroup(MeshGroup group) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_group", group);
        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.GROUP_EDIT, bundle);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Created first, since the rename listener installed by refreshTitle posts to it.
        uiHandler = new UIHandler(this);
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);
        //设备数据是否为空
        meshDevice = (MeshDevice) getArguments().getSerializable("MeshDevice");
        // Without a device the page cannot be built, so the activity closes before the list and
        // the event subscription are set up.
        if (meshDevice == null) {
            getActivity().finish();
            return;
        }
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setText(meshDevice.getName());
            tagActivity.tvTitle.setSupportGradient(true);
        }
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = layoutInflater.inflate(R.layout.layout_banner_fitter, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        // The fragment is passed three times, matching the click, long-click and brightness
        // callback interfaces it implements.
        mAdapter = new AdapterGroups(getContext(), this, this, this);
        mAdapter.setHightGrade(meshBle.isHighGrade());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnTouchListener(new RecycleTouch());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<MeshGroup> groupItems = meshBle.getGroupList();
        // Only the first four groups are shown; fewer are shown when the list holds fewer than four.
        mAdapter.reload(groupItems.subList(0, Math.min(4, groupItems.size())));
        mAdapter.addHeaderView(header);
        refreshTitle();
        // Registered last, so events only reach a fully built page.
        EventBus.getDefault().register(this);
    }

    /**
     * Sets the title's enabled state and edit icon from the device's online state, then installs
     * the rename listener; onMeshEvent calls it again after each status change.
     */
    private void refreshTitle() {
        if (tagActivity != null) {
            tagActivity.tvTitle.setEnabled(meshDevice.onLine());
        }
        int resModify = meshDevice.onLine() ? R.drawable.btn_edit_press : R.drawable.btn_edit_unenabled;
        modifyTitle(meshDevice.getName(), resModify, true, 9, new ModifyListener() {
            @Override
            public void onModify(String text, int action) {
                // Only action -1 is acted on. When the title is enabled (device online), the title
                // first shows the current name again, the new name is sent, and a read-back is
                // queued 400 ms later. The title changes only when onMeshEvent receives the name
                // the device reports. When offline, the typed text is discarded and the old name
                // restored.
                if (action == -1) {
                    if (tagActivity.tvTitle.isEnabled()) {
                        tagActivity.tvTitle.setText(meshDevice.getName());
                        meshBle.updateName(meshDevice.getShortAddr(), text);
                        Message message = Message.obtain();
                        message.what = MSG_READ_NAME;
                        uiHandler.sendMessageDelayed(message, 400);
                    } else {
                        tagActivity.tvTitle.setText(meshDevice.getName());
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(@NonNull View itemView, final int position) {
        final MeshGroup tempGroup = mAdapter.getItem(position);
        switch (itemView.getId()) {
            case R.id.adapter_group_ibt_del:
                DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes; the row is then redrawn in place.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            meshBle.deleteGroup(tempGroup);
                            mAdapter.notifyItemChanged(position);
                        }
                    }
                }).show();
                break;
            case R.id.adapter_group_ibt_switch:
                // Flips the group's state (an open group becomes 0, otherwise 1), redraws the row,
                // then sends the new state to the whole group id.
                tempGroup.setState(tempGroup.isOpen() ? 0 : 1);
                mAdapter.notifyItemChanged(position);
                meshBle.callSwitch(tempGroup.getGroupId(), tempGroup.isOpen());
                break;
            case R.id.adapter_group_ibt_settings:
                gotoEidtGroup(tempGroup);
                // Calls resumeLongItem, as RecycleTouch does on each touch-down.
                mAdapter.resumeLongItem();
                break;
        }
    }

    @Override
    public boolean onItemLongClick(@NonNull View itemView, int position) {
        MeshGroup item = mAdapter.getItem(position);
        // A group that holds devices consumes the long press and does nothing more; an empty group
        // opens the edit page.
        if (item.getDeviceArray() != null && !item.getDeviceArray().isEmpty()) {
            return true;
        }
        mAdapter.resumeLongItem();
        gotoEidtGroup(item);
        return true;
    }

    /**
     * Start and stop take the level from the widget's progress, while change uses the percent it
     * is given. All three send that level with the switch on; for example, a drag to 40 sends on
     * with level 40 to the group.
     */
    @Override
    public void onBrightnessStart(BrightnessWidget widget, int position) {
        MeshGroup item = mAdapter.getItem(position);
        if (item != null) {
            item.setLevel(widget.getProgress());
            meshBle.callSwitchAndLevel(item.getGroupId(), true, item.getLevel());
        }
    }

    @Override
    public void onBrightnessChange(BrightnessWidget widget, int position, int percent) {
        MeshGroup item = mAdapter.getItem(position);
        if (item != null) {
            item.setLevel(percent);
            meshBle.callSwitchAndLevel(item.getGroupId(), true, item.getLevel());
        }
    }

    @Override
    public void onBrightnessStop(BrightnessWidget widget, int position) {
        MeshGroup item = mAdapter.getItem(position);
        if (item != null) {
            item.setLevel(widget.getProgress());
            meshBle.callSwitchAndLevel(item.getGroupId(), true, item.getLevel());
        }
    }

    private void readName() {
        // The read runs 400 ms after a rename, so by then the activity may be gone or finishing;
        // in that case the request is skipped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            meshBle.addEventForDeviceName(meshDevice.getShortAddr());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_peripheral_detail;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshEvent(EventDevice device) {
        // Events are ignored while meshBle is not in its normal state, when they carry no device,
        // or when their short address differs from this page's device.
        if (!meshBle.isNormal() || device.tag == null) {
            return;
        }
        if (device.tag.getShortAddr() != meshDevice.getShortAddr()) {
            return;
        }
        // A name from an offline report is not taken, but the status always is, and the list is
        // enabled only while the device is online.
        if (device.tag.onLine()) {
            meshDevice.setName(device.tag.getName());
            tagActivity.tvTitle.setText(device.tag.getName());
        }
        meshDevice.setStatus(device.tag.getStatus());
        recyclerView.setEnabled(meshDevice.onLine());
        refreshTitle();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeshDeviceGroup(EventGroup group) {
        // Only REFRESH redraws the whole list, and only once an adapter is in place; other group
        // events are ignored here.
        if (mAdapter == null || recyclerView.getAdapter() == null) {
            return;
        }
        switch (group.event) {
            case REFRESH:
                LeLogUtils.i("group refresh...");
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    static class UIHandler extends BaseHandler<PeripheralDetailFragment> {

        UIHandler(PeripheralDetailFragment activity) {
            super(activity);
        }

        @Override
        protected PeripheralDetailFragment getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // getTarget may return null, and the message is then dropped.
            if (getTarget() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_READ_NAME:
                    getTarget().readName();
                    break;
            }
        }
    }

    private class RecycleTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each touch-down calls resumeLongItem; returning false passes the event on to the
            // RecyclerView, so scrolling and clicks still work.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mAdapter.resumeLongItem();
            }
            return false;
        }
    }
}
