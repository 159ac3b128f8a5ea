package com.lannedex.zxing.activity;

import android.Manifest;
import android.os.Bundle;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.base.XActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Reads a QR code with the camera, or from a picture in the gallery.
 */
@RuntimePermissions
public class CaptureActivity extends XActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void needsPermission() {
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void needsPermissionRead() {
    }
}
