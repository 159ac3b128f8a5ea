package com.lannedex.mesh.ble.ui.fragment;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * The stored meshes (regions); the one chosen becomes the newest share.
 */
public class RegionListFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_region_list;
    }
}
