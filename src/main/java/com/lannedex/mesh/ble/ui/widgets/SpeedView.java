/*
 * Adds nothing to HopSeekBar. Each constructor forwards to the matching super constructor, so
 * inflation from XML, with or without a style attribute, works as it does for the base bar.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Speed bar of the dynamic light modes. Each change sends a mesh command, so it is a HopSeekBar:
 * progress 0..255, and while dragging the listener hears at most one change per hop delay.
 */
public class SpeedView extends HopSeekBar {

    public SpeedView(Context context) {
        super(context);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
