package com.lannedex.mesh.ble.ui.fragment;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Chooses the grade the current mesh is shared with.
 */
public class ShareFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share;
    }
}
