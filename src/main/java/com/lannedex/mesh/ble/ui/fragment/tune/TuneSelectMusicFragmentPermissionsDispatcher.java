/*
 * Routes the music screen's storage permission flow. If READ_EXTERNAL_STORAGE is already held, it
 * scans at once. Otherwise it calls the rationale hook or asks the system under request code 6,
 * and the fragment's onRequestPermissionsResult passes the answer back here to either scan or
 * report denial.
 */
package com.lannedex.mesh.ble.ui.fragment.tune;

import android.Manifest;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TuneSelectMusicFragmentPermissionsDispatcher {
  private static final int REQUEST_NEEDSPERMISSIONBYSCAN = 6;

  private static final String[] PERMISSION_NEEDSPERMISSIONBYSCAN = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};

  private TuneSelectMusicFragmentPermissionsDispatcher() {
  }

  static void needsPermissionByScanWithCheck(TuneSelectMusicFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDSPERMISSIONBYSCAN)) {
      target.needsPermissionByScan();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYSCAN)) {
        target.onShowRationaleByScan(new NeedsPermissionByScanPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYSCAN, REQUEST_NEEDSPERMISSIONBYSCAN);
      }
    }
  }

  static void onRequestPermissionsResult(TuneSelectMusicFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSIONBYSCAN:
        // Scans only if every requested permission was granted; results for other request codes
        // are ignored.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermissionByScan();
        } else {
          target.onPermissionDenied();
        }
        break;
      default:
        break;
    }
  }

  private static final class NeedsPermissionByScanPermissionRequest implements PermissionRequest {
    /**
     * A weak reference lets the fragment be collected while this request is pending; proceed and
     * cancel then do nothing.
     */
    private final WeakReference<TuneSelectMusicFragment> weakTarget;

    private NeedsPermissionByScanPermissionRequest(TuneSelectMusicFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      TuneSelectMusicFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDSPERMISSIONBYSCAN, REQUEST_NEEDSPERMISSIONBYSCAN);
    }

    @Override
    public void cancel() {
      TuneSelectMusicFragment target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
