/*
 * Runs a playback timeline panel for one MeshTune. It inflates a play button, a loop-mode button,
 * a name label, two time labels and a seek bar, and drives a MediaPlayer when the tune has a
 * playable file. One AtomicInteger holds the play state; button clicks, seek-bar drags and the
 * MediaPlayer prepare and seek callbacks read it to choose between start, pause, resume and stop.
 * While playing, a handler message every 100 ms moves the seek bar forward by elapsed time, and
 * reaching the total time stops playback. initMediaPlayer and setMeshTune must be called before
 * playing, and optional Visualizer capture sends FFT or waveform data to the callback.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Message;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.BaseHandler;
import com.lannedex.mesh.ble.bean.music.MusicLoopMode;
import com.lannedex.mesh.ble.bean.music.MusicPlayMode;
import com.lannedex.mesh.ble.bean.tune.MeshTune;
import com.lannedex.utils.LeLogUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @desception 调律时间轴控件
 */
public class TunePlayView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    /**
     * Message code for the refresh chain: sendMsgRefresh posts it and pauseMsgRefresh removes it.
     */
    private static final int MSG_REFRESH_PROGRESS = 0x86;//接口刷新播放时间的Msg
    /**
     * Used both as the handler delay and as the amount added to the bar on each tick, so progress
     * counts milliseconds of elapsed time: ten ticks add 1000 and show 00:01.
     */
    private static final int PROGRESS_DELAY = 100;//刷新间隔（毫秒）
    /**
     * Read by onStopTrackingTouch: when true, dropping the bar while stopped (mode -1) starts
     * playback.
     */
    private static final boolean SUPPORT_PLAY_ENT_REWIND = true;//播放完了之后，拖动进度条是否从头开始播放
    private static final boolean SUPPORT_DRAG_END_TO_PLAY = true;//进度条拖动完毕之后是否自动回复上一次的播放按键状态(true: 恢复上一次的播放状态，false：切换为暂停状态)
    /**
     * Worked out once when the class loads and passed as the capture rate in musicCall.
     */
    private static final int musicMaxCaptureRate = Visualizer.getMaxCaptureRate() / 6;

    /**
     * Play state, created at -1 on first read. Values used here: -1 stopped, 0 preparing, 1
     * playing, 2 paused by the button, 4 paused by a drag, and 3 held only while stopPlay resets
     * the bar.
     */
    private AtomicInteger atomicPlayMode;
    /**
     * Loop mode, created at 8 on first read and cycled 4 → 8 → 2 → 4 by changeLoopNext.
     */
    private AtomicInteger atomicLoop;

    private AppCompatSeekBar seekBar;
    private TextView lablePlayingTime, lableTotalTime, lableName;
    private ImageButton ibtnPlay, ibtnLoopMode;
    private MeshTune meshTune;//曲目实体
    private MediaPlayer mediaPlayer;// 用来播放音乐
    private HandlerRefresh uiHandler = null;//进度条滑动时间刷新界面的handler
    private MusicPlayCallback playCallback;//播放界面数据回调

    /**
     * Set by openFft, openWaveform and closeDataCaption, which allow at most one of the two flags
     * to be true.
     */
    private boolean userFft = false;//是否需要fft频谱数据
    private boolean userWaveform = false;//是否需要频谱波形数据
    /**
     * Rebuilt by musicCall on every prepare and released on detach.
     */
    private Visualizer mVisualizer;//频谱数据捕获实例
    private Equalizer mEqualizer;//音频均衡实例

    /**
     * 播放界面进度回调
     */
    public interface MusicPlayCallback {
        //播放停止
        void musicPlayStop();

        //播放开始
        void musicPlayStart();

        //播放暂停
        void musicPlayPause();

        //播放恢复
        void musicPlayResume();

        /**
         * 当音频播放拖动快进进度汇报
         *
         * @param progress   进度
         * @param fromUser   是否是用户拖动 true是  false程序更新
         */
        void musicPlayProgressChanged(int progress, boolean fromUser);

        /**
         * 音频播放过程中回调Visualizer捕获的数据
         *
         * @param fft         Fft
         * @param waveform    波形
         * @param samplingRate 采样率
         */
        void musicPlayDataCapture(byte[] fft, byte[] waveform, int samplingRate);
    }

    /**
     * 播放状态
     *
     * @param loopMode 目标播放状态
     */
    private void exectPlayAction(@MusicPlayMode int loopMode) {
        // The read goes through getAtomicPlayMode, so the atomic exists before compareAndSet. A
        // retry happens only if the value changed between the read and the swap, so the loop
        // always ends by storing loopMode.
        while (true) {
            int current = getAtomicPlayMode();
            if (atomicPlayMode.compareAndSet(current, loopMode)) {
                return;
            }
        }
    }

    /**
     * 获取当前播放状态
     *
     * @return 返回当前播放状态
     */
    private int getAtomicPlayMode() {
        // Lazy creation means the first read returns -1, which onClick treats as stopped and
        // answers with onMusicStart.
        if (atomicPlayMode == null) {
            atomicPlayMode = new AtomicInteger(-1);
        }
        return atomicPlayMode.get();
    }

    /**
     * 循环播放操作执行
     *
     * @param loopMode 目标循环状态
     */
    private void exectLoopAction(@MusicLoopMode int loopMode) {
        // Same retry-until-swapped pattern as exectPlayAction, and getLoopAction makes sure the
        // atomic exists.
        while (true) {
            int current = getLoopAction();
            if (atomicLoop.compareAndSet(current, loopMode)) {
                return;
            }
        }
    }

    /**
     * 获取当前循环模式
     *
     * @return 返回当前循环状态
     */
    public int getLoopAction() {
        // The default of 8 is shown by showLoopDrawable with the list drawable.
        if (atomicLoop == null) {
            atomicLoop = new AtomicInteger(8);
        }
        return atomicLoop.get();
    }

    /**
     * 锁定当前循环模式
     *
     * @param controlLoopNext 指定固定循环模式
     */
    public void lockLoopMode(@MusicLoopMode int controlLoopNext) {
        // Stores the mode, redraws the button and then disables it; unLockLoopMode, or
        // setEnabled(true) on this view, enables it again.
        exectLoopAction(controlLoopNext);
        showLoopDrawable();
        ibtnLoopMode.setEnabled(false);
    }

    /**
     * 设置曲目
     *
     * @param meshTune
     */
    public void setMeshTune(MeshTune meshTune) {
        // Stored first because getTotalTime reads the field. A null argument is stored and then
        // throws at getMusicFileName.
        this.meshTune = meshTune;
        this.setTotalTime(getTotalTime());
        String musicName = meshTune.getMusicFileName();
        // An empty file name falls back to the same menu_tune text that reset() shows.
        if (TextUtils.isEmpty(musicName)) {
            musicName = getResources().getString(R.string.menu_tune);
        }
        lableName.setText(musicName);
    }

    public TunePlayView(Context context) {
        this(context, null);
    }

    public TunePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TunePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化化视图
     */
    private void initView() {
        // Inflates the panel's children into this layout; onFinishInflate looks them up.
        inflate(getContext(), R.layout.layout_tune_play_panel, this);
        uiHandler = new HandlerRefresh(this);
    }

    /**
     * 初始化播放器
     */
    public void initMediaPlayer() {
        // onMusicStart and onMusicPlay use mediaPlayer without a null check, so this must run
        // before playing a tune whose canPlayMusic is true, and again after releasePlay or detach.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Each refresh message moves the timeline forward once and then schedules the next one. The
     * chain runs until sendMsgRefresh finds the view not playing or pauseMsgRefresh removes the
     * pending message.
     */
    static class HandlerRefresh extends BaseHandler<TunePlayView> {
        HandlerRefresh(TunePlayView target) {
            super(target);
        }

        @Override
        protected TunePlayView getTarget() {
            return super.getTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            // When getTarget returns null, the message is dropped and no new one is scheduled, so
            // the chain ends.
            if (getTarget() == null) {
                return;
            }
            if (msg.what == MSG_REFRESH_PROGRESS) {
                //刷新播放时间
                getTarget().msgRefresh();
                //安排下一次刷新
                getTarget().sendMsgRefresh();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and also for the code's own setProgress calls (timer, reset,
        // seekTo), so the time label always matches the bar.
        refreshPlayTime(progress);
        if (this.playCallback != null) {
            this.playCallback.musicPlayProgressChanged(progress, fromUser);
        }
    }

    /**
     * ★★★★★★★★
     * 处理手动拖动进度,防止与播放进程更新互相抢占位置
     *
     * @param seekBar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //当拖动时，强制暂停播放，保证拖动的体验效果
        onMusicPause(true);
    }

    /**
     * ★★★★★★★★
     * 处理手动拖动进度回调，处理完成回拨给UI
     *
     * @param seekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the final drop position with fromUser true, even though onProgressChanged
        // already reported each step of the drag.
        if (this.playCallback != null) {
            this.playCallback.musicPlayProgressChanged(seekBar.getProgress(), true);
        }

        // Example of case -1: after a stop the user drags to 30000. onMusicStart prepares the
        // file, onPrepared finds the player at 0 and seeks to 30000, and onSeekComplete starts
        // playback from there.
        switch (getAtomicPlayMode()) {
            case -1:
                if (SUPPORT_PLAY_ENT_REWIND) {
                    //播放完成之后 ，只处理回滚播放事件
                    onMusicStart();
                }
                break;
            // In modes 3, 2 and 0 the drop only moves the bar. After a button pause, the next
            // resume sees that progress differs from the player position and seeks to it.
            case 3:
                break;
            case 2:
                break;
            case 0:
                break;
            // onStartTrackingTouch turned a drag that began during playback into mode 4, so mode 1
            // never reaches this switch. Resuming seeks to the drop point.
            case 4:
                //拖动结束，恢复拖动前的播放状态
                onMusicResume();
                break;
        }
    }

    /**
     * The two capture modes cannot both be on. Capture is set up only in onPrepared, so the flags
     * must be set before starting; changing them later only filters what the listener forwards.
     */
    public void openFft() {
        this.userFft = true;
        this.userWaveform = false;
    }

    public void openWaveform() {
        this.userWaveform = true;
        this.userFft = false;
    }

    public void closeDataCaption() {
        this.userFft = false;
        this.userWaveform = false;
    }

    /**
     * 启动播放
     */
    public void startPlay() {
        onMusicStart();
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // The player is paused and stopped only when it reports playing. The mode then goes 3 →
        // -1, and reset in between keeps the tune's total time but sets the bar and label to zero.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
        }
        pauseMsgRefresh();
        exectPlayAction(3);
        reset(getTotalTime());
        exectPlayAction(-1);
    }

    /**
     * 释放播放状态
     */
    public void releasePlay() {
        // After release, initMediaPlayer must be called again before a tune with a playable file
        // can start.
        stopPlay();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setTunePlayCallback(MusicPlayCallback callback) {
        this.playCallback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ibtnPlay = (ImageButton) findViewById(R.id.layout_tune_play_panel_ibt_play);
        ibtnPlay.setOnClickListener(this);

        lableName = (TextView) findViewById(R.id.layout_tune_play_panel_tv_name);

        ibtnLoopMode = (ImageButton) findViewById(R.id.layout_tune_play_panel_ibtn_loop_mode);
        ibtnLoopMode.setOnClickListener(this);

        lablePlayingTime = (TextView) findViewById(R.id.layout_tune_play_panel_tv_playing_time);
        lableTotalTime = (TextView) findViewById(R.id.layout_tune_play_panel_tv_total_time);

        seekBar = (AppCompatSeekBar) findViewById(R.id.layout_tune_play_panel_hsbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Runs before any tune is set, so the total time is 0. showLoopDrawable creates the loop
        // atomic with its default of 8.
        reset(0);
        showLoopDrawable();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching sets the handler to null, and sendMsgRefresh uses it without a check, so it is
        // rebuilt here on reattach.
        if (uiHandler == null) {
            uiHandler = new HandlerRefresh(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (uiHandler != null) {
            // Tears down the refresh chain, both audio effects and the player. The effects are
            // released before the player whose audio session they were built on.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
            uiHandler = null;
        }
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mEqualizer != null) {
            mEqualizer.setEnabled(false);
            mEqualizer.release();
            mEqualizer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 重置为空值
     */
    public void reset() {
        // After this, getTotalTime returns 0 and onMusicStart does nothing until setMeshTune is
        // called. The play state itself is left unchanged.
        reset(0);
        this.meshTune = null;
        this.lableName.setText(R.string.menu_tune);
    }

    /**
     * 重置曲目总长度
     *
     * @param max
     */
    public void reset(int max) {
        // The max is set before the progress, so the bar's progress is never larger than the new
        // total.
        setTotalTime(max);
        ibtnPlay.setSelected(false);
        seekBar.setProgress(0);
        refreshPlayTime(0);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    /**
     * 判断是否支持循环模式的切换
     *
     * @param visibility 支持状态
     */
    public void setLoopVisibility(int visibility) {
        ibtnLoopMode.setVisibility(visibility);
    }

    public boolean isLoopEnable() {
        // Reports whether the loop button is visible, not whether it is enabled; lockLoopMode only
        // disables it.
        return ibtnLoopMode.getVisibility() == VISIBLE;
    }

    /**
     * 解开循环模式锁定状态
     */
    public void unLockLoopMode() {
        ibtnLoopMode.setEnabled(true);
    }

    /**
     * 设置time到界面上
     *
     * @param playingTime
     */
    private void refreshPlayTime(int playingTime) {
        // Clamps to the tune length: with a total of 65000, 70000 is shown as 65000, which reads
        // 01:05.
        if (playingTime > getTotalTime()) {
            playingTime = getTotalTime();
        }
        lablePlayingTime.setText(formatTime(playingTime));
        seekBar.setProgress(playingTime);
    }

    public boolean isPlaying() {
        return getAtomicPlayMode() == 1;
    }

    /**
     * 设置曲目总时间
     *
     * @param max 时间值
     */
    private void setTotalTime(int max) {
        // Zero is allowed (no tune loaded); negative values throw before any view is changed.
        if (max < 0) {
            throw new IllegalArgumentException("最大时长设置错误！");
        }
        lableTotalTime.setText(formatTime(max));
        seekBar.setMax(max);
    }

    /** Milliseconds as mm:ss; an hour or more wraps the minutes. */
    private static String formatTime(int millis) {
        // Example: 3725000 ms gives 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as
        // "02:05".
        return String.format(Locale.US, "%02d:%02d", millis / 60000 % 60, millis / 1000 % 60);
    }

    /**
     * Only moves the bar, reported with fromUser false. The player follows only when onMusicPlay
     * next compares the bar with its position.
     */
    public void seekTo(int seekTime) {
        seekBar.setProgress(seekTime);
    }

    private int getTotalTime() {
        return meshTune == null ? 0 : meshTune.getTotalTime();
    }

    public MeshTune getMeshTune() {
        return meshTune;
    }

    /**
     * Playback end is found by msgRefresh when the bar reaches the total time, not by this
     * listener.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false means MediaPlayer goes on to call onCompletion after an error.
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        ibtnPlay.setEnabled(enabled);
        ibtnLoopMode.setEnabled(enabled);
        lableName.setEnabled(enabled);
        lablePlayingTime.setEnabled(enabled);
        lableTotalTime.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    private void onMusicStart() {
        // Sets mode 0 while preparing; onClick ignores presses in that mode. Tunes without a
        // playable file skip the player and go straight to onMusicPlay.
        if (meshTune == null) {
            return;
        }
        ibtnPlay.setSelected(true);
        exectPlayAction(0);
        if (meshTune.canPlayMusic()) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(meshTune.getMusicFilePath());
                // prepare() is synchronous, but onPrepared is still delivered to this listener,
                // and that is what starts playback. An IOException is printed and returns the
                // mode to -1 (stopped).
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                exectPlayAction(-1);
                ibtnPlay.setSelected(false);
            }
        } else {
            onMusicPlay(true);
        }
    }

    private void onMusicPlay(boolean callBack) {
        //如果曲目为空，不播放
        if (meshTune == null) {
            return;
        }
        ibtnPlay.setSelected(true);
        // Read before the mode is set to 1, so the seek check can tell a first entry from the
        // re-entry that onSeekComplete makes.
        int previous = getAtomicPlayMode();
        exectPlayAction(1);
        if (meshTune.canPlayMusic()) {
            // Progress and player position are both in milliseconds. When they differ, the player
            // seeks to the bar's position and returns here; onSeekComplete calls back into this
            // method with the mode already 1, so start() then runs without seeking again.
            if (previous != 1 && getProgress() != mediaPlayer.getCurrentPosition()) {
                mediaPlayer.seekTo(getProgress());
                return;
            }
            mediaPlayer.start();
        }
        // For tunes without a playable file, this timer is the only thing that moves the timeline.
        sendMsgRefresh();
        // onMusicResume passes false and sends musicPlayResume itself, so musicPlayStart is not
        // sent twice in a row from that path.
        if (callBack) {
            if (playCallback != null) {
                LeLogUtils.i("onMusicPlay");
                playCallback.musicPlayStart();
            }
        }
    }

    /**
     * 拖动引起的暂停记为寻址状态，手动点击暂停记为暂停状态
     *
     * @param callBack
     */
    private void onMusicPause(boolean callBack) {
        if (isPlaying()) {
            if (meshTune.canPlayMusic()) {
                mediaPlayer.pause();
            }
        }
        int current = getAtomicPlayMode();
        // A pause that comes from dragging during playback is stored as 4. onStopTrackingTouch
        // checks for 4 to resume. A pause from the button is stored as 2, which the play button
        // resumes. A drag that starts while not playing keeps the current mode.
        if (current == 1 || !callBack) {
            // With callBack true and the mode not 1, this is a drag while stopped, preparing or
            // already paused, and the mode stays as it was.
            exectPlayAction(callBack ? 4 : 2);
        }
        pauseMsgRefresh();
        ibtnPlay.setSelected(false);
        // Mode 2 here means a drag started while paused by the button. That pause was already
        // reported, so the callback is skipped.
        if (current == 2) return;
        if (playCallback != null) {
            LeLogUtils.i("onMusicPause");
            playCallback.musicPlayPause();
        }
    }

    private void onMusicResume() {
        onMusicPlay(false);
        if (playCallback != null) {
            LeLogUtils.i("onMusicResume");
            playCallback.musicPlayResume();
        }
    }

    /**
     * Reached from msgRefresh at the end of the tune. It adds the musicPlayStop callback that a
     * direct stopPlay call does not send.
     */
    private void onMusicStop() {
        stopPlay();
        if (playCallback != null) {
            LeLogUtils.i("onMusicStop");
            playCallback.musicPlayStop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tune_play_panel_ibt_play:
                // Mode 0 (preparing) and mode 3 ignore presses. Mode 4 ends in
                // onStopTrackingTouch, so it has no case here.
                switch (getAtomicPlayMode()) {
                    case -1:
                        onMusicStart();
                        break;
                    case 3:
                        break;
                    case 2:
                        onMusicResume();
                        break;
                    case 0:
                        break;
                    case 1:
                        onMusicPause(false);
                        break;
                }
                break;
            case R.id.layout_tune_play_panel_ibtn_loop_mode:
                // The mode is changed before the drawable is redrawn, so the icon shows the new
                // mode.
                changeLoopNext();
                showLoopDrawable();
                break;
        }
    }

    private void changeLoopNext() {
        // Example: 8 becomes 2, 2 falls into default and becomes 4, and 4 becomes 8 again.
        switch (getLoopAction()) {
            case 4:
                exectLoopAction(8);
                break;
            case 8:
                exectLoopAction(2);
                break;
            default:
                exectLoopAction(4);
                break;
        }
    }

    private void showLoopDrawable() {
        // Any value other than 4 or 8, including 2, shows the single-loop drawable.
        switch (getLoopAction()) {
            case 4:
                ibtnLoopMode.setBackgroundResource(R.drawable.selector_music_loop_random);
                break;
            case 8:
                ibtnLoopMode.setBackgroundResource(R.drawable.selector_music_loop_list);
                break;
            default:
                ibtnLoopMode.setBackgroundResource(R.drawable.selector_music_loop_single);
                break;
        }
    }

    /**
     * 每隔一定的时间刷新
     */
    private void msgRefresh() {
        // Example with total 10050: at 10000 the step shrinks to 50 and the bar reaches 10050.
        // sendMsgRefresh then finds a step of 0 and calls this again, which now calls onMusicStop.
        int refresh = PROGRESS_DELAY;
        int progress = seekBar.getProgress();
        if (progress + PROGRESS_DELAY > getTotalTime()) {
            refresh = getTotalTime() - progress;
            if (refresh <= 0) {
                onMusicStop();
                return;
            }
        }
        refreshPlayTime(progress + refresh);
    }

    private void pauseMsgRefresh() {
        // Clears every pending message and callback, which ends the refresh chain.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
        }
    }

    private void sendMsgRefresh() {
        // The chain continues only while the mode is 1, so any pause or stop breaks it even after
        // a message has already been handled.
        if (!isPlaying()) return;
        int refresh = PROGRESS_DELAY;
        int progress = seekBar.getProgress();
        if (progress + PROGRESS_DELAY > getTotalTime()) {
            refresh = getTotalTime() - progress;
            if (refresh <= 0) {
                msgRefresh();
                return;
            }
        }
        // Needs uiHandler, which is null between detach and the next attach.
        uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, refresh);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Entered with mode 0, so if the bar is not at the player's position the player seeks
        // first and onSeekComplete starts it. Capture is then set up on this player's session.
        onMusicPlay(true);
        if (userFft || userWaveform) {
            musicCall(mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Re-enters onMusicPlay with the mode already 1, so start() runs without a second seek.
        onMusicPlay(true);
    }

    /**
     * 初始化频谱显示
     *
     * @param mp
     */
    private void musicCall(MediaPlayer mp) {
        // Effects from an earlier prepare are released before new ones are built on the current
        // audio session.
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        mVisualizer = new Visualizer(mp.getAudioSessionId());
        mEqualizer = new Equalizer(-255, mp.getAudioSessionId());
        // The Visualizer must be disabled while its capture size is set; it is enabled again once
        // the listener is registered.
        mVisualizer.setEnabled(false);
        // The smallest supported capture size is used. Data is delivered at one sixth of the
        // maximum capture rate, and both the waveform and FFT callbacks are registered.
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                // Forwards data only while the mode is 1 and the matching flag is set; the array
                // that was not asked for is passed as null.
                if (isPlaying() && userWaveform) {
                    if (playCallback != null)
                        playCallback.musicPlayDataCapture(null, waveform, samplingRate);
                }
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                if (isPlaying() && userFft) {
                    if (playCallback != null)
                        playCallback.musicPlayDataCapture(fft, null, samplingRate);
                }
            }
        }, musicMaxCaptureRate, true, true);
        mVisualizer.setEnabled(true);
        mEqualizer.setEnabled(true);
    }
}
