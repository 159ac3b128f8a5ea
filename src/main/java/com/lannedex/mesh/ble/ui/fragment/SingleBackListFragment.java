package com.lannedex.mesh.ble.ui.fragment;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Picks one of a list of strings (arguments "bundle_title", "bundle_datas"; result "back_index").
 */
public class SingleBackListFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_single_back_list;
    }
}
