/*
 * Wraps Android framework calls whose availability depends on API level, so callers reach them
 * through one static class. Three methods call straight through. recreate, setLayerType and
 * setUiOptions first compare Build.VERSION.SDK_INT with the level in their annotation, and on
 * older devices they silently do nothing. The @TargetApi annotations only tell lint which level
 * each body assumes; they add no runtime check.
 */
package com.lannedex.mesh.ble.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import java.io.File;

public class MethodsCompat {
    @TargetApi(5)
    public static void overridePendingTransition(Activity activity, int enterAnim,
            int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    @TargetApi(7)
    public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind,
            BitmapFactory.Options options) {
        return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
    }

    @TargetApi(8)
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    @TargetApi(11)
    public static void recreate(Activity activity) {
        // Below API 11 the call is skipped, so the activity is not recreated and the caller gets
        // no signal of that.
        if (Build.VERSION.SDK_INT >= 11) {
            activity.recreate();
        }
    }

    @TargetApi(11)
    public static void setLayerType(View view, int layerType, Paint paint) {
        if (Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(layerType, paint);
        }
    }

    @TargetApi(14)
    public static void setUiOptions(Window window, int uiOptions) {
        if (Build.VERSION.SDK_INT >= 14) {
            window.setUiOptions(uiOptions);
        }
    }
}
