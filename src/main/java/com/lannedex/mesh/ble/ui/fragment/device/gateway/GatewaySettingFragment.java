/*
 * Shows the gateway settings screen by inflating its layout without attaching it to the container,
 * and holds no state or logic.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;

/**
 * 网关设置
 */
public class GatewaySettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gateway_setting, container, false);
    }
}
