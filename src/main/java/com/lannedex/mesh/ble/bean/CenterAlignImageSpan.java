/*
 * Draws an image span centred on the middle of the line's text instead of on the baseline.
 */
package com.lannedex.mesh.ble.bean;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {

    public CenterAlignImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Offsets the text midpoint by half the drawable's height. Example: y 40, ascent -30 and
        // descent 8 give a midpoint of 29. With a bounds bottom of 20 the offset is 19, so the
        // image spans 19 to 39. save and restore keep this translation out of later drawing.
        int transationY = ((y + fm.descent + y + fm.ascent) / 2) - d.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transationY);
        d.draw(canvas);
        canvas.restore();
    }
}
