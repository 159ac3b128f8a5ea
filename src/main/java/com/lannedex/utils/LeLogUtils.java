/*
 * Holds a static switch plus five level wrappers. Each wrapper forwards to android.util.Log under
 * the LeLog tag only while debug is true. String.valueOf turns a null message into the text "null"
 * instead of passing null to Log.
 */
package com.lannedex.utils;

import android.util.Log;

/**
 * android.util.Log under one tag; nothing is logged until openDebug(true).
 */
public class LeLogUtils {

    private static final String TAG = "LeLog";

    private static boolean debug = false;

    public static void openDebug(boolean open) {
        debug = open;
    }

    public static void v(String msg) {
        if (debug) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (debug) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (debug) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (debug) Log.e(TAG, String.valueOf(msg));
    }
}
