package com.lannedex.mesh.ble.ui.fragment.device;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Picks a light mode for a device main type (argument "bundle_device_main_type"; result "bundle_dynamic", a Dynamic).
 */
public class LightSelectDynamicFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_select_dynamic;
    }
}
