/*
 * Keeps the gateway's bind table and a list of lights and groups in step. initView looks the
 * gateway up by MAC and builds rows from its table. Add (through a picker for result) and delete
 * both copy the rows, change the copy and hand it to bind. bind encodes the table, writes it as
 * data point GATEWAY_BIND_CHILD_DEVICE, and stores it on the gateway and rebuilds the rows only on
 * success. A completed data point event for this MAC also rebuilds the rows, so changes from
 * elsewhere show up.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.model.DataPointValueType;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;
import cn.aldevia.sdk.v5.module.datapoint.XLinkSetDataPointTask;

import com.lannedex.mesh.ble.AppXLink;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterBindDevice;
import com.lannedex.mesh.ble.bean.BaseDevice;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.gateway.EventGateway;
import com.lannedex.mesh.ble.bean.gateway.Gateway;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.syrerix.BaseHolder2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lights and groups bound to the gateway whose MAC is in argument "x_device": one row for each
 * entry of its bind table (data point 2). "Add" picks a light, all lights or a group
 * (DEVICE_CHOICE), a long press offers delete; either change writes the new table to the gateway.
 */
public class GatewayBindDeviceFragment extends BaseGatewayFragment implements BaseHolder2.OnItemClick {

    /**
     * Request code of the DEVICE_CHOICE picker. onActivityResult acts only on this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_CHOICE = 45;

    @Bind(R.id.fragment_gateway_bind_device_list)
    RecyclerView recyclerView;

    private AdapterBindDevice mAdapter;
    private Gateway gateway;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_bind_device;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu never runs and the add item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A MAC that meshBle does not know gives null, and the page closes before the adapter is
        // made.
        gateway = meshBle.getGateway(getArguments().getString("x_device"));
        if (gateway == null) {
            getActivity().finish();
            return;
        }
        mAdapter = new AdapterBindDevice(getContext(), this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // A null from getUnBindDevice is taken as no free entry in the table, so the picker is
            // not opened.
            if (gateway.getUnBindDevice() == null) {
                mBaseActivity.showShortToast(R.string.error_gateway_bind_full);
            } else {
                SingleBackActivity.showSimpleBackForResult(this, REQUEST_CODE_CHOICE, SingleBackPage.DEVICE_CHOICE, new Bundle());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE && resultCode == Activity.RESULT_OK) {
            // The rows are copied so that the adapter keeps showing the old table until the
            // gateway accepts the new one.
            List<BaseDevice> list = new ArrayList<>(mAdapter.getDataList());
            // The picked light or group is appended at the end. bind then decides whether the list
            // still fits.
            list.add((BaseDevice) data.getSerializableExtra(BaseDevice.BASE_DEVICE));
            bind(list);
        }
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        if (view.getId() == R.id.adapter_gateway_bind_device_ibt_delete) {
            List<BaseDevice> list = new ArrayList<>(mAdapter.getDataList());
            // position indexes the copy directly because the copy keeps the adapter's order. Only
            // the row's delete button acts; other clicks are ignored.
            list.remove(position);
            bind(list);
        }
    }

    /**
     * Writes the bind table of list to the gateway; the rows follow the table the gateway keeps.
     */
    private void bind(List<BaseDevice> list) {
        // A null table means the list does not fit the gateway, and nothing is sent.
        byte[] table = gateway.bind(list);
        if (table == null) {
            mBaseActivity.showShortToast(R.string.error_gateway_bind_full);
            return;
        }
        // The dialog stays up until the task's completion or error callback stops it.
        mLoadingDialog.start();
        AppXLink.startTask(XLinkSetDataPointTask.newBuilder()
                .setXDevice(gateway.getDevice())
                .setDataPoints(Collections.singletonList(
                        new XLinkDataPoint(Gateway.GATEWAY_BIND_CHILD_DEVICE, DataPointValueType.BYTE_ARRAY, table)))
                .setListener(new XLinkTaskListener<XDevice>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(XDevice device) {
                        mLoadingDialog.stop();
                        // The written bytes become the gateway's table only after the write
                        // succeeds, and refresh then rebuilds the rows from it. On error neither
                        // changes, so the rows still show the old table.
                        gateway.parseBindChildDevice(table);
                        refresh();
                    }

                    @Override
                    public void onError(XLinkCoreException e) {
                        mLoadingDialog.stop();
                        showConfirmDialog(R.string.title_gateway_bind_device, getErrorMessage(e), null);
                    }
                })
                .build());
    }

    /**
     * One row for each bound address: all lights, a group or a light of the mesh.
     */
    private void refresh() {
        List<BaseDevice> list = new ArrayList<>();
        // Each value of getArrayBind is a mesh address, and the rows follow that map's iteration
        // order.
        for (int addr : gateway.getArrayBind().values()) {
            MeshGroup group = meshBle.getGroup(addr);
            // 0xFFFF gives the all-lights row. Otherwise a group with that address wins over a
            // light with the same address. An address that matches neither is dropped, so there
            // can be fewer rows than table entries.
            BaseDevice device = addr == 0xFFFF ? MeshDevice.getAllMeshDevice() : group != null ? group : meshBle.getMeshDevice(addr);
            if (device != null) {
                list.add(device);
            }
        }
        // When reload returns false, notifyDataSetChanged is called here.
        if (!mAdapter.reload(list)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEventGateway(EventGateway event) {
        super.onEventGateway(event);
        // Only a completed data point event for this gateway's MAC rebuilds the rows. gateway is
        // checked because events can arrive before initView sets it, or after initView found none.
        if (event.event == EventAbs.EVENT.GW_DATA_POINT && gateway != null && gateway.getMac().equals(event.address)
                && event.eventGateway == EventGateway.EVEN_GATEWAY.COMPLETE) {
            refresh();
        }
    }
}
