package com.lannedex.mesh.ble.ui.fragment.tune;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * The saved light shows.
 */
public class TuneListFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_list;
    }
}
