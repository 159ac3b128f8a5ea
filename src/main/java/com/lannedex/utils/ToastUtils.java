/*
 * Shows Android toasts with a chosen duration or screen position, and skips any call whose text is
 * null so that no empty toast appears.
 */
package com.lannedex.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(Context context, CharSequence text) {
        if (text != null)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, CharSequence text) {
        if (text != null)
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (text != null)
            Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, CharSequence text, int gravity, int duration) {
        if (text != null) {
            Toast toast = Toast.makeText(context, text, duration);
            // Gravity is applied with zero x and y offsets, so the toast sits exactly at the
            // requested edge or corner.
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

}
