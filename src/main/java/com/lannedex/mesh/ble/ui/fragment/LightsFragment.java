/*
 * Fills MeshListFragment's list from AppMesh: load builds the rows, and every device event reloads
 * them unless a row is being dragged. Row taps come back through onItemClick and are told apart by
 * view id. The switch flips the light in the adapter before the command goes out, delete asks
 * first and then sends a kit-out, and settings and the row itself open other pages. The brightness
 * slider's start, change and stop all send the level through callLevel.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterDevice;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.BrightnessItemCallback;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.event.EventDevice;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.BrightnessWidget;
import com.lannedex.mesh.ble.utils.DialogHelp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lights tab: an "all lights" row, then every light of the current mesh. A row switches its light
 * (or all of them) and dims it; tapping it opens the light's detail. A long press (high grade
 * only) offers delete and settings.
 */
public class LightsFragment extends MeshListFragment implements MeshBaseHolder.OnItemClick, BrightnessItemCallback {

    private AdapterDevice mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // emptyView exists only after the superclass has inflated the layout, so its listener is
        // set afterwards.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
            }
        });
        return view;
    }

    @Override
    protected int getEmptyText() {
        return R.string.lable_groups_empty;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Kept in a field because the superclass calls createAdapter before its first reload, and
        // load needs mAdapter.
        mAdapter = new AdapterDevice(getContext(), this, null, this);
        return mAdapter;
    }

    @Override
    protected boolean load() {
        List<MeshDevice> devices = new ArrayList<>();
        // With no mesh or no devices the list stays empty and the empty text shows. Otherwise
        // position 0 is the "all lights" entry, and real lights start at position 1.
        if (meshBle != null && !meshBle.getDevices().isEmpty()) {
            devices.add(MeshDevice.getAllMeshDevice());
            devices.addAll(meshBle.getDevices());
            mAdapter.setHightGrade(meshBle.isHighGrade());
        }
        // When reload returns false, notifyDataSetChanged is called so the rows are still redrawn.
        if (!mAdapter.reload(devices)) {
            mAdapter.notifyDataSetChanged();
        }
        return !devices.isEmpty();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDevice(EventDevice event) {
        // Skipped while a row is dragged so the list is not rebuilt under the user's finger; a
        // later event reloads it.
        if (!mAdapter.isDrag()) {
            reload();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Add is visible when there is no mesh, when the mesh is not shared, or when it is high
        // grade; only a shared mesh without high grade hides it.
        super.onPrepareOptionsMenu(menu);
        // As on the groups tab: lights are added by the owner of the mesh, or into a new one.
        menu.findItem(R.id.menu_add).setVisible(meshBle == null || meshBle.getMeshShare() == null || meshBle.isHighGrade());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(@NonNull View view, final int position) {
        final MeshDevice device = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.adapter_device_ibt_switch:
                // The state flips and the row redraws before the command is sent. isOpen is read
                // again after setState, so the new state is what goes out.
                device.setState(device.isOpen() ? 0 : 1);
                mAdapter.notifyItemChanged(position);
                meshBle.callSwitch(device.getShortAddr(), device.isOpen());
                break;
            case R.id.adapter_device_ibt_del:
                DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // After the kit-out, the long-pressed row is restored and the list is
                            // rebuilt from AppMesh's devices.
                            meshBle.callKitout(device.getShortAddr());
                            mAdapter.resumeLongPosition();
                            reload();
                        }
                    }
                }).show();
                break;
            case R.id.adapter_device_ibt_settings: {
                // The long-press state is cleared before the settings page opens.
                mAdapter.resumeLongItem();
                Bundle bundle = new Bundle();
                bundle.putSerializable("tag_device", device);
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.LIGHT_SETTING, bundle);
                break;
            }
            default: {
                // Tapping an offline light does nothing.
                if (!device.onLine()) return;
                Bundle bundle = new Bundle();
                // Position 0 is the "all lights" row, so that agent gets TAG_TYPE_ALL and every
                // other row gets TAG_TYPE_DEVICE.
                bundle.putSerializable("tag_device", new MeshAgent(position,
                        position == 0 ? MeshAgent.TAG_TYPE_ALL : MeshAgent.TAG_TYPE_DEVICE, device));
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.LIGHT_DETAIL, bundle);
                break;
            }
        }
    }

    private void callLevel(int position, int level) {
        MeshDevice device = mAdapter.getItem(position);
        // A null item is ignored.
        if (device == null) return;
        device.setLevel(level);
        // The device's stored level is updated first, so a redraw of the row shows the value that
        // was sent.
        meshBle.callSwitchAndLevel(device.getShortAddr(), true, level);
    }

    @Override
    public void onBrightnessStart(BrightnessWidget v, int position) {
        // Start and stop send the slider's current progress and change sends the level it is
        // given, so one drag sends a level at every step.
        callLevel(position, v.getProgress());
    }

    @Override
    public void onBrightnessChange(BrightnessWidget v, int position, int level) {
        callLevel(position, level);
    }

    @Override
    public void onBrightnessStop(BrightnessWidget v, int position) {
        callLevel(position, v.getProgress());
    }
}
