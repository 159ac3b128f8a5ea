/*
 * Shows the mesh's scenes in a list and returns the tapped one to the calling activity, leaving
 * out the entries whose scene id is Integer.MAX_VALUE or Integer.MIN_VALUE. initView builds the
 * filtered list once and hands it to the adapter. onItemClick reads the row back through that same
 * adapter, so positions refer to the filtered list and not to meshBle's list.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterCommonScene;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the mesh's scenes (not the "all on" / "all off" rows, which no scene id stands
 * for); a tap returns it as "bundle_select_scene" with RESULT_OK.
 */
public class SelectSceneFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

    @Bind(R.id.fragment_select_scene_recyclerView)
    RecyclerView recyclerView;

    private AdapterCommonScene mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_scene;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        List<MeshScene> scenes = new ArrayList<>();
        for (MeshScene scene : meshBle.getSceneList()) {
            // A list holding ids Integer.MAX_VALUE, 5 and Integer.MIN_VALUE gives one row, scene
            // 5, at position 0.
            if (scene.getSceneId() != Integer.MAX_VALUE && scene.getSceneId() != Integer.MIN_VALUE) {
                scenes.add(scene);
            }
        }
        mAdapter = new AdapterCommonScene(getContext(), this, null);
        mAdapter.reload(scenes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        Intent data = new Intent();
        // position indexes the filtered list held by the adapter, so it cannot be used against
        // meshBle.getSceneList() directly.
        data.putExtra("bundle_select_scene", mAdapter.getItem(position));
        mBaseActivity.setResult(Activity.RESULT_OK, data);
        mBaseActivity.finish();
    }
}
