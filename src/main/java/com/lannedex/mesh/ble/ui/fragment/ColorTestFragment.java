/*
 * Test screen that, while started, sends a random colour to one mesh device every 200 ms, together
 * with the level and fade chosen on two seek bars, and plays an audio clip alongside. initView
 * reads the target device and finishes the activity if none was passed. It then prepares the
 * player, plus an equalizer and an FFT visualizer on the player's audio session. The start button
 * begins playback and the handler loop; the stop button pauses, rewinds and clears the queue;
 * onDestroyView stops the loop and releases the audio objects.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.widgets.HopSeekBar;
import com.lannedex.utils.LeLogUtils;

import java.util.Locale;
import java.util.Random;

public class ColorTestFragment extends SingleBackFragment {

    @Bind(R.id.fragment_color_test_seekbar_level)
    HopSeekBar seekBarLevel;
    @Bind(R.id.fragment_color_test_seekbar_fadetime)
    HopSeekBar seekBarFade;
    public static final String TAG_DEVICE = "TAG_DEVICE";
    public static boolean TestColor = false;
    private MeshDevice tagDevice;

    private boolean isStart = false;

    private MediaPlayer mMediaPlayer = null;

    Equalizer mEqualizer;
    Visualizer mVisualizer;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_color_test;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Level runs from 0 to 255 and starts midway at 127; fade runs from 0 to 10 and starts at
        // 1. Both are read fresh on each send.
        seekBarLevel.setMax(255);
        seekBarLevel.setProgress(127);
        seekBarFade.setMax(10);
        seekBarFade.setProgress(1);
        tagDevice = (MeshDevice) getArguments().getSerializable(TAG_DEVICE);
        if (tagDevice == null) {
            mBaseActivity.finish();
            return;
        }


        mMediaPlayer = MediaPlayer.create(getContext(), R.raw.qr_sacn);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVisualizer.setEnabled(false);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        // Priority 0 and the player's session id tie the equalizer to this clip's output.
        mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
        mEqualizer.setEnabled(true);
        mEqualizer.getNumberOfBands();

        int rate = Visualizer.getMaxCaptureRate();
        mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
        mVisualizer.setCaptureSize(256);
        // Captures FFT data only (waveform off, FFT on) at half the maximum capture rate, 256
        // samples per capture; both callbacks are empty.
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int i) {

            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {

            }
        }, rate / 2, false, true);
    }

    @OnClick({R.id.fragment_color_test_btn_start, R.id.fragment_color_test_btn_stop})
    public void test(View view) {
        switch (view.getId()) {
            case R.id.fragment_color_test_btn_start:
                // The isStart guards turn repeated start or stop taps into no-ops, so only one
                // message loop runs at a time.
                if (isStart) return;
                mMediaPlayer.start();
                isStart = true;
                handler.sendEmptyMessage(1);
                break;
            case R.id.fragment_color_test_btn_stop:
                if (!isStart) return;
                isStart = false;
                mMediaPlayer.pause();
                // Rewinds so that the next start plays the clip from the beginning.
                mMediaPlayer.seekTo(0);
                handler.removeMessages(1);
                handler.removeCallbacksAndMessages(null);
                break;
        }
    }


    final int COLOR_MIN = Color.parseColor("#000000");
    final int COLOR_MAX = Color.parseColor("#FFFFFF");
    int color = 0;

    private void call() {
        if (!isStart) return;
        int level = seekBarLevel.getProgress();
        int fade = seekBarFade.getProgress();
        int color = Color.parseColor(radomColor());
        LeLogUtils.e("color=" + color);
        // Sends the random colour as an ARGB int, with the current level and fade from the seek
        // bars, to the target's short address.
        meshBle.callMusicMode(tagDevice.getShortAddr(), color, level, fade, true);
        this.color++;
    }

    Random random = new Random();

    private String radomColor() {
        String r, g, b;
        // Each channel is a value from 0 to 255 in upper-case hex, zero-padded to two digits. For
        // example, nextInt returning 10 gives A, padded to 0A, so channels 10, 255 and 3 give
        // #0AFF03.
        r = Integer.toHexString(random.nextInt(256)).toUpperCase();
        g = Integer.toHexString(random.nextInt(256)).toUpperCase();
        b = Integer.toHexString(random.nextInt(256)).toUpperCase();
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;
        return String.format(Locale.getDefault(),"%s%s%s%s","#", r, g, b);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int oldColor = color;
                int newColor = COLOR_MAX;
                call();
                // Re-posts itself after each send, forming a 200 ms loop that lasts until stop or
                // onDestroyView removes the pending messages.
                handler.sendEmptyMessageDelayed(1, 200);
            }
        }
    };

    @Override
    public void onDestroyView() {
        isStart = false;
        handler.removeCallbacksAndMessages(null);
        // The null check skips release when initView finished early, before the player was
        // created; nulling the player keeps a second call from releasing it again.
        if (mMediaPlayer != null) {
            mVisualizer.release();
            mEqualizer.release();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroyView();
    }

}
