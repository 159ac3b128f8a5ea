/*
 * Shows the mesh's scenes in a MeshListFragment and acts on them. load clears the adapter when
 * there is no mesh or no scene, and otherwise reloads it with the scene list and the grade. Rows
 * are redrawn on every REFRESH event and on resume. In onItemClick, rows 0 and 1 switch every
 * light on or off and other rows recall their scene. The adapter's open index then moves to the
 * tapped row. Delete and settings act on the scene object of the tapped row.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterScene;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.EventCommon;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.utils.DialogHelp;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Scenes tab: "all on", "all off" and the mesh's eight scenes. The switch recalls a scene; the
 * arrow (empty scene) or settings button (long press, high grade) opens its settings under
 * "tag_scene"; delete clears it from the lights.
 */
public class ScenesFragment extends MeshListFragment implements MeshBaseHolder.OnItemClick {

    /**
     * Every light of the mesh (the mesh-wide address).
     */
    private static final int ADDR_ALL = 0xFFFF;

    private AdapterScene mAdapter;

    @Override
    protected int getEmptyText() {
        return R.string.lable_scenes_empty;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        mAdapter = new AdapterScene(getContext(), this, null);
        return mAdapter;
    }

    @Override
    protected boolean load() {
        // An empty scene list is treated like no mesh: the adapter is cleared and load returns
        // false.
        if (meshBle == null || meshBle.getSceneList().isEmpty()) {
            mAdapter.clear();
            return false;
        }
        // The grade is set before reload, so the rows are drawn with it.
        mAdapter.setHightGrade(meshBle.isHighGrade());
        mAdapter.reload(meshBle.getSceneList());
        return true;
    }

    /**
     * A light's scenes were pulled: the lights a scene holds changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneRefresh(EventCommon event) {
        // Any other EventCommon is ignored here.
        if (event.event == EventAbs.EVENT.REFRESH) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back from a scene's settings, which may have renamed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(@NonNull View view, final int position) {
        final MeshScene scene = mAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.adapter_scene_ibt_switch:
                // Row 0 turns the lights on (true) and row 1 turns them off, both through the
                // mesh-wide address instead of a scene id.
                if (position == 0 || position == 1) {
                    meshBle.callSwitch(ADDR_ALL, position == 0);
                } else {
                    meshBle.callScene(scene.getSceneId());
                }
                // Both the previous and the new open row are redrawn; moving from 3 to 5 redraws
                // rows 3 and 5.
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
                            // The scene is cleared on the lights, and its local light list is
                            // emptied so the row shows it at once. The scene itself stays in the
                            // list.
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
                // The settings page receives this scene under "tag_scene" and looks it up again by
                // its id.
                bundle.putSerializable("tag_scene", scene);
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCENE_SETTING, bundle);
                break;
        }
    }
}
