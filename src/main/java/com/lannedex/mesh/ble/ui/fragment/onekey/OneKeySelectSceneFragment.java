/*
 * Shows the saved scenes as a one-key choice, without a Next button: tapping a scene finishes the
 * step at once. Scenes with ids 0, Integer.MAX_VALUE or Integer.MIN_VALUE are removed before
 * display. Unnamed scenes are labelled with the scene label followed by their id. Subclasses add
 * the preselection for the short-click and long-click variants.
 */
package com.lannedex.mesh.ble.ui.fragment.onekey;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.ui.fragment.BaseSelectFragment;

import java.util.List;
import java.util.Locale;

public class OneKeySelectSceneFragment extends BaseSelectFragment<MeshScene> {

    private int oldPosition = 0;

    @Override
    public String getMainTitleEx(int position) {
        String name = null;
        MeshScene item = mAdapter.getItem(position);
        if (item != null) {
            name = item.getSceneName();
            if (TextUtils.isEmpty(name)) {
                name = String.format(Locale.getDefault(), "%s%d", getResources().getString(R.string.tab_scene), item.getSceneId());
            }
        }
        return name;
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
    }

    @Override
    protected void initInstances(View rootView) {
        super.initInstances(rootView);
        tvLable.setText(R.string.onekey_lable_open_scene);
        btnNext.setVisibility(View.GONE);
        List<MeshScene> savedScenes = MeshScene.getScenes("");
        // The loop walks backwards so that each removal shifts only elements that have already
        // been checked.
        for (int i = savedScenes.size() - 1; i >= 0; i--) {
            int sceneId = savedScenes.get(i).getSceneId();
            if (sceneId == Integer.MAX_VALUE || sceneId == Integer.MIN_VALUE || sceneId == 0) {
                savedScenes.remove(i);
            }
        }
        mAdapter.reload(savedScenes);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }

    @Override
    public void onItemClick(@NonNull View v, int position) {//场景已经被选中
        super.onItemClick(v, position);
        if (mViewListener != null) {
            // The tapped scene travels on btnNext's tag under R.id.onekey_select_scene, and
            // btnNext is passed as the clicked view even though it is hidden.
            btnNext.setTag(R.id.onekey_select_scene, mAdapter.getItem(position));
            mViewListener.OnFragmentClick(btnNext);
        }
    }

    @Override
    protected int getIconResIdEx(int position) {
        return R.drawable.icon_scene;
    }
}
