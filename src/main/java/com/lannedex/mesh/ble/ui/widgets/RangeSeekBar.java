/*
 * Draws a horizontal range picker over 0 to 360 and turns touches into a left and right value.
 * onSizeChanged lays out the track between two inset ends and gives it a hue gradient. onDraw maps
 * both values to x positions through valueToX. On touch, onTouchEvent picks a thumb when the
 * finger goes down; trackTouchEvent then moves that thumb, clamps it against the other one and
 * reports each change to the listener. Draw and touch positions only make sense once onSizeChanged
 * has set the geometry fields. The invariant leftValue <= rightValue is kept by setValue and by
 * every drag.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb bar over the hue circle, 0..360: the track shows the hues, the part outside the two
 * thumbs is greyed out. Each thumb stops at the other one, so left never passes right.
 */
public class RangeSeekBar extends View {
    private static final float MIN_VALUE = 0;
    private static final float MAX_VALUE = 360;
    private static final int TRACK_WIDTH = 4;     // dp
    private static final int THUMB_RADIUS = 12;   // dp
    private static final int COLOR_OUTSIDE = Color.parseColor("#CCCCCC");
    private static final int COLOR_THUMB_STROKE = Color.parseColor("#888888");

    private float leftValue = MIN_VALUE;
    private float rightValue = MAX_VALUE;

    private Paint trackPaint;
    private Paint outsidePaint;
    private Paint thumbPaint;
    private Paint thumbStrokePaint;
    /**
     * Pixel geometry: thumbRadius is set in init, and the track ends and centre line in
     * onSizeChanged.
     */
    private float thumbRadius;
    private float trackLeft;
    private float trackRight;
    private float centerY;

    /**
     * The thumb being dragged: 0 none, 1 left, 2 right.
     */
    private int dragging = 0;

    private OnRangeChangedListener mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels; at density 2 the radius is 24 px.
        thumbRadius = THUMB_RADIUS * density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(TRACK_WIDTH * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        // Copies the track's stroke width and round cap, so the grey overlay has the same
        // thickness. The copy is made before onSizeChanged gives trackPaint its hue shader.
        outsidePaint = new Paint(trackPaint);
        outsidePaint.setColor(COLOR_OUTSIDE);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);

        thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(density);
        thumbStrokePaint.setColor(COLOR_THUMB_STROKE);
    }

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar seekBar, float leftValue, float rightValue, boolean isFromUser);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    /**
     * Sets both thumbs, each clamped to 0..360 and the right one to no less than the left, and
     * tells the listener with isFromUser false.
     */
    public void setValue(float left, float right) {
        leftValue = clamp(left, MIN_VALUE, MAX_VALUE);
        // The right value is clamped from the new left value upward, so setValue(200, 100) gives
        // 200 and 200.
        rightValue = clamp(right, leftValue, MAX_VALUE);
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one thumb diameter plus vertical padding; the width is whatever the
        // parent offers.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is inset by a thumb radius so the thumbs at the ends are not clipped.
        trackLeft = getPaddingLeft() + thumbRadius;
        trackRight = w - getPaddingRight() - thumbRadius;
        centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // Seven stops at hues 0, 60 up to 360. The last is red again, so both ends of the track
        // match, and a null positions array spaces the stops evenly.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        trackPaint.setShader(new LinearGradient(trackLeft, 0, trackRight, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float leftX = valueToX(leftValue);
        float rightX = valueToX(rightValue);
        canvas.drawLine(trackLeft, centerY, trackRight, centerY, trackPaint);
        // The greyed parts are drawn over the coloured track and skipped when a thumb sits at its
        // end.
        if (leftX > trackLeft) {
            canvas.drawLine(trackLeft, centerY, leftX, centerY, outsidePaint);
        }
        if (rightX < trackRight) {
            canvas.drawLine(rightX, centerY, trackRight, centerY, outsidePaint);
        }
        // Thumbs are drawn last so they cover the track ends beneath them.
        drawThumb(canvas, leftX);
        drawThumb(canvas, rightX);
    }

    private void drawThumb(Canvas canvas, float x) {
        // Shrinks the circle by the stroke width so the outline stays inside thumbRadius, the
        // space measured and inset for.
        float r = thumbRadius - thumbStrokePaint.getStrokeWidth();
        canvas.drawCircle(x, centerY, r, thumbPaint);
        canvas.drawCircle(x, centerY, r, thumbStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                float leftX = valueToX(leftValue);
                float rightX = valueToX(rightValue);
                // The nearer thumb takes the touch; when they sit together, the side of the touch
                // decides, so they can always be pulled apart.
                float toLeft = Math.abs(x - leftX);
                float toRight = Math.abs(x - rightX);
                // A tie happens when the thumbs coincide. A touch left of them then takes the left
                // thumb and any other the right one: with both at 180, touching to the left drags
                // the left thumb.
                if (toLeft < toRight || (toLeft == toRight && x < leftX)) {
                    dragging = 1;
                } else {
                    dragging = 2;
                }
                // Keeps a scrolling parent from taking over the gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the finger on the first touch.
                trackTouchEvent(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouchEvent(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Applies the last position, then releases the thumb and lets the parent intercept
                // again.
                trackTouchEvent(x);
                dragging = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    private void trackTouchEvent(float x) {
        if (dragging == 0) {
            return;
        }
        float value = xToValue(x);
        if (dragging == 1) {
            // Each thumb is clamped by the other's current value, which is what keeps left <=
            // right during a drag.
            leftValue = clamp(value, MIN_VALUE, rightValue);
        } else {
            rightValue = clamp(value, leftValue, MAX_VALUE);
        }
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }

    private float valueToX(float value) {
        // Example: with a track from 24 to 276, the value 180 maps to 24 + 252 * 0.5 = 150.
        return trackLeft + (trackRight - trackLeft) * (value - MIN_VALUE) / (MAX_VALUE - MIN_VALUE);
    }

    private float xToValue(float x) {
        // Before layout, or when the view is too narrow, the track has no length; returning 0
        // avoids dividing by zero.
        if (trackRight <= trackLeft) {
            return MIN_VALUE;
        }
        // A touch outside the track gives values below 0 or above 360, which the callers clamp. On
        // a track from 24 to 276, x = 150 gives 180.
        return MIN_VALUE + (x - trackLeft) / (trackRight - trackLeft) * (MAX_VALUE - MIN_VALUE);
    }

    private static float clamp(float value, float min, float max) {
        // Expects min <= max; the left <= right invariant guarantees this for every call in this
        // class.
        return value < min ? min : (value > max ? max : value);
    }
}
