/*
 * Compound view showing a description label and a selection text. Both texts are taken from the
 * SelectGuideView XML attributes and can be replaced later through the two setters.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;

public class SelectGuideView extends LinearLayout {
    private TextView tvGuideDes;
    private TextView tvSelect;

    /**
     * The shorter constructors chain to the full one with null attrs and a defStyle of 0.
     */
    public SelectGuideView(Context context) {
        this(context, null);
    }

    public SelectGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectGuideView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    /**
     * Attributes are read and the TypedArray is recycled before inflating. An attribute missing
     * from the XML reads as null, which setText shows as empty text. Inflating with this as root
     * attaches the layout's children to this LinearLayout.
     */
    private void initView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectGuideView, defStyle, 0);
        String des = typedArray.getString(0);
        String select = typedArray.getString(1);
        typedArray.recycle();

        View view = View.inflate(context, R.layout.layout_select_guide, this);
        tvGuideDes = (TextView) view.findViewById(R.id.layout_select_guide_des);
        tvGuideDes.setText(des);
        tvSelect = (TextView) view.findViewById(R.id.layout_select_guide_context);
        tvSelect.setText(select);
    }

    public void setTvGuideDes(String des) {
        tvGuideDes.setText(des);
    }

    public void setTvSelect(String select) {
        tvSelect.setText(select);
    }
}
