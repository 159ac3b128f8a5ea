package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import com.lannedex.mesh.ble.R;

/**
 * Lights and groups bound to the gateway whose MAC is in argument "x_device".
 */
public class GatewayBindDeviceFragment extends BaseGatewayFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_bind_device;
    }
}
