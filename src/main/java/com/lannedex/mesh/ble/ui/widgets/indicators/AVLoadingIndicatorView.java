/*
 * Draws a stroked 270-degree arc whose start angle an endlessly repeating ValueAnimator sweeps
 * from 0 to 360 once per DURATION. Each update stores the angle and invalidates the view, and
 * onDraw paints the arc at that angle. onSizeChanged fits the arc's bounding square to the view.
 * show starts the animation only if it is not already running, while hide and detaching from the
 * window cancel it.
 */
package com.lannedex.mesh.ble.ui.widgets.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: a three-quarter ring that turns once a second between show() and hide().
 * Same colour and stroke style as the CompleteView tick that replaces it in LoadingDialog.
 */
public class AVLoadingIndicatorView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final int COLOR_LOADING = Color.parseColor("#666666");
    private static final int LINEWIDTH = 4;
    private static final int DURATION = 1000;
    private static final float SWEEP_ANGLE = 270f;

    private Paint paint;
    private RectF rect;
    private ValueAnimator animator;
    private float startAngle = 0;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is LINEWIDTH dp converted to pixels. For example, at density 2.0 it is 4 *
        // 2.0 = 8 px.
        paint.setStrokeWidth(LINEWIDTH * getContext().getResources().getDisplayMetrics().density);
        paint.setColor(COLOR_LOADING);
        paint.setStrokeCap(Paint.Cap.ROUND);
        rect = new RectF();

        animator = ValueAnimator.ofFloat(0, 360f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART with a linear interpolator hides the jump from 360 back to 0, because both
        // angles are the same position. The ring therefore turns at a constant rate.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square centred in the view, inset by half the stroke so the ring is not clipped.
        float half = Math.min(w, h) / 2f - paint.getStrokeWidth() / 2;
        rect.set(w / 2f - half, h / 2f - half, w / 2f + half, h / 2f + half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(rect, startAngle, SWEEP_ANGLE, false, paint);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        startAngle = (float) animation.getAnimatedValue();
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        // isStarted stays true while the animation runs, so calling show again does not restart
        // the sweep.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void hide() {
        animator.cancel();
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation repeats forever, so it must not outlive the window.
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
