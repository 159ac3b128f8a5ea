/*
 * Lets the user pick one target, a device or a group, and returns it to the calling activity. The
 * step value decides which list the shared adapter shows. The root list holds every stored device,
 * one blank device entry and every stored group. Tapping a type 1 or type 2 entry switches to the
 * online devices or to the group list. Tapping any other entry, or any entry in those sub-lists,
 * ends the activity with that item. Back from a sub-list returns to the root list instead of
 * leaving.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterCommon;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.BaseDevice;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.syrerix.XRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择对象界面
 */
public class ChoiceDeviceFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    private int step = 0;
    private AdapterChoiceDevice adapter;
    @Bind(R.id.fragment_choice_device_list)
    XRecycleView xRecycleView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created in onCreate, not initView, so a recreated view reattaches the
        // same adapter; no long-click listener is given.
        adapter = new AdapterChoiceDevice(getContext(), this, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choice_device;
    }

    /**
     * 返回到主界面
     *
     * @param baseDevice
     */
    private void goBack(BaseDevice baseDevice) {
        Intent intent = new Intent();
        // The chosen item goes back under the base_device key with RESULT_OK, and the host
        // activity then closes.
        intent.putExtra("base_device", baseDevice);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    @Override
    public void onBackPressed() {
        // Only the two sub-lists intercept back; from the root list the default back handling
        // runs.
        if (step == ChoiceStep.STEP_DEVICE || step == ChoiceStep.STEP_GROUP) {
            this.step = ChoiceStep.STEP;
            showStep();
        } else super.onBackPressed();
    }

    @Override
    public void onItemClick(@NonNull View itemView, int position) {
        BaseDevice device = adapter.getItem(position);
        switch (step) {
            case ChoiceStep.STEP_DEVICE:
                goBack(device);
                break;
            case ChoiceStep.STEP_GROUP:
                goBack(device);
                break;
            default:
                // item type 1: all lights, 2: groups
                switch (device.getType()) {
                    case 1:
                        step = ChoiceStep.STEP_DEVICE;
                        showStep();
                        break;
                    case 2:
                        step = ChoiceStep.STEP_GROUP;
                        showStep();
                        break;
                    // Any other type counts as a final choice and is returned at once.
                    default:
                        goBack(device);
                        break;
                }
        }
        showStep();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        xRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecycleView.setAdapter(adapter);
        showStep();
    }

    /**
     * show step info
     */
    private void showStep() {
        // Any step value other than 1 or 2 falls through to the root list, so resetting step to 0
        // always shows it.
        switch (step) {
            case ChoiceStep.STEP_DEVICE:
                stepDevice();
                break;
            case ChoiceStep.STEP_GROUP:
                stepGroup();
                break;
            default:
                step();
                break;
        }
    }

    private void step() {
        // Each step clears the adapter first, so it holds only the current level's entries. The
        // order here is all devices, then a new empty MeshDevice, then all groups.
        adapter.clear();
        adapter.append2Bottom(MeshDevice.getAllMeshDevice());
        adapter.append2Bottom(new MeshDevice());
        adapter.append2Bottom(MeshGroup.getAllMeshGroup());

    }

    private void stepDevice() {
        adapter.clear();
        // Unlike the root list, this sub-list takes only the devices that meshBle reports as
        // online.
        List<MeshDevice> devices = meshBle.getDevicesByOnline();
        for (MeshDevice device : devices) {
            adapter.append2Bottom(device);
        }
    }

    private void stepGroup() {
        adapter.clear();
        // The loop iterates over a copy, so it never walks meshBle's own list while appending.
        List<MeshGroup> groupList = new ArrayList<MeshGroup>(meshBle.getGroupList());
        for (MeshGroup group : groupList) {
            adapter.append2Bottom(group);
        }
    }

    /**
     * Holds the step constants that the step field is compared against.
     */
    @interface ChoiceStep {
        int STEP = 0;
        int STEP_DEVICE = 1;
        int STEP_GROUP = 2;
    }

    /**
     * Adapter over mixed devices and groups; each row's icon and title come from the item's own
     * getIcon and getName, with getName given the fragment's context.
     */
    final class AdapterChoiceDevice extends AdapterCommon<BaseDevice> {

        AdapterChoiceDevice(Context context, MeshBaseHolder.OnItemClick onItemClick,
                            MeshBaseHolder.OnItemLongClick onItemLongClick) {
            super(context, onItemClick, onItemLongClick);
        }

        @Override
        protected int getIconResId(int position) {
            return getItem(position).getIcon();
        }

        @Override
        protected String getMainTitle(int position) {
            return getItem(position).getName(ChoiceDeviceFragment.this.getContext());
        }
    }
}
