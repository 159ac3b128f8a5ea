/*
 * Lists the bunch light modes for one agent and sends the tapped mode to it. initView reads the
 * agent and lets LightDetailFragment.showDynamics fill the list with the agent's current mode
 * marked. Each tap goes through LightDetailFragment.callDynamic with the shared meshBle and the
 * same agent.
 */
package com.lannedex.mesh.ble.ui.fragment.device;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterDynamic;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.fragment.LightDetailFragment;

/**
 * Light modes of a bunch light (argument "tag_device", a MeshAgent): a tap runs one, a second tap
 * stops it.
 */
public class LightBunchDynamicFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    @Bind(R.id.fragment_light_bunch_dynamic_rv)
    RecyclerView recyclerView;

    private AdapterDynamic mAdapter;
    private MeshAgent tagAgent;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_bunch_dynamic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        // Without an agent there is nothing to list or call, so the activity closes and the
        // adapter is never made.
        if (tagAgent == null) {
            mBaseActivity.finish();
            return;
        }
        mAdapter = new AdapterDynamic(getContext(), this);
        LightDetailFragment.showDynamics(recyclerView, mAdapter, Dynamic.getBunchModes(), tagAgent.getModeId());
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // The adapter's old position is read at tap time. A value of -1 sends null instead of the
        // tapped mode, which is the stop case of the class note.
        LightDetailFragment.callDynamic(meshBle, tagAgent, mAdapter.getOldPositon() == -1 ? null : mAdapter.getItem(position), true);
    }
}
