/*
 * Shows the installed app's version name and version code, formatted through a string resource
 * once the view is set up.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.utils.DeviceUtils;

/**
 * The app and its version.
 */
public class AboutFragment extends SingleBackFragmentEx {

    @Bind(R.id.fragment_about_tv_version)
    TextView tvVersion;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The format string gets the version name as its first argument and the version code as
        // its second.
        tvVersion.setText(getString(R.string.lable_version, DeviceUtils.getVersionName(getContext()),
                DeviceUtils.getVersionCode(getContext())));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }
}
