package com.lannedex.mesh.ble.ui.fragment;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Which lights a scene holds (argument "tag_scene", a MeshScene).
 */
public class SceneSettingsFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scene_settings;
    }
}
