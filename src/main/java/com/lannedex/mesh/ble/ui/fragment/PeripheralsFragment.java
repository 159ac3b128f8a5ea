/*
 * Lists the mesh's peripherals in a MeshListFragment and routes taps on them. The peripherals are
 * the switches plus the three sensor types. load() rebuilds the whole list from meshBle each time
 * it runs, and both EventBus handlers only call reload() on the main thread, so any device or
 * group event redraws the list. onItemClick first reads the tapped row's device. The delete button
 * asks before acting, and any other view opens a detail page chosen by the device's kind, with the
 * device serialized into the Bundle.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterPeripheral;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshDeviceType;
import com.lannedex.mesh.ble.bean.event.EventDevice;
import com.lannedex.mesh.ble.bean.event.EventGroup;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.utils.DialogHelp;
import com.syrerix.BaseHolder2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Peripherals tab: the mesh's switches, one-key remotes, gateways and sensors. A row opens the
 * page for its kind with the device under "MeshDevice"; a long press offers delete.
 */
public class PeripheralsFragment extends MeshListFragment implements BaseHolder2.OnItemClick {

    /**
     * Only these three types are added beyond getSwitchList(), so a device of any other type never
     * appears in this list.
     */
    private static final byte[] SENSOR_TYPES = {MeshDeviceType.SENSOR_MOTION, MeshDeviceType.SENSOR_LIGHT,
            MeshDeviceType.SENSOR_MOTION_AND_LIGHT};

    private AdapterPeripheral mAdapter;

    @Override
    protected int getEmptyText() {
        return R.string.lable_peripherals_empty;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Kept in a field because load() and onItemClick use the adapter long after createAdapter
        // returns.
        mAdapter = new AdapterPeripheral(getContext(), this, null);
        return mAdapter;
    }

    @Override
    protected boolean load() {
        // A fresh list on every call, so with no meshBle the adapter is reloaded with an empty
        // list.
        List<MeshDevice> devices = new ArrayList<>();
        if (meshBle != null) {
            devices.addAll(meshBle.getSwitchList());
            // The list order follows the calls: switches first, then motion, light and combined
            // sensors in SENSOR_TYPES order.
            for (byte type : SENSOR_TYPES) {
                devices.addAll(meshBle.getDevicesByType(type));
            }
            mAdapter.setHightGrade(meshBle.isHighGrade());
        }
        // When reload returns false, every row is redrawn here instead.
        if (!mAdapter.reload(devices)) {
            mAdapter.notifyDataSetChanged();
        }
        // True only when at least one device was collected.
        return !devices.isEmpty();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDevice(EventDevice event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGroup(EventGroup event) {
        reload();
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // Held in a final local so the dialog callback can still reach it after the click returns.
        final MeshDevice device = mAdapter.getItem(position);
        if (view.getId() == R.id.vh_peripheral_ibt_del) {
            DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Only the mesh is told, by short address. The row is not removed from the
                        // adapter here and stays until load runs again.
                        meshBle.delPeripheral(device.getShortAddr());
                    }
                }
            }).show();
            return;
        }
        // The order of checks matters: one-key wins over gateway, and gateway over switch.
        // Anything that is not a switch falls through to the sensor page, so a motion sensor goes
        // to FITTER_SENSOR while a plain switch keeps PERIPHERAL_DETAIL.
        SingleBackPage page = SingleBackPage.PERIPHERAL_DETAIL;
        if (device.isOneKeyDevice()) {
            page = SingleBackPage.ONE_KEY_DETAIL;
        } else if (device.isGateway()) {
            page = SingleBackPage.GATEWAY_DETAIL;
        } else if (!device.isSwitch()) {
            page = SingleBackPage.FITTER_SENSOR;
        }
        Bundle bundle = new Bundle();
        // The page opened receives the device under the key "MeshDevice", which putSerializable
        // requires to be Serializable.
        bundle.putSerializable("MeshDevice", device);
        SingleBackActivity.showSimpleBack(getActivity(), page, bundle);
    }
}
