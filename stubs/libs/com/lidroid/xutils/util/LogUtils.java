/*
 * Stand-in for xUtils 2's LogUtils (no registry serves xUtils 2): static log calls, written to
 * android.util.Log under one tag.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {
    /**
     * Fixed tag; xUtils 2 builds each tag from the calling method.
     */
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
