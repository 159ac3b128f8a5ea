package com.lannedex.hosts;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in (stubs/hosts) for the phone's audio capture, a shadow of Visualizer (use it with
 * {@code @Config(shadows = AudioCapture.class)}): Robolectric's, with the capture size range a
 * device reports; {@link #fft} hands one FFT capture to the visualizer given a listener last.
 */
@Implements(Visualizer.class)
public class AudioCapture extends ShadowVisualizer {

    private static AudioCapture last;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        last = this;
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    /** One capture of the sound playing: fft as the Visualizer gives it (real, imaginary pairs). */
    public static void fft(final byte[] fft) {
        last.setSource(new VisualizerSource() {
            @Override
            public int getFft(byte[] out) {
                System.arraycopy(fft, 0, out, 0, Math.min(fft.length, out.length));
                return Visualizer.SUCCESS;
            }
        });
        last.triggerDataCapture();
    }

    @Resetter
    public static void reset() {
        last = null;
    }
}
