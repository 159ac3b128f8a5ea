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
import com.lannedex.mesh.ble.adapter.AdapterScene;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.base.XFragment;
import com.lannedex.mesh.ble.utils.DialogHelp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scenes tab: "all on", "all off" and the mesh's eight scenes. The switch recalls a scene; the
 * arrow (empty scene) or settings button (long press, high grade) opens its settings under
 * "tag_scene"; delete clears it from the lights.
 */
public class ScenesFragment extends XFragment implements MeshBaseHolder.OnItemClick {

    /**
     * Every light of the mesh (the mesh-wide address).
     */
    private static final int ADDR_ALL = 0xFFFF;

    private RecyclerView recyclerView;
    private View emptyView;
    private AdapterScene mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scenes, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_scenes_recyclerView);
        emptyView = view.findViewById(R.id.fragment_scenes_empty);
        mAdapter = new AdapterScene(getContext(), this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(null);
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
        boolean empty = meshBle == null || meshBle.getSceneList().isEmpty();
        if (empty) {
            mAdapter.clear();
        } else {
            mAdapter.setHightGrade(meshBle.isHighGrade());
            mAdapter.reload(meshBle.getSceneList());
        }
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon event) {
        switch (event.event) {
            case CLEAR:
            case CONNECT_START:
            case CONNECT:
                mAdapter.setOpenIndex(-1);
                reload();
                break;
        }
    }

    @Override
    public void onItemClick(@NonNull View view, final int position) {
        final MeshScene scene = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.adapter_scene_ibt_switch:
                if (position == 0 || position == 1) {
                    meshBle.callSwitch(ADDR_ALL, position == 0);
                } else {
                    meshBle.callScene(scene.getSceneId());
                }
                int old = mAdapter.getOpenIndex();
                mAdapter.setOpenIndex(position);
                mAdapter.notifyItemChanged(old);
                mAdapter.notifyItemChanged(position);
                break;
            case R.id.adapter_scene_ibt_del:
                DialogHelp.getMessageDialog(getContext(), R.string.message_del_device, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            meshBle.dellScene(scene.getSceneId());
                            scene.clearLight();
                            mAdapter.resumeLongItem();
                        }
                    }
                }).show();
                break;
            case R.id.adapter_scene_ibt_settings:
            case R.id.adapter_scene_ibt_arrow_right:
                mAdapter.resumeLongItem();
                Bundle bundle = new Bundle();
                bundle.putSerializable("tag_scene", scene);
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCENE_SETTING, bundle);
                break;
        }
    }
}
