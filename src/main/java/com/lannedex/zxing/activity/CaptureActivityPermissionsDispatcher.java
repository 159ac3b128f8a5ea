/*
 * Gates CaptureActivity's camera work and storage-read work behind runtime permissions. Each
 * WithCheck method runs the activity's callback at once if the permission is already held;
 * otherwise it asks the system using its own request code. The activity must then forward the
 * system's result to onRequestPermissionsResult. That method matches the code and reruns the same
 * callback only when the results count as granted.
 */
package com.lannedex.zxing.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CaptureActivityPermissionsDispatcher {
  private static final int REQUEST_NEEDSPERMISSION = 9;

  private static final String[] PERMISSION_NEEDSPERMISSION = {"android.permission.CAMERA"};

  private static final int REQUEST_NEEDSPERMISSIONREAD = 10;

  private static final String[] PERMISSION_NEEDSPERMISSIONREAD = {"android.permission.READ_EXTERNAL_STORAGE"};

  private CaptureActivityPermissionsDispatcher() {
  }

  static void needsPermissionWithCheck(CaptureActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }
  }

  static void needsPermissionReadWithCheck(CaptureActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSIONREAD)) {
      target.needsPermissionRead();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSIONREAD, REQUEST_NEEDSPERMISSIONREAD);
    }
  }

  static void onRequestPermissionsResult(CaptureActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermission();
        }
        break;
      case REQUEST_NEEDSPERMISSIONREAD:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermissionRead();
        }
        break;
      // Codes other than 9 and 10 belong to other requests and are ignored; a denied request
      // likewise calls nothing.
      default:
        break;
    }
  }
}
