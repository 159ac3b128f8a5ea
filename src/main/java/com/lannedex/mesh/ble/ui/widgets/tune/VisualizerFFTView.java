/*
 * Draws up to mSpectrumNum vertical bars rising from the bottom edge. updateVisualizer reads its
 * input as interleaved byte pairs, stores one magnitude per pair, fills a small byte model and
 * invalidates. onDraw draws nothing until the first update, then spaces the bars evenly across the
 * width, each with height magnitude / max of the view height.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerFFTView extends View {
    private Rect mRect = new Rect();
    private Paint mForePaint = new Paint();
    private float[] mPoints;
    private byte[] mBytes;
    /**
     * Number of bars drawn and of model entries filled after the first.
     */
    private int mSpectrumNum = 6;

    public VisualizerFFTView(Context context) {
        super(context);
        init();
    }

    public VisualizerFFTView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualizerFFTView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        mBytes = null;
        // 2 << 3 is a 16 px stroke, the bar thickness.
        int strokeWidth = 2 << 3;
        mForePaint.setStrokeWidth(strokeWidth);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(0, 128, 255));
    }

    public void updateVisualizer(byte[] fft) {
        // One magnitude per byte pair: 1024 bytes give 512; an odd trailing byte is ignored.
        float[] magnitudes = new float[fft.length / 2];
        float[] phases = new float[fft.length / 2];
        for (int i = 0; i < fft.length / 2; i++) {
            float magnitude = (float) Math.hypot(fft[i * 2], fft[i * 2 + 1]);
            float phase = (float) Math.atan2(fft[i * 2 + 1], fft[i * 2]);
            magnitudes[i] = magnitude;
            phases[i] = phase;
        }
        magnitude = magnitudes;
        byte[] model = new byte[fft.length / 2 + 1];
        model[0] = (byte) Math.abs(fft[0]);
        // only the first mSpectrumNum bins are filled in
        for (int i = 1, j = 2; i < mSpectrumNum; ) {
            // Entry i comes from the pair at j = 2i; with mSpectrumNum 6 the last read is fft[11],
            // so the array needs at least 12 bytes.
            model[i] = (byte) Math.hypot(fft[j], fft[j + 1]);
            j += 2;
            i++;
        }
        mBytes = model;


        invalidate();
    }

    float[] magnitude = null;
    /**
     * max is about 360.6; a magnitude of that size would reach the full view height.
     */
    float max = (float) Math.hypot(255, 255);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null) {
            return;
        }
        // Reused between draws and reallocated only when too small, four floats (x0, y0, x1, y1)
        // per bar.
        if (mPoints == null || mPoints.length < mBytes.length * 4) {
            mPoints = new float[mBytes.length * 4];
        }
        Rect rect = mRect;
        rect.set(0, 0, getWidth(), getHeight());
        final int size = mSpectrumNum;

        int length = Math.min(size, magnitude.length);
        // The bar count is mSpectrumNum, capped by the magnitude array. If that array is empty,
        // this divides by zero.
        int pointWidth = rect.width() / length;
        int maxY = rect.height();
        for (int i = 0; i < length; i++) {
            if (mBytes[i] < 0) {
                mBytes[i] = 127;
            }
            // Each bar sits in the middle of its slot: width 600 and 6 bars give slots of 100, so
            // bar 2 is at x 250.
            int startX = i * pointWidth + pointWidth / 2;
            mPoints[i * 4] = startX;
            mPoints[i * 4 + 1] = maxY;
            mPoints[i * 4 + 2] = startX;
            // The top is measured up from the bottom: magnitude 180.3 in a 200 px view ends at y
            // 100.
            mPoints[i * 4 + 3] = maxY - magnitude[i] / max * maxY;
        }
        canvas.drawLines(mPoints, 0, length * 4, mForePaint);
    }
}
