/*
 * Turns sound into light commands from two sources: the player's FFT captures while a song plays,
 * and a worker thread that reads the microphone. Both reduce a capture to a loudness and call
 * onRhythm, which holds the state shared across captures: the running average, the throttle time,
 * the colour step and whether the lights are lit. Ticking the microphone stops the player and
 * starts recording, and picking a song unticks it and stops recording, so each source switches the
 * other off. The permission methods are reached through the generated PermissionsDispatcher calls.
 */
package com.lannedex.mesh.ble.ui.fragment.rhythm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.AdapterMusic;
import com.lannedex.mesh.ble.adapter.MeshBaseHolder;
import com.lannedex.mesh.ble.bean.MeshAgent;
import com.lannedex.mesh.ble.bean.music.MusicLoopMode;
import com.lannedex.mesh.ble.bean.rhythm.MusicItem;
import com.lannedex.mesh.ble.bean.rhythm.RhythmInfo;
import com.lannedex.mesh.ble.bean.tune.IMeshTuneMode;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.base.XFragment;
import com.lannedex.mesh.ble.ui.widgets.tune.TunePlayView;
import com.lannedex.mesh.ble.ui.widgets.tune.TuneVisualizerView;
import com.lannedex.mesh.ble.ui.widgets.tune.VisualizerFFTView;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Music rhythm tab: the lights follow the phone's songs (needs storage to find them) or the
 * microphone (needs recording). Each capture of the sound gives a loudness; one well above the
 * running average is a beat, which sends the lights a colour chosen by the RhythmInfo settings
 * (colour mode and hue range), at a brightness from the loudness and the maximum brightness,
 * fading (gradual) or not (jump, disco); in disco mode the lights go dark again after a beat.
 */
@RuntimePermissions
public class MusicRhythmFragment extends XFragment implements MeshBaseHolder.OnItemClick, TunePlayView.MusicPlayCallback {

    /**
     * Request code of the light picker; its result replaces target.
     */
    private static final int RQ_SELECT_LIGHTS = 102;
    /** Shortest time between two commands to the lights, in ms, so the mesh is not flooded. */
    private static final int CALL_INTERVAL = 200;
    /** A beat is louder than this many times the running average, and than BEAT_MIN. */
    private static final float BEAT_RATIO = 1.3f;
    private static final float BEAT_MIN = 0.05f;
    /** The running average follows each capture by this fraction. */
    private static final float AVERAGE_WEIGHT = 0.125f;
    /** The FFT bins (after the first) whose loudness counts: the bass, where the beat is. */
    private static final int BASS_BINS = 5;
    /** How many colours the order mode steps through the hue range. */
    private static final int ORDER_COLORS = 7;
    /**
     * Microphone sample rate in Hz, recorded as mono 16-bit PCM.
     */
    private static final int RECORD_RATE = 8000;

    @Bind(R.id.fragment_music_rhythm_tv_lights)
    TextView tvLights;
    @Bind(R.id.fragment_music_rhythm_cb_microphone)
    CheckBox cbMicrophone;
    @Bind(R.id.fragment_music_rhythm_fft)
    VisualizerFFTView fftView;
    @Bind(R.id.fragment_music_rhythm_waveform)
    TuneVisualizerView waveformView;
    @Bind(R.id.fragment_music_rhythm_player)
    TunePlayView playView;
    @Bind(R.id.fragment_music_rhythm_list)
    RecyclerView musicList;

    private AdapterMusic mAdapter;
    /** The lights the rhythm goes to: all lights (address -1) until others are chosen. */
    private MeshAgent target;
    /**
     * Running loudness average on a 0..1 scale, starting at 0. Every capture moves it, including
     * those that send nothing.
     */
    private float average;
    /**
     * uptimeMillis time before which onRhythm sends nothing. It is set only after a command has
     * gone out.
     */
    private long nextCall;
    /**
     * Next step of the order colour mode, from 0 to ORDER_COLORS - 1. It advances only on beats in
     * that mode.
     */
    private int orderIndex;
    /**
     * True from a beat colour until the disco blackout has been sent.
     */
    private boolean lightOn;
    /**
     * The recording in progress, or null. The worker thread loops only while this still holds its
     * own record, so setting it to null or to a newer record ends that thread. volatile makes the
     * main thread's write visible to the worker.
     */
    private volatile AudioRecord audioRecord;
    /**
     * Bound to the thread that creates the fragment. Microphone results are posted here so that
     * views are touched off the worker thread.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_rhythm, container, false);
        ButterKnife.bind(this, view);
        target = new MeshAgent(getString(R.string.lights_all), R.drawable.icon_light_all, Integer.MAX_VALUE);
        target.setShortAddr(-1);
        tvLights.setText(target.getName());
        mAdapter = new AdapterMusic(getContext(), this);
        musicList.setLayoutManager(new LinearLayoutManager(getContext()));
        musicList.setAdapter(mAdapter);
        playView.openFft();
        playView.setTunePlayCallback(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ending the recording before the unbind makes any posted results see that audioRecord has
        // changed, so they return without touching the unbound waveform view.
        stopRecord();
        ButterKnife.unbind(this);
    }

    /**
     * The songs are looked for when the tab is first shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // An empty list starts the scan again on the next show, even after a scan that found
        // nothing. The WithCheck call scans at once if storage may be read, and otherwise asks for
        // the permission first.
        if (!hidden && mAdapter.getItemCount() == 0) {
            MusicRhythmFragmentPermissionsDispatcher.needsPermissionByScanWithCheck(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MusicRhythmFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void needsPermissionByScan() {
        // The projection order fixes the column indexes read below: 0 title, 1 data path, 2
        // artist, 3 duration.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION}, null, null, null);
        // A null cursor leaves the list empty, so the next show scans again.
        if (cursor == null) return;
        List<MusicItem> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            songs.add(new MusicItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
        }
        cursor.close();
        mAdapter.reload(songs);
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onShowRationaleByScan(PermissionRequest request) {
        // The request goes ahead without showing any explanation.
        request.proceed();
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void needsPermissionByRecord() {
        // The permission may be granted after the box was unticked, and a second grant must not
        // start a second recorder; these two checks cover both cases.
        if (!cbMicrophone.isChecked() || audioRecord != null) return;
        // The size is in bytes, so with 16-bit samples the buffer holds size / 2 shorts.
        int size = AudioRecord.getMinBufferSize(RECORD_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        final short[] samples = new short[size / 2];
        // Set before the thread starts, so the loop condition holds from the first pass.
        audioRecord = record;
        record.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Identity check: stopRecord or a newer record ends this loop. The record is then
                // stopped and released on this thread.
                while (audioRecord == record) {
                    int count = record.read(samples, 0, samples.length);
                    // A count of zero or less (no data, or a read error code) is skipped and the
                    // read is tried again.
                    if (count <= 0) continue;
                    // 8-bit unsigned samples, as the waveform view draws them
                    final byte[] waveform = new byte[count];
                    int peak = 0;
                    for (int i = 0; i < count; i++) {
                        // Takes the top 8 bits and shifts them by 128: -32768 gives 0, 0 gives
                        // 128, and 32767 gives 255, stored as byte -1.
                        waveform[i] = (byte) ((samples[i] >> 8) + 128);
                        peak = Math.max(peak, Math.abs(samples[i]));
                    }
                    // Peak over the buffer on a 0..1 scale: a peak of 16384 gives 0.5. -32768
                    // widens to int, so its absolute value is 32768 and gives exactly 1.
                    final float loudness = peak / 32768f;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posts queued before stopRecord, or posts for an older record, are
                            // dropped here.
                            if (audioRecord != record) return;
                            waveformView.updateVisualizer(waveform);
                            onRhythm(loudness);
                        }
                    });
                }
                record.stop();
                record.release();
            }
        }).start();
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void onShowRationaleByRecord(PermissionRequest request) {
        request.proceed();
    }

    private void stopRecord() {
        audioRecord = null;
    }

    /**
     * The microphone replaces the song: it stops the player and shows the waveform.
     */
    @OnClick(R.id.fragment_music_rhythm_cb_microphone)
    void onClickMicrophone() {
        boolean microphone = cbMicrophone.isChecked();
        // The FFT view belongs to the player and the waveform view to the microphone, so only the
        // active source's view is shown.
        fftView.setVisibility(microphone ? View.GONE : View.VISIBLE);
        waveformView.setVisibility(microphone ? View.VISIBLE : View.GONE);
        if (microphone) {
            playView.stopPlay();
            // Recording starts only through the dispatcher, which asks for RECORD_AUDIO first when
            // needed.
            MusicRhythmFragmentPermissionsDispatcher.needsPermissionByRecordWithCheck(this);
        } else {
            stopRecord();
        }
    }

    @OnClick(R.id.fragment_music_rhythm_tv_lights)
    void onClickLights() {
        SingleBackActivity.showSimpleBackForResult(this, RQ_SELECT_LIGHTS, SingleBackPage.MUSIC_SELECT, new Bundle());
    }

    @OnClick(R.id.fragment_music_rhythm_btn_settings)
    void onClickSettings() {
        SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.MUSIC_RHYTHM_SETTIN);
    }

    @OnClick(R.id.fragment_music_rhythm_btn_previous)
    void onClickPrevious() {
        mAdapter.previous();
    }

    @OnClick(R.id.fragment_music_rhythm_btn_next)
    void onClickNext() {
        mAdapter.next();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RQ_SELECT_LIGHTS && resultCode == Activity.RESULT_OK && data != null) {
            // The picker returns a MeshAgent under the key music_select_angle. Any other result
            // goes to the parent.
            target = (MeshAgent) data.getSerializableExtra("music_select_angle");
            tvLights.setText(target.getName());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A tapped song, or the one the list moved to (view null), plays from its start.
     */
    @Override
    public void onItemClick(View view, int position) {
        MusicItem song = mAdapter.getItem(position);
        MeshTune tune = new MeshTune(IMeshTuneMode.TYPE_MESH_TUNE_HAS_MUSIC);
        tune.setMusicItem(song);
        // setChecked does not fire the click listener, so onClickMicrophone is called directly to
        // swap the views back and stop recording.
        if (cbMicrophone.isChecked()) {
            cbMicrophone.setChecked(false);
            onClickMicrophone();
        }
        if (playView.getMeshTune() == null) {
            playView.initMediaPlayer();  // made for the first song played
        }
        // Stopping first lets the new song replace one that is still playing.
        playView.stopPlay();
        playView.setMeshTune(tune);
        playView.startPlay();
    }

    /**
     * The end of a song goes on as the player's loop mode says: the same song, a random one or the
     * next in the list.
     */
    @Override
    public void musicPlayStop() {
        playView.stopPlay();
        // Any other loop mode leaves the player stopped.
        switch (playView.getLoopAction()) {
            case MusicLoopMode.LOOP_MODE_SINGLE:
                mAdapter.next(mAdapter.getCurPosition());
                break;
            case MusicLoopMode.LOOP_MODE_RANDOM:
                mAdapter.random();
                break;
            case MusicLoopMode.LOOP_MODE_LIST:
                mAdapter.next();
                break;
            default:
                break;
        }
    }

    @Override
    public void musicPlayStart() {
    }

    @Override
    public void musicPlayPause() {
    }

    @Override
    public void musicPlayResume() {
    }

    @Override
    public void musicPlayProgressChanged(int progress, boolean fromUser) {
    }

    @Override
    public void musicPlayDataCapture(byte[] fft, byte[] waveform, int samplingRate) {
        if (fft == null) return;
        fftView.updateVisualizer(fft);
        // pairs of real and imaginary parts follow the first two bytes
        int bins = Math.min(BASS_BINS, fft.length / 2 - 1);
        float sum = 0;
        for (int i = 1; i <= bins; i++) {
            sum += Math.hypot(fft[2 * i], fft[2 * i + 1]);
        }
        // Average bin magnitude divided by 128 and capped at 1: magnitudes averaging 64 give 0.5.
        // A byte pair can reach about 181, which is why the cap is needed.
        onRhythm(bins > 0 ? Math.min(1f, sum / bins / 128f) : 0f);
    }

    /**
     * One capture of the sound, loudness 0..1.
     */
    private void onRhythm(float loudness) {
        // The beat is judged against the average before this capture updates it. With average 0.2
        // and loudness 0.4: 0.4 > 0.05 and 0.4 > 0.26, so it is a beat, and the average then
        // becomes 0.2 + 0.2 * 0.125 = 0.225.
        boolean beat = loudness > BEAT_MIN && loudness > average * BEAT_RATIO;
        average += (loudness - average) * AVERAGE_WEIGHT;
        long now = SystemClock.uptimeMillis();
        // The average was updated before this check, so throttled captures still count. Within
        // CALL_INTERVAL of the last command, or with no meshBle, nothing is sent.
        if (meshBle == null || now < nextCall) return;
        RhythmInfo info = mAppContext.getRhythmInfo();
        if (beat) {
            // getHue receives the loudness as its index. In order mode it receives the step
            // instead, which then advances and wraps from 6 back to 0.
            float index = loudness;
            if (info.getColorModeId() == RhythmInfo.COLOR_MODE_ORDER) {
                index = orderIndex;
                orderIndex = (orderIndex + 1) % ORDER_COLORS;
            }
            // The hue is kept below 360 and shown at full saturation and value.
            int color = Color.HSVToColor(new float[]{info.getHue(index, ORDER_COLORS) % 360, 1f, 1f});
            // The maximum brightness is scaled by loudness and truncated, but never goes below 1.
            // Maximum 100 with loudness 0.37 gives 37; maximum 10 with loudness 0.06 gives 0.6,
            // which truncates to 0 and is raised to 1.
            int level = Math.max(1, (int) (info.getMaxBrightness() * loudness));
            int fade = info.getChangeModeId() == RhythmInfo.CHANGE_MODE_GRADUAL ? 1 : 0;
            meshBle.callMusicMode(target.getShortAddr(), color, level, fade, true);
            lightOn = true;
        } else if (info.isDiscoMode() && lightOn) {
            // Disco mode darkens the lights on the first non-beat capture after a beat, with level
            // 0 and false as the last argument. Clearing lightOn limits this to one command.
            meshBle.callMusicMode(target.getShortAddr(), Color.BLACK, 0, 0, false);
            lightOn = false;
        } else {
            // Nothing was sent, so nextCall stays as it was and the next capture may send at once.
            return;
        }
        nextCall = now + CALL_INTERVAL;
    }
}
