package com.lannedex.mesh.ble.ui.fragment.tune;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Picks a light or group for a light show row (argument and result "bundle_replace_element_id"; result "bundle_select_element_type").
 */
public class TuneSelectElementFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_select_element;
    }
}
