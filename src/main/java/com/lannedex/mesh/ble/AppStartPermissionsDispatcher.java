/*
 * Routes AppStart's two permission checks, coarse location and write storage, to its annotated
 * handlers. Each WithCheck method calls the protected method directly when the permission is
 * already held. Otherwise it gives a PermissionRequest to the rationale handler when the system
 * says an explanation is due, or asks the system right away. The answer comes back through
 * onRequestPermissionsResult, which uses the request code to pick the permission and then calls
 * the grant, denied or never-ask handler.
 */
package com.lannedex.mesh.ble;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AppStartPermissionsDispatcher {
  /**
   * Request codes 0 and 1 tie each system request to its result branch, so they must stay distinct
   * and match the codes passed to requestPermissions.
   */
  private static final int REQUEST_NEEDSPERMISSION = 0;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};

  private static final int REQUEST_NEEDSPERMISSIONBYWRITE = 1;

  private static final String[] PERMISSION_NEEDSPERMISSIONBYWRITE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

  private AppStartPermissionsDispatcher() {
  }

  static void needsPermissionWithCheck(AppStart target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      // True when the user has already refused once without choosing not to be asked again.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
        target.onShowRationalocation(new NeedsPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void needsPermissionByWriteWithCheck(AppStart target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSIONBYWRITE)) {
      target.needsPermissionByWrite();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYWRITE)) {
        target.onShowRationaleByWrite(new NeedsPermissionByWritePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSIONBYWRITE, REQUEST_NEEDSPERMISSIONBYWRITE);
      }
    }
  }

  static void onRequestPermissionsResult(AppStart target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
        // verifyPermissions needs every entry in grantResults to be granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermission();
        } else {
          // After a refusal, no rationale being due means the user chose not to be asked again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
            target.onNeverAskAgainLocation();
          } else {
            target.onPermissionDeniedLocation();
          }
        }
        break;
      case REQUEST_NEEDSPERMISSIONBYWRITE:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermissionByWrite();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSIONBYWRITE)) {
            target.onNeverAskAgainWrite();
          } else {
            target.onPermissionDeniedWrite();
          }
        }
        break;
        // Codes from any other request are ignored.
        default:
          break;
    }
  }

  private static final class NeedsPermissionPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending request does not keep a finished AppStart alive; proceed and cancel
     * do nothing once it has been collected.
     */
    private final WeakReference<AppStart> weakTarget;

    private NeedsPermissionPermissionRequest(AppStart target) {
      this.weakTarget = new WeakReference<AppStart>(target);
    }

    @Override
    public void proceed() {
      AppStart target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      AppStart target = weakTarget.get();
      if (target == null) return;
      // Cancelling is treated as a plain denial.
      target.onPermissionDeniedLocation();
    }
  }

  private static final class NeedsPermissionByWritePermissionRequest implements PermissionRequest {
    /**
     * Weak for the same reason as in the location request above.
     */
    private final WeakReference<AppStart> weakTarget;

    private NeedsPermissionByWritePermissionRequest(AppStart target) {
      this.weakTarget = new WeakReference<AppStart>(target);
    }

    @Override
    public void proceed() {
      AppStart target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSIONBYWRITE, REQUEST_NEEDSPERMISSIONBYWRITE);
    }

    @Override
    public void cancel() {
      AppStart target = weakTarget.get();
      if (target == null) return;
      // Cancelling is treated as a plain denial of storage access.
      target.onPermissionDeniedWrite();
    }
  }
}
