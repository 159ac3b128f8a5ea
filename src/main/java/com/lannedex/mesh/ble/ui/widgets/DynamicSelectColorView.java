/*
 * Hosts seven CircleView children inflated from a layout. A click on any child flips that child's
 * selected state and then passes the child to an optional listener. The first child starts
 * selected. Each child toggles on its own, so several can be selected at once and all can be
 * cleared. The listener reads the new state from the view it is given.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lannedex.mesh.ble.R;

public class DynamicSelectColorView extends LinearLayout implements View.OnClickListener {
    private DynamicSelectColorListener listener;
    private CircleView colorCircle1;
    private CircleView colorCircle2;
    private CircleView colorCircle3;
    private CircleView colorCircle4;
    private CircleView colorCircle5;
    private CircleView colorCircle6;
    private CircleView colorCircle7;
    private int colorMode = 0;

    public DynamicSelectColorView(Context context) {
        super(context);
        init(context);
    }


    public DynamicSelectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicSelectColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        View.inflate(context, R.layout.layout_dynamic_select_color, this);
        colorCircle1 = findViewById(R.id.select1);
        colorCircle1.setOnClickListener(this);
        // Only the first circle starts selected; the others start unselected.
        colorCircle1.setSelected(true);
        colorCircle2 = findViewById(R.id.select2);
        colorCircle2.setOnClickListener(this);
        colorCircle3 = findViewById(R.id.select3);
        colorCircle3.setOnClickListener(this);
        colorCircle4 = findViewById(R.id.select4);
        colorCircle4.setOnClickListener(this);
        colorCircle5 = findViewById(R.id.select5);
        colorCircle5.setOnClickListener(this);
        colorCircle6 = findViewById(R.id.select6);
        colorCircle6.setOnClickListener(this);
        colorCircle7 = findViewById(R.id.select7);
        colorCircle7.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Flipped before the listener runs, so v.isSelected() in the callback already gives the
        // new state.
        v.setSelected(!v.isSelected());
        if (listener != null) {
            // The clicked view itself is passed, so the listener tells the circles apart by the
            // view or its id.
            listener.onDynamicSelectColor(v);
        }
    }

    public void setDynamicSelectColorListener(DynamicSelectColorListener listener) {
        this.listener = listener;
    }

    public interface DynamicSelectColorListener {
        void onDynamicSelectColor(View v);
    }
}
