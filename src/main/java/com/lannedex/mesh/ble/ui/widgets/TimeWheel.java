/*
 * Maps hours and minutes onto NumberWheel's left and right wheels. The constructor sets the two
 * ranges, and the getters and setters forward straight to the left and right number calls, with no
 * clamping or conversion here.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Time picker on the two wheels of NumberWheel: the left wheel holds the hour (0..23) and the right
 * one the minute (0..59), until a caller resets the regions, e.g. to minutes and seconds.
 * "Mintue" is the spelling the callers use.
 */
public class TimeWheel extends NumberWheel {
    private static final int HOUR_MAX = 23;
    private static final int MINUTE_MAX = 59;

    public TimeWheel(Context context) {
        this(context, null);
    }

    public TimeWheel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeWheel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The regions are set after super returns, so they replace whatever range NumberWheel set
        // up. All constructors chain into this one, so the ranges hold however the view is
        // created.
        resetLeftRegion(0, HOUR_MAX);
        resetRightRegion(0, MINUTE_MAX);
    }

    public void setHour(int hour) {
        setLeftNumber(hour);
    }

    public int getHour() {
        return getLeftNumber();
    }

    public void setMintue(int mintue) {
        setRightNumber(mintue);
    }

    public int getMintue() {
        return getRightNumber();
    }
}
