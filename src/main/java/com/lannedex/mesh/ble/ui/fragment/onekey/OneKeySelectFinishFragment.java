package com.lannedex.mesh.ble.ui.fragment.onekey;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Last step of the one-key wizard: short and long press actions, and finish.
 */
public class OneKeySelectFinishFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one_key_select_finish;
    }
}
