/*
 * Shows one list of light modes, chosen by the device main type, and returns the tapped mode to
 * the calling activity. initView picks the set and fills the adapter once. onItemClick stores the
 * mode as the activity's result and closes it, so the caller reads the mode in its
 * onActivityResult.
 */
package com.lannedex.mesh.ble.ui.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterDynamic;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.lannedex.mesh.ble.bean.MeshDeviceType;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Picks a light mode for a device main type (argument "bundle_device_main_type": a belt's or a bunch
 * light's modes, else the common ones; result "bundle_dynamic", a Dynamic).
 */
public class LightSelectDynamicFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    @Bind(R.id.fragment_light_select_dynamic_rv)
    RecyclerView recyclerView;

    private AdapterDynamic mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_select_dynamic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A missing argument reads as 0, which goes through the same comparison as any other
        // value.
        int mainType = getArguments().getInt("bundle_device_main_type");
        mAdapter = new AdapterDynamic(getContext(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.reload(mainType == MeshDeviceType.LIGHT_BELT ? Dynamic.getBeltModes()
                : mainType == MeshDeviceType.LIGHT_BUNCH ? Dynamic.getBunchModes() : Dynamic.getDefaults());
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        Intent intent = new Intent();
        // The mode goes under Dynamic.BUNDLE_DYNAMIC. RESULT_OK is set only on a tap, so backing
        // out leaves the activity's default result and the caller gets no mode.
        intent.putExtra(Dynamic.BUNDLE_DYNAMIC, mAdapter.getItem(position));
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }
}
