package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterPeripheral;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshDeviceType;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.bean.event.EventDevice;
import com.lannedex.mesh.ble.bean.event.EventGroup;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.base.XFragment;
import com.lannedex.mesh.ble.utils.DialogHelp;
import com.syrerix.BaseHolder2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Peripherals tab: the mesh's switches, one-key remotes, gateways and sensors. A row opens the
 * page for its kind with the device under "MeshDevice"; a long press offers delete.
 */
public class PeripheralsFragment extends XFragment implements BaseHolder2.OnItemClick {

    private static final byte[] SENSOR_TYPES = {MeshDeviceType.SENSOR_MOTION, MeshDeviceType.SENSOR_LIGHT,
            MeshDeviceType.SENSOR_MOTION_AND_LIGHT};

    private RecyclerView recyclerView;
    private View emptyView;
    private AdapterPeripheral mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_peripherals, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_peripherals_recyclerView);
        emptyView = view.findViewById(R.id.fragment_peripherals_empty);
        mAdapter = new AdapterPeripheral(getContext(), this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        reload();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void reload() {
        List<MeshDevice> devices = new ArrayList<>();
        if (meshBle != null) {
            devices.addAll(meshBle.getSwitchList());
            for (byte type : SENSOR_TYPES) {
                devices.addAll(meshBle.getDevicesByType(type));
            }
            mAdapter.setHightGrade(meshBle.isHighGrade());
        }
        if (!mAdapter.reload(devices)) {
            mAdapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon event) {
        switch (event.event) {
            case CLEAR:
            case CONNECT_START:
            case CONNECT:
                reload();
                break;
        }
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
        final MeshDevice device = mAdapter.getItem(position);
        if (view.getId() == R.id.vh_peripheral_ibt_del) {
            DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        meshBle.delPeripheral(device.getShortAddr());
                    }
                }
            }).show();
            return;
        }
        SingleBackPage page = SingleBackPage.PERIPHERAL_DETAIL;
        if (device.isOneKeyDevice()) {
            page = SingleBackPage.ONE_KEY_DETAIL;
        } else if (device.isGateway()) {
            page = SingleBackPage.GATEWAY_DETAIL;
        } else if (!device.isSwitch()) {
            page = SingleBackPage.FITTER_SENSOR;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("MeshDevice", device);
        SingleBackActivity.showSimpleBack(getActivity(), page, bundle);
    }
}
