package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.base.XFragment;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Music rhythm tab: the lights follow the phone's songs (needs storage to find them) or the
 * microphone (needs recording).
 */
@RuntimePermissions
public class MusicRhythmFragment extends XFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_rhythm, container, false);
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void needsPermissionByScan() {
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onShowRationaleByScan(PermissionRequest request) {
        request.proceed();
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void needsPermissionByRecord() {
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void onShowRationaleByRecord(PermissionRequest request) {
        request.proceed();
    }
}
