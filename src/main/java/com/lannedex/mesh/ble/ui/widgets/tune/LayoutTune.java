/*
 * Hosts a tune editing screen: the constructors inflate a fixed layout into this ConstraintLayout,
 * onFinishInflate looks up the list, play view, frame and quick effect panel, and setAdapter then
 * connects an adapter to the list. The quick effect panel starts hidden.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.adapter.tune.AdapterTuneElement;
import com.lannedex.mesh.ble.bean.tune.MeshTune;

public class LayoutTune extends ConstraintLayout {

    private TunePlayView tunePlayView;
    private RecyclerView listElement;
    private FrameLayout tuneView;
    private TuneEffectQuickView effectQuickView;

    public LayoutTune(Context context) {
        this(context, null);
    }

    public LayoutTune(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutTune(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so the layout's children exist before onFinishInflate
        // runs.
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.layout_tune, this);
    }

    @Override
    protected void onFinishInflate() {
        // The child fields are assigned only here, which the framework calls when this view is
        // inflated from XML, and setAdapter depends on those fields.
        super.onFinishInflate();
        listElement = findViewById(R.id.layout_tune_recyclerview);
        listElement.setLayoutManager(new LinearLayoutManager(getContext()));

        tunePlayView = findViewById(R.id.layout_tune_play_view);
        tuneView = findViewById(R.id.layout_tune_view);
        effectQuickView = findViewById(R.id.tune_effect_pop);
        effectQuickView.setVisibility(GONE);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The meshTune argument is not read, and each call adds one more 100 by 100 px yellow view,
     * placed 650 px from the frame's left edge.
     */
    public void setAdapter(MeshTune meshTune, AdapterTuneElement adapter) {
        listElement.setAdapter(adapter);

        View viewElement = new View(getContext());
        viewElement.setBackgroundColor(Color.YELLOW);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
        lp.leftMargin = 650;
        viewElement.setLayoutParams(lp);
        tuneView.addView(viewElement);


    }
}
