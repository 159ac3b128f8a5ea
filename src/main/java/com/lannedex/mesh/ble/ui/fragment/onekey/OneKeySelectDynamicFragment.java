/*
 * Lists the common light modes with the agent's current mode marked. On a tap it sets that mode on
 * the agent and passes the root view, tagged with the agent, to the fragment's view listener. The
 * agent travels in the arguments: getInstance puts it there, and initView and onItemClick both
 * read it back, so the fragment must be built with that argument.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterDynamic;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.Dynamic;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * One-key wizard step picking the light mode a short press starts, for the lights in the agent
 * (argument "tag_device"). A tap hands the agent with that mode to the activity, as the tag
 * onekey_select_dynamic of the page's root.
 */
public class OneKeySelectDynamicFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    private AdapterDynamic mAdapter;

    public static OneKeySelectDynamicFragment getInstance(MeshAgent agent) {
        OneKeySelectDynamicFragment fragment = new OneKeySelectDynamicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag_device", agent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_select_dynamic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        MeshAgent agent = (MeshAgent) getArguments().getSerializable("tag_device");
        mAdapter = new AdapterDynamic(getContext(), this);
        mAdapter.reload(Dynamic.getDefaults());
        // Marks the row whose mode matches the agent's. If none matches nothing is marked, and if
        // several match the last one wins.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mAdapter.getItem(i).getModeId() == agent.getModeId()) {
                mAdapter.setOldPositon(i);
            }
        }
        // The layout's root is the list itself, so rootView is cast instead of being looked up.
        RecyclerView recyclerView = (RecyclerView) rootView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        MeshAgent agent = (MeshAgent) getArguments().getSerializable("tag_device");
        agent.setModeId(mAdapter.getItem(position).getModeId());
        // The listener gets rootView with the agent under this tag. With no listener set, a tap
        // only changes the agent.
        rootView.setTag(R.id.onekey_select_dynamic, agent);
        if (mViewListener != null) {
            mViewListener.OnFragmentClick(rootView);
        }
    }
}
