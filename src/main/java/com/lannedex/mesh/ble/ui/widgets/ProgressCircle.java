/*
 * Draws progress as a ring of small rectangular segments, one per unit between the minimum and
 * maximum progress. Segments below the current progress get a color blended in HSV from the first
 * color to the second along the ring. The remaining segments are drawn shrunk in the inactive
 * color. Sizes are recomputed from the width and height on measure and on size change, and the
 * setters clamp their values and invalidate the view.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lannedex.mesh.ble.R;

public class ProgressCircle extends View {
    protected float mRadius;
    protected float mCenterX;
    protected float mCenterY;
    protected float mSectionHeight;
    private float mRingBias = 0.15f; // 环宽与半径的比率
    private float mSectionRatio = 5; // 分段的长宽比
    private RectF mSectionRect = new RectF();
    private Paint mPaint;
    private int mColor1;
    private int mColor2;

    // 进度相关属性
    protected int mMinProgress = 0;
    protected int mMaxProgress = 100;
    protected int mProgress = 0;
    private int mInactiveColor;

    /**
     * Sets the default colors and paint. The attribute-reading constructors below then override
     * these defaults from XML.
     */
    public ProgressCircle(Context context) {
        super(context);

        mPaint = new Paint();
        mColor1 = Color.parseColor("#ff33b5e5");
        mColor2 = Color.parseColor("#ffff5900");
        mInactiveColor = Color.parseColor("#ff404040");;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mColor1 = Color.parseColor("#ff33b5e5");
        mColor2 = Color.parseColor("#ffff5900");
        mInactiveColor = Color.parseColor("#ff404040");;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        initAttributes(context, attrs);
    }

    public ProgressCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mColor1 = Color.parseColor("#ff33b5e5");
        mColor2 = Color.parseColor("#ffff5900");
        mInactiveColor = Color.parseColor("#ff404040");;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        initAttributes(context, attrs);
    }

    /**
     * Indexes refer to positions in the SeekCircle styleable array. Minimum is clamped to at least
     * 0 and maximum to at least 1. Progress is clamped to 0..max here, and later setters clamp it
     * to min..max. recycle sits in finally so the TypedArray is released even when a read throws.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context
                .getTheme()
                .obtainStyledAttributes(attrs, R.styleable.SeekCircle, 0, 0);

        try {
            mMinProgress = Math.max(a.getInteger(3, 0), 0);
            mMaxProgress = Math.max(a.getInteger(2, 100), 1);
            mProgress = Math.max(Math.min(a.getInteger(4, 0), mMaxProgress), 0);
            mColor1 =  a.getColor(7, Color.parseColor("#ff33b5e5"));
            mColor2 =  a.getColor(0, Color.parseColor("#ffff5900"));
            mInactiveColor = a.getColor(1, Color.parseColor("#ff404040"));
            mRingBias = a.getFloat(5, 0.15f);
            mSectionRatio = a.getFloat(6, 5f);
        } finally {
            a.recycle();
        }
    }

    /**
     * Worked example for a 200 by 200 view: minSize 100, ring width 15, segment width 3, radius
     * 92.5, rect (-1.5, -7.5, 1.5, 7.5). Each segment is centered on the radius, so its outer edge
     * touches minSize. Math.min(width, height) / 2 is integer division, so a 201 side gives 100 as
     * well.
     */
    private void updateDimensions(int width, int height) {

        mCenterX = width / 2.0f;
        mCenterY = height / 2.0f;

        // 计算半径与分段尺寸
        float minSize = Math.min(width, height) / 2;
        float ringWidth = mRingBias * minSize;
        float sectionWidth = ringWidth / mSectionRatio;
        float rectBias = ringWidth / 2f;

        mRadius = minSize - rectBias;
        mSectionRect.set(-sectionWidth / 2f, -ringWidth / 2f, sectionWidth / 2f, rectBias);
        mSectionHeight = ringWidth;
    }

    /**
     * Passes the smaller of the two specs for both dimensions, so the view measures square.
     * onSizeChanged recomputes the dimensions once the real size is known.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec)) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        updateDimensions(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDimensions(w, h);
    }

    /**
     * Each segment is drawn in its own save/restore. Rotating by i * itemAngle and then moving up
     * by the radius places segment 0 at the top and the others clockwise. For example, min 0 and
     * max 100 give 100 segments 3.6 degrees apart, and progress 25 colors segments 0 to 24.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 平移坐标系至圆心
        canvas.translate(mCenterX, mCenterY);

        int numSections = mProgress - mMinProgress;
        int maxSections = mMaxProgress - mMinProgress;
        float itemAngle = 360f / maxSections;
        for (int i = 0; i < maxSections; i++) {
            // 保存状态
            canvas.save();

            canvas.rotate(i * itemAngle);
            canvas.translate(0, -mRadius);
            if (i < numSections) {
                // The fraction runs from 0 at the first segment to 1 at the last. With 100
                // segments, segment 50 uses 50 / 99, about 0.505.
                int color = interpolateColor(mColor1, mColor2, i / (maxSections - 1.0f));
                mPaint.setColor(color);
            } else {
                // Scaling happens after moving to the segment's center, so inactive segments
                // shrink to 70% around their own center.
                canvas.scale(0.7f, 0.7f);
                mPaint.setColor(mInactiveColor);
            }
            canvas.drawRect(mSectionRect, mPaint);
            //恢复状态
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /**
     * Each HSV component is blended linearly, and hue is blended as a plain number without
     * wrapping around 360. In the layout editor the first color is returned unchanged.
     */
    private int interpolateColor(int color1, int color2, float amount) {
        float[] hsv1 = new float[3];
        Color.colorToHSV(color1, hsv1);
        float[] hsv2 = new float[3];
        Color.colorToHSV(color2, hsv2);

        hsv2[0] = interpolate(hsv1[0], hsv2[0], amount);
        hsv2[1] = interpolate(hsv1[1], hsv2[1], amount);
        hsv2[2] = interpolate(hsv1[2], hsv2[2], amount);

        return isInEditMode() ? color1 : Color.HSVToColor(hsv2);
    }

    private float interpolate(float a, float b, float proportion) {
        return a + (b - a) * proportion;
    }

    public float getMin() {
        return mMinProgress;
    }

    /**
     * Clamps the minimum to at least 0 and then re-clamps progress into the new range. For
     * example, progress 10 becomes 20 after setMin(20).
     */
    public void setMin(int min) {
        min = Math.max(0, min);
        if (min != mMinProgress) {
            mMinProgress = min;
        }
        updateProgress(mProgress);
        invalidate();
    }

    public float getMax() {
        return mMaxProgress;
    }

    /**
     * Values below 1 become 1. Progress is then re-clamped, so progress 80 becomes 50 after
     * setMax(50).
     */
    public void setMax(int max) {
        max = Math.max(max, 1);
        if (max != mMaxProgress) {
            mMaxProgress = max;
        }
        updateProgress(mProgress);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        updateProgress(progress);
    }

    /**
     * Position of progress within the range as a 0..1 fraction. For example, min 0, max 100 and
     * progress 25 give 0.25.
     */
    public float getRatio() {
        float valueRange = mMaxProgress - mMinProgress;
        float value = mProgress - mMinProgress;
        return value / valueRange;
    }

    /**
     * Clamps to min..max, so 150 becomes 100 with max 100. It invalidates and returns true only
     * when the stored value actually changes.
     */
    protected boolean updateProgress(int newProgress) {
        newProgress = Math.max(mMinProgress, Math.min(mMaxProgress, newProgress));
        if (newProgress != mProgress) {
            mProgress = newProgress;
            invalidate();
            return true;
        }
        return false;
    }
}
