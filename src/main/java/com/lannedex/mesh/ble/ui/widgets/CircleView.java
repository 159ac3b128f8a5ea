/*
 * Draws a filled circle, optionally ringed in a second color, and shows a badge drawable in the
 * bottom-right corner while the view is selected; each click toggles that selected state. init
 * reads all styling once from styled attributes and also decides whether a ring paint exists at
 * all. onDraw only replays those values.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.lannedex.mesh.ble.R;

/**
 * @desc 支持点击选中的圆形View，支持自定义属性
 */

public class CircleView extends View implements View.OnClickListener {
    private int colorBg = Color.RED;
    private int colorStroke = Color.TRANSPARENT;
    private float widthStroke = 0;
    private float radius = 0;
    private Paint paintBg;
    private Paint paintStroke;
    private Drawable drawableSelect;

    public CircleView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Attributes are read by styleable index: 0 is the fill color (red by default), 1 the ring
        // color, 2 the badge drawable, 3 the radius (default 0, which draws nothing) and 4 the
        // ring width. Index 4 is read only when index 1 is set, and then defaults to 1dp; without
        // a ring color the width stays 0 and no ring paint is made.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleView, defStyle, 0);
        // 获取属性
        colorBg = a.getColor(0, Color.RED);
        if (a.hasValue(2)) {
            drawableSelect = a.getDrawable(2);
        }
        if (a.hasValue(1)) {
            widthStroke = a.getDimension(4, dip2px(1));
            colorStroke = a.getColor(1, Color.GREEN);
        }
        radius = a.getDimension(3, 0);

        // The TypedArray must be recycled once all values are read and must not be used
        // afterwards.
        a.recycle();

        // 画笔控制
        paintBg = new Paint();
        paintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintBg.setColor(colorBg);
        paintBg.setStyle(Paint.Style.FILL);

        if (widthStroke > 0) {
            paintStroke = new Paint();
            paintStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
            paintStroke.setColor(colorStroke);
            paintStroke.setStyle(Paint.Style.FILL_AND_STROKE);
            paintStroke.setStrokeWidth(widthStroke);
        }
        setClickable(true);
        setOnClickListener(this);
    }

    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1dp at density 2.75 gives 2.75
        // + 0.5 = 3.25, which truncates to 3.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        // The ring is a full disk in the ring color, which FILL_AND_STROKE widens by half the
        // stroke beyond radius, with the fill disk painted over it at radius minus width. Example:
        // radius 20 and width 2 leave a ring from 18 to 21 px.
        if (paintStroke != null) {
            canvas.drawCircle(contentWidth / 2f, contentHeight / 2f, radius, paintStroke);
            canvas.drawCircle(contentWidth / 2f, contentHeight / 2f, radius - widthStroke, paintBg);
        } else {
            canvas.drawCircle(contentWidth / 2f, contentHeight / 2f, radius, paintBg);
        }
        //绘制选中时的样式
        if (isSelected() && drawableSelect != null) {
            // The badge keeps its intrinsic size and is pinned to the view's bottom-right corner,
            // without regard to padding.
            int width = drawableSelect.getIntrinsicWidth();
            int height = drawableSelect.getIntrinsicHeight();
            int tlef = getWidth() - width;
            int ttop = getHeight() - height;
            drawableSelect.setBounds(tlef, ttop, tlef + width, ttop + height);
            drawableSelect.draw(canvas);
        }
    }

    @Override
    public void onClick(View view) {
        // init registers the view as its own click listener, so any other setOnClickListener call
        // replaces this toggle.
        setSelected(!isSelected());
    }
}
