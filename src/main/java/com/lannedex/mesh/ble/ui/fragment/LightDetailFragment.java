package com.lannedex.mesh.ble.ui.fragment;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Controls a light, a group or all lights (argument "tag_device", a MeshAgent; the same key carries the result).
 */
public class LightDetailFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_detail;
    }
}
