/*
 * Routes ScanFragment's need for coarse location. needsPermissionWithCheck calls needsPermission
 * at once if the permission is held. Otherwise it either hands the fragment a request for its
 * rationale step or asks for the permission directly, with request code 5.
 * onRequestPermissionsResult, forwarded by the fragment, maps the answer for that code to
 * needsPermission, onNeverAskAgain or onPermissionDenied.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ScanFragmentPermissionsDispatcher {
  private static final int REQUEST_NEEDSPERMISSION = 5;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

  private ScanFragmentPermissionsDispatcher() {
  }

  static void needsPermissionWithCheck(@NonNull ScanFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
        target.onShowRationale(new ScanFragmentNeedsPermissionPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull ScanFragment target, int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermission();
        } else {
          // A refusal after which the system would no longer show a rationale is treated as
          // permanent.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
            target.onNeverAskAgain();
          } else {
            target.onPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Request handed to onShowRationale. It holds the fragment weakly, so once the fragment is
   * collected, proceed and cancel do nothing.
   */
  private static final class ScanFragmentNeedsPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<ScanFragment> weakTarget;

    private ScanFragmentNeedsPermissionPermissionRequest(ScanFragment target) {
      this.weakTarget = new WeakReference<ScanFragment>(target);
    }

    @Override
    public void proceed() {
      ScanFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      ScanFragment target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}
