/*
 * Draws audio data captured from a MediaPlayer's session as a filled shape. captureVisualizer
 * releases any earlier effects and attaches a Visualizer and an Equalizer to the player's session.
 * The waveform listener hands each capture to updateVisualizer, which stores it, clears the path
 * and invalidates; onDraw then renders the bytes in the style chosen by type. The effects are
 * released on detach or before the next capture.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lannedex.mesh.ble.R;
import com.lannedex.utils.LeBleUtils;
import com.lannedex.utils.LeLogUtils;

/**
 * 音频波形可视化 View
 */
public class TuneVisualizerView extends View {
    private Paint paint;
    private byte[] bytes;
    private Rect rect;
    private Path path;
    private float[] points;
    private Visualizer visualizer;
    private Equalizer equalizer;

    public TuneVisualizerView(Context context) {
        super(context);
        init();
    }

    public TuneVisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TuneVisualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TuneVisualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getResources().getColor(R.color.colorAccent));
        bytes = new byte[0];
        rect = new Rect();
        path = new Path();
    }

    /**
     * max is the capture rate in milliHertz, with negatives raised to 0; only waveform data is
     * requested, not FFT.
     */
    public void captureVisualizer(MediaPlayer player, int max) {
        releaseEffects();
        Visualizer visualizer = new Visualizer(player.getAudioSessionId());
        this.visualizer = visualizer;
        Equalizer equalizer = new Equalizer(-255, player.getAudioSessionId());
        this.equalizer = equalizer;
        // Android's Visualizer accepts setCaptureSize only while it is disabled, so it is enabled
        // again only after the setup is done.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                LeLogUtils.i(LeBleUtils.byte2Hex(bytes));
                updateVisualizer(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {

            }
        }, Math.max(0, max), true, false);
        visualizer.setEnabled(true);
        equalizer.setEnabled(true);
    }

    /**
     * Selects the drawing style in onDraw; only case 2 builds a filled path.
     */
    int type = 2;//0 柱状图 1 waveform 2 path

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // bytes starts as an empty array, so this check only catches a null passed to
        // updateVisualizer.
        if (bytes == null) return;

        rect.set(0, 0, getWidth(), getHeight() - getPaddingBottom());

        // Maps byte values 0 to 255 onto the height: a 510 px rect gives 2 px per unit.
        float percentY = rect.height() / 255f;

        switch (type) {
            case 0:
                // One 1 px bar per sample after the first, rising from the bottom.
                for (int i = 0; i < bytes.length - 1; i++) {
                    float left = getWidth() * i / (bytes.length - 1);
                    int unsignedByte = 0xff & bytes[i + 1];
                    float y = unsignedByte * percentY;
                    canvas.drawRect(left, rect.height() - y, left + 1, rect.height(), paint);
                }
                break;
            case 1:
                // Every 18th sample becomes a 6 px wide bar.
                for (int i = 0; i < bytes.length - 1; i += 18) {
                    float left = rect.width() * i / (bytes.length - 1);
                    int signedByte = (byte) (bytes[i + 1] + 128);
                    float y = signedByte * rect.height() / 128;
                    canvas.drawRect(left, rect.height() - y, left + 6, rect.height(), paint);
                }
                break;
            case 2:
                if (points == null || points.length < bytes.length * 4) {
                    points = new float[bytes.length * 4];
                }
                // The path runs from the bottom-left corner through one point per sample to the
                // bottom-right corner, so the FILL paint fills the area under the curve: 128
                // samples across 1270 px place points 10 px apart.
                path.moveTo(0, rect.height());

                for (int i = 0; i < bytes.length; i++) {
                    float left = rect.width() * i / (bytes.length - 1);
                    int unsignedByte = 0xff & bytes[i];
                    float y = unsignedByte * percentY;
                    path.lineTo(left, rect.height() - y);
                }
                path.lineTo(rect.width(), rect.height());
                canvas.drawPath(path, paint);

                break;

            default:

                break;
        }

    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        // Clearing the path here makes each new capture start a fresh shape.
        path.reset();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Native audio effects are released as soon as the view leaves the window.
        releaseEffects();
    }

    /**
     * Nulling the fields after release makes repeated calls do nothing.
     */
    private void releaseEffects() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }
}
