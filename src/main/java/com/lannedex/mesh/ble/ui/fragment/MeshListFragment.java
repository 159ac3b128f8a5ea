/*
 * Base for the list tabs. onCreateView inflates the list and the empty text, asks the subclass for
 * its text and its adapter, runs a first reload and registers for events; onDestroyView
 * unregisters. reload calls the subclass's load and shows either the list or the empty text
 * according to its result.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.ui.base.XFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A MainActivity tab listing part of the current mesh, with a text in its place while there is
 * nothing to list. The list is filled again when the mesh starts connecting, connects or is
 * cleared.
 */
public abstract class MeshListFragment extends XFragment {

    protected RecyclerView recyclerView;
    protected TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mesh_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_mesh_list_recyclerView);
        emptyView = (TextView) view.findViewById(R.id.fragment_mesh_list_empty);
        emptyView.setText(getEmptyText());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, reloads redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        // createAdapter runs before the first reload, so a subclass can keep the adapter in a
        // field for load to use.
        recyclerView.setAdapter(createAdapter());
        reload();
        // Registered after the first reload and unregistered in onDestroyView, so events arrive
        // only while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    protected abstract int getEmptyText();

    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Fills the adapter from the mesh (meshBle may be null); true when it lists anything.
     */
    protected abstract boolean load();

    protected void reload() {
        boolean any = load();
        // Exactly one of the list and the empty text is visible at a time.
        emptyView.setVisibility(any ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon event) {
        // Every other event is ignored.
        switch (event.event) {
            case CLEAR:
            case CONNECT_START:
            case CONNECT:
                reload();
                break;
        }
    }
}
