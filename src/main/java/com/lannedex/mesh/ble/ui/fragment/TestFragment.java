/*
 * Keeps a growing list of EventCommand entries. The fragment subscribes to the default EventBus
 * once its list view is ready, and on the main thread it appends each event and scrolls to it.
 * Events posted before initView or after onDestroyView are not seen.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.test.AdapterCommand;
import com.lannedex.mesh.ble.bean.event.EventCommand;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Log of the mesh commands sent and received while the page is open; AppMesh posts them only when
 * command collection is on in the test settings.
 */
public class TestFragment extends SingleBackFragmentEx {

    @Bind(R.id.fragment_test_recyclerView)
    RecyclerView recyclerView;
    private AdapterCommand mAdapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AdapterCommand(getContext());
        recyclerView.setAdapter(mAdapter);
        // Registering after the adapter is set means onEventCommand never finds mAdapter null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering together with the view keeps events from arriving once the list view is
        // gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommand(EventCommand event) {
        mAdapter.append2Bottom(event);
        // After the append the last index is getItemCount() - 1, so with 5 entries the list
        // scrolls to 4.
        recyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test;
    }
}
