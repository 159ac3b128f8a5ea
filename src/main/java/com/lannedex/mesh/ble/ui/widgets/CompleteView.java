/*
 * Draws a check mark that grows along its length. onSizeChanged builds a two-segment path from
 * points on a 240 by 240 grid scaled to the view. start() resets progress and runs a linear 0 to 1
 * animator for 300 ms. The animator has one repeat, so the stroke is drawn twice. Each update
 * stores the fraction and redraws. onDraw strokes that share of the path. The end of the animation
 * is passed to an optional external listener.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 对号路径View
 */
public class CompleteView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private Paint completePaint;

    private Path pathComplete;

    private PathMeasure mPathMeasure;

    private Path mPathDst;

    private ValueAnimator animatorComplete;
    /**
     * Share of the path to draw, from 0 to 1; at 0 nothing is drawn.
     */
    private float percentComplete = 0;

    private static final float GOLDEN_SECTION_RATIO = 0.38200003f;

    /**
     * Grey stroke colour.
     */
    private static final int COLOR_WATING = Color.parseColor("#666666");
    private static final int LINEWIDTH = 6;
    private static final int ANIMATOR_LENGTH= 300;


    public CompleteView(Context context) {
        super(context);
        init(null, 0,0);
    }

    public CompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0,0);
    }

    public CompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle,0);
    }

    private void init(AttributeSet attrs, int defStyle,int first) {
        initAnimator();
    }


    private void initAnimator() {
        pathComplete = new Path();
        mPathDst = new Path();
        mPathMeasure = new PathMeasure();
        completePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        completePaint.setStyle(Paint.Style.STROKE);
        // 6 dp stroke, e.g. 18 px at density 3.
        completePaint.setStrokeWidth(LINEWIDTH*getContext().getResources().getDisplayMetrics().density);
        completePaint.setColor(COLOR_WATING);
        completePaint.setStrokeCap(Paint.Cap.ROUND);

        animatorComplete = ValueAnimator.ofFloat(0, 1f);
        animatorComplete.setDuration(ANIMATOR_LENGTH);
        // One repeat in RESTART mode, so a full run is two 300 ms passes, each starting from an
        // empty stroke.
        animatorComplete.setRepeatCount(1);
        animatorComplete.setInterpolator(new LinearInterpolator());
        animatorComplete.setRepeatMode(ValueAnimator.RESTART);
        animatorComplete.addUpdateListener(this);
        animatorComplete.addListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pathComplete = new Path();

        // For a 480x480 view the points are (150,230), (214,292) and (326,182).
        pathComplete.moveTo(75f * w / 240f, 115f * h / 240f);

        pathComplete.lineTo(107f * w / 240f, 146f * h / 240f);

        pathComplete.lineTo( 163f * w / 240f,91f * h / 240f);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first layout the path is still empty, so its length is 0 and nothing shows.
        if(percentComplete >0 ){
            mPathMeasure.setPath(pathComplete, false);
            // getSegment appends to mPathDst, so it is cleared first and only this frame's
            // segment is drawn.
            mPathDst.reset();
            // The segment starts with a moveTo, so it is drawn as a fresh line from the path's
            // start.
            mPathMeasure.getSegment(0, mPathMeasure.getLength() * percentComplete, mPathDst, true);
            canvas.drawPath(mPathDst, completePaint);
        }

    }

    public void  start(){
        percentComplete=0f;
        mPathMeasure = new PathMeasure();
        mPathMeasure.setPath(pathComplete, false);
        animatorComplete.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // Only this view's own animator updates the progress.
        if(animation.equals(animatorComplete)){
            percentComplete = (float) animation.getAnimatedValue();
            invalidate();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Fires once after both passes have finished.
        if (animatorListener != null) {
            animatorListener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
    public void setAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }


    private Animator.AnimatorListener  animatorListener;

}
