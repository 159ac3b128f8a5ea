/*
 * Static helpers that read device and package facts from a Context: whether external-storage read
 * access is granted, the default display's size in pixels, and the app's own version code and
 * name. Package lookup failures come back as 0 or null instead of being thrown.
 */
package com.lannedex.mesh.ble.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * Request code for read and write storage
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 0;

    /**
     * Permission code for read and write storage
     */
    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks only READ_EXTERNAL_STORAGE and returns false when it is not granted; nothing is
     * requested here and requestCode does not affect the result.
     */
    public static boolean isVerifyStoragePermissions(@NonNull Context context, int requestCode) {
        boolean result = true;
        int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            result = false;
            if (context instanceof Activity) {
                // the permission is not requested from here
            }
        }
        return result;
    }

    public static int[] getDisplay(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Index 0 holds the width and index 1 the height, both as reported by the default display.
        return new int[]{windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight()};
    }

    public static int getVersionCode(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getVersionName(@NonNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
