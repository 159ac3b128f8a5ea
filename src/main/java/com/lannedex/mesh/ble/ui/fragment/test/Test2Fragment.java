/*
 * Shows the fragment_test2 layout as a single-back page and adds no behaviour of its own.
 */
package com.lannedex.mesh.ble.ui.fragment.test;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Developer test page 2.
 */
public class Test2Fragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test2;
    }
}
