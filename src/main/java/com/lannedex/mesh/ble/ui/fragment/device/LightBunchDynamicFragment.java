package com.lannedex.mesh.ble.ui.fragment.device;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Light modes of a bunch light.
 */
public class LightBunchDynamicFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_bunch_dynamic;
    }
}
