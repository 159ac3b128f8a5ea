/*
 * Adds a tip TextView to the SelectGuideView row. The view is built in the three-argument
 * constructor, which the other two reach by chaining, so every construction path gets it. The tip
 * starts GONE and becomes VISIBLE on the first setGuideTip call.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;

/**
 * A SelectGuideView row with a tip between the description and the selection text, for a state or
 * value such as "connected" or "5s". The tip is hidden until one is set.
 */
public class SelectGuideView2 extends SelectGuideView {
    private TextView tvGuideTip;

    public SelectGuideView2(Context context) {
        this(context, null);
    }

    public SelectGuideView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectGuideView2(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tvGuideTip = new TextView(context);
        tvGuideTip.setTextColor(getResources().getColor(R.color.gray1));
        tvGuideTip.setVisibility(GONE);
        // Index 1 puts it after the description, which takes the free width.
        addView(tvGuideTip, 1);
    }

    public void setGuideTip(String tip) {
        tvGuideTip.setText(tip);
        // Visibility is set after the text, and nothing here sets it back to GONE. A tip that has
        // been shown stays in the layout even if it is later set to an empty string.
        tvGuideTip.setVisibility(VISIBLE);
    }
}
