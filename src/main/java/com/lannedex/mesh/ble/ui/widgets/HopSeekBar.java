/*
 * Seek bar that throttles progress callbacks. It installs itself as the platform listener and
 * forwards to the client listener, dropping progress changes that arrive within hopDelay
 * milliseconds of the last forwarded one or of touch-down. Start and stop of tracking are always
 * forwarded, and stopping resets the timer so the next change passes at once. With canHopDelay
 * false, every change is forwarded.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * If you drag a seekbar faster.
 * Seekbar will miss many listener (from 0 to 100,maybe it will jump from 0 to 70).
 * This seekbar hop some listener if you drag faster
 *
 * 调节快速跳过的seekbar，会在滑动过快的时候，导致部分响应被跳过
 * 默认每隔200毫秒才会响应一次
 */
public class HopSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public static final int HOP_DELAY = 200;//默认隔200毫秒才会回调一次
    public static final int SEEK_MAX = 100;//0到100
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    private long oldTouchTimes = 0;

    /**
     * 是否开启跳层
     */
    private boolean canHopDelay = true;
    /**
     * 跳层速度
     */
    private int hopDelay = HOP_DELAY;


    public HopSeekBar(Context context) {
        super(context);
        init();
    }

    public HopSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HopSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers with super because the overridden setter only stores the client listener and never
     * reaches the platform.
     */
    private void init(){
        setMax(255);
        super.setOnSeekBarChangeListener(this);
        oldTouchTimes = 0;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean needhop = false;
        // Example with hopDelay 200: tracking starts at t=1000, so a change at t=1150 is dropped
        // (150 is not above 200). A change at t=1250 is forwarded and moves the mark to 1250.
        if(Math.abs(System.currentTimeMillis() - oldTouchTimes) > getHopDelay())
            needhop = true;
        if(!canHopDelay || needhop){
            oldTouchTimes = System.currentTimeMillis();
            if(mOnSeekBarChangeListener != null)
                mOnSeekBarChangeListener.onProgressChanged(seekBar,progress,fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        oldTouchTimes = System.currentTimeMillis();
        if(mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Zero makes the elapsed time huge, so the first change after release, such as a
        // setProgress call, is forwarded regardless of delay.
        oldTouchTimes = 0;
        if(mOnSeekBarChangeListener != null)
            mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }

    public int getHopDelay() {
        return hopDelay;
    }

    /**
     * 设定跳秒救生速度（精度）
     */
    public void setHopDelay(int hopDelay) {
        this.hopDelay = hopDelay;
    }

    public boolean isCanHopDelay() {
        return canHopDelay;
    }

    /**
     * 是否开启减速跳帧，默认开启
     */
    public void setCanHopDelay(boolean canHopDelay) {
        this.canHopDelay = canHopDelay;
    }
}
