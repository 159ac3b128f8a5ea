package com.lannedex.mesh.ble.ui.fragment;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * Shows the current mesh as a QR code.
 */
public class QrCodeFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_code;
    }
}
