/*
 * Draws a status ring animation with ValueAnimators. A short travelling arc shows waiting; the
 * result sequence strokes a circle and, once it is complete, draws a check mark when the result is
 * right or two crossing strokes when it is wrong. Each phase has its own animator, fraction and
 * path. onAnimationUpdate stores the fraction, invalidates, and starts the next phase when a
 * fraction reaches 1, and onDraw turns each positive fraction into a partial path. Paths use the
 * size recorded in onSizeChanged, so start methods belong after layout.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.lannedex.mesh.ble.R;

import java.util.Random;

/**
 * Link Animation
 */
public class LinkView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Default colours, used when the matching XML attribute is absent.
     */
    private static final int COLOR_CIRLCE = 0xff00ff00;
    private static final int COLOR_WATING = 0xff0000ff;
    private static final int COLOR_RIGHT = 0xff00ff00;
    private static final int COLOR_WRONG = 0xffff0000;

    private static final int LINEWIDTH = 5;
    private ValueAnimator mWaitingAnimator;
    private float mWaitingPercent = 0;
    private Paint mWaitingPaint = null;
    private ValueAnimator mCircleAnimator;
    private float mCirclePercent = 0;
    private Paint mCirclePaint = null;
    private ValueAnimator mRightAnimator;
    private float mRightPercent = 0;
    private Paint mRightPaint = null;
    private ValueAnimator mWrongAnimator1;
    private ValueAnimator mWrongAnimator2;
    private float wrongPercent1 = 0;
    private float wrongPercent2 = 0;
    private Paint mWrongPaint = null;
    private Path mPathCircle;
    /**
     * Shared by every phase. Each draw step and start method calls setPath first, because it
     * measures one path at a time.
     */
    private PathMeasure mPathMeasure;
    /**
     * Scratch path, reset and refilled with the visible segment for each phase in turn during
     * onDraw.
     */
    private Path mPathCircleDst;
    private Path mPathRight;
    private Path mPathWrong1;
    private Path mPathWrong2;
    //radios of Big Circle
    private int radios = 0;
    //size of view
    private int width = 0;
    private int height = 0;

    /**attrs flag*/
    private boolean isColorFul = false;
    /**attrs flag*/
    private float strokeWidth = LINEWIDTH;
    /**attrs flag*/
    private int colorWating = 0;
    /**attrs flag*/
    private int durationWaiting = 0;
    /**attrs flag*/
    private int colorCircle = 0;
    /**attrs flag*/
    private int durationCircle = 0;
    /**attrs flag*/
    private int colorRight = 0;
    /**attrs flag*/
    private int durationRight = 0;
    /**attrs flag*/
    private int colorWrong = 0;
    /**attrs flag*/
    private int durationWrong = 0;

    /**
     * Picks the circle colour and check-versus-cross branch in onDraw, and which phase follows the
     * circle.
     */
    boolean isRight = false;

    public LinkView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public LinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    /**
     * Reads colours, durations and the colourful flag from the LinkView styleable. It falls back
     * to the colour constants and to 750 ms (waiting), 300 ms (circle) and 200 ms (check and
     * cross), then recycles the TypedArray before building paints.
     */
    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.LinkView, defStyleAttr, defStyleRes);

        isColorFul = a.getBoolean(R.styleable.LinkView_showColorFul,false);
        strokeWidth = a.getDimension(R.styleable.LinkView_strokeWidth,LINEWIDTH);
        colorWating = a.getColor(R.styleable.LinkView_colorWaiting, COLOR_WATING);
        durationWaiting = a.getInt(7,750);
        colorCircle = a.getColor(R.styleable.LinkView_colorLoading, COLOR_CIRLCE);
        durationCircle = a.getInt(R.styleable.LinkView_durationLoading,300);
        colorWrong = a.getColor(8, COLOR_WRONG);
        durationWrong = a.getInt(9,200);
        colorRight = a.getColor(R.styleable.LinkView_colorRight,COLOR_RIGHT);
        durationRight = a.getInt(R.styleable.LinkView_durationRight,200);

        a.recycle();
        initAnimator();
    }

    /**
     * DrawParams init here
     */
    private void initAnimator() {
        // All four paints stroke outlines only, with the same width. The circle paint's colour is
        // overwritten on every draw.
        mRightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRightPaint.setStyle(Paint.Style.STROKE); //stroke， fill for inner， stroke_and_fill both.
        mRightPaint.setStrokeWidth(strokeWidth);
        mRightPaint.setColor(colorRight);

        mWrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWrongPaint.setStyle(Paint.Style.STROKE); //stroke， fill for inner， stroke_and_fill both.
        mWrongPaint.setStrokeWidth(strokeWidth);
        mWrongPaint.setColor(colorWrong);

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE); //stroke， fill for inner， stroke_and_fill both.
        mCirclePaint.setStrokeWidth(strokeWidth);
        mCirclePaint.setColor(colorCircle);

        mWaitingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWaitingPaint.setStyle(Paint.Style.STROKE); //stroke， fill for inner， stroke_and_fill both.
        mWaitingPaint.setStrokeWidth(strokeWidth);
        mWaitingPaint.setColor(colorWating);

        // Empty placeholders so onDraw can run before any start method. An empty path has length
        // zero and draws nothing.
        mPathCircle = new Path();
        mPathMeasure = new PathMeasure();

        mPathCircleDst = new Path();
        mPathRight = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the smaller side, so 200×300 gives 100. The check and cross geometry is scaled from
        // it.
        radios = Math.min(w, h) / 2;
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Waiting arc: its head sits at fraction p of length L and its tail trails by (0.5 - |p -
        // 0.5|) × L/4. The arc grows from nothing to L/8 at p = 0.5 and shrinks back to nothing at
        // p = 1. At p = 0.25 the tail is L/16 behind a head at L/4.
        if (mWaitingPercent > 0) {
            mPathCircleDst.reset();
            mPathMeasure.setPath(mPathCircle, false);

            float value = mPathMeasure.getLength() * mWaitingPercent;
            float end = value;
            float start = (float) (end - (.5 - Math.abs(mWaitingPercent - .5)) * mPathMeasure.getLength() / 4);
            mPathMeasure.getSegment(start, end, mPathCircleDst, true);
            canvas.drawPath(mPathCircleDst, mWaitingPaint);
        }

        // Circle stroked from the path start up to the current fraction. Its colour is chosen here
        // from isRight on every frame.
        if (mCirclePercent > 0) {
            mPathCircleDst.reset();
            mPathMeasure.setPath(mPathCircle, false);
            mPathMeasure.getSegment(0, mCirclePercent * mPathMeasure.getLength(), mPathCircleDst, true);
            mCirclePaint.setColor(isRight ? colorRight : colorWrong);
            canvas.drawPath(mPathCircleDst, mCirclePaint);
        }

        // Before startRight the check path is empty and mRightPercent is 0, so this branch draws
        // nothing during the circle phase.
        if (isRight) {
            mPathCircleDst.reset();
            mPathMeasure.setPath(mPathRight, false);
            mPathMeasure.getSegment(0, mRightPercent * mPathMeasure.getLength(), mPathCircleDst, true);
            canvas.drawPath(mPathCircleDst, mRightPaint);
        } else {
            // Each cross stroke is drawn only once its fraction is positive. That happens only
            // after its start method has built the path, so unset paths are never measured.
            if (wrongPercent1 > 0) {
                mPathCircleDst.reset();
                mPathMeasure.setPath(mPathWrong1, false);
                float value = mPathMeasure.getLength() * wrongPercent1;
                mPathMeasure.getSegment(0, value, mPathCircleDst, true);
                canvas.drawPath(mPathCircleDst, mWrongPaint);
            }
            if (wrongPercent2 > 0) {
                mPathCircleDst.reset();
                mPathMeasure.setPath(mPathWrong2, false);
                float value1 = mPathMeasure.getLength() * wrongPercent2;
                mPathMeasure.getSegment(0, value1, mPathCircleDst, true);
                canvas.drawPath(mPathCircleDst, mWrongPaint);
            }
        }
    }

    /**
     * Ends and drops each animator that is running, then zeroes every fraction. The next onDraw
     * shows nothing until a start method runs.
     */
    public void clear() {
        if (mCircleAnimator != null) {
            if (mCircleAnimator.isRunning()) {
                mCircleAnimator.end();
                mCircleAnimator = null;
            }
        }
        mCirclePercent = 0;

        if (mWaitingAnimator != null) {
            if (mWaitingAnimator.isRunning()) {
                mWaitingAnimator.end();
                mWaitingAnimator = null;
            }
        }
        mWaitingPercent = 0;

        if (mRightAnimator != null) {
            if (mRightAnimator.isRunning()) {
                mRightAnimator.end();
                mRightAnimator = null;
            }
        }
        mRightPercent = 0;

        if (mWrongAnimator1 != null) {
            if (mWrongAnimator1.isRunning()) {
                mWrongAnimator1.end();
                mWrongAnimator1 = null;
            }
        }
        wrongPercent1 = 0;

        if (mWrongAnimator2 != null) {
            if (mWrongAnimator2.isRunning()) {
                mWrongAnimator2.end();
                mWrongAnimator2 = null;
            }
        }
        wrongPercent2 = 0;
    }


    /**
     * Begins the result sequence: clears earlier phases, records the outcome, then strokes a full
     * circle over durationCircle ms. onAnimationUpdate chains the check or the cross from its end.
     */
    public void startCirlce(boolean isRight) {
        clear();
        this.isRight = isRight;
        mPathMeasure = new PathMeasure();
        mPathCircle = new Path();
        // Centred circle of radius width/2 minus the stroke width. With width 200 and stroke 5,
        // the radius is 95 around (100, height/2); width/2 uses integer division.
        mPathCircle.addCircle(width / 2, height / 2, width / 2 - strokeWidth, Path.Direction.CCW);
        mPathMeasure.setPath(mPathCircle, false);

        mCircleAnimator = ValueAnimator.ofFloat(0, 1);
        mCircleAnimator.setDuration(durationCircle);
        mCircleAnimator.addUpdateListener(this);
        mCircleAnimator.start();
    }

    /**
     * Loops a travelling arc until clear ends it. The paint is rebuilt, so a colour randomised in
     * an earlier run starts again from colorWating.
     */
    public void startWaiting() {
        clear();
        mWaitingPercent = 0;

        mWaitingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWaitingPaint.setStyle(Paint.Style.STROKE); //stroke， fill for inner， stroke_and_fill both.
        mWaitingPaint.setStrokeWidth(strokeWidth);
        mWaitingPaint.setColor(colorWating);

        mPathMeasure = new PathMeasure();
        mPathCircle = new Path();
        mPathCircle.addCircle(width / 2, height / 2, width / 2 - strokeWidth, Path.Direction.CW);
        mPathMeasure.setPath(mPathCircle, false);

        mWaitingAnimator = ValueAnimator.ofFloat(0, 1);
        mWaitingAnimator.setDuration(durationWaiting);
        mWaitingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mWaitingAnimator.addUpdateListener(this);

        mWaitingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // In colourful mode each loop gets a random colour, with each channel from 0 to
                // 254 because nextInt(255) never returns 255.
                if(isColorFul){
                    int r = new Random().nextInt(255) % 255;
                    int v = new Random().nextInt(255) % 255;
                    int b = new Random().nextInt(255) % 255;
                    mWaitingPaint.setColor(Color.rgb(r, v, b));
                }
            }
        });

        mWaitingAnimator.start();
    }

    /**
     * Builds a three-point check mark and strokes it over durationRight ms. It does not clear, so
     * the completed circle stays visible beneath it.
     */
    public void startRight() {
        mRightPercent = 0;
        // s is the offset of a point at 45 degrees on a circle of radius radios - 2·stroke. With
        // radios 100 and stroke 5, s = 90 × 0.7071 ≈ 63.6.
        float s = (float) ((radios - 2f * strokeWidth) * Math.sin(Math.PI / 4));
        mPathRight = new Path();
        // For a 200×200 view the points are (50, 116), (92, 150) and (163.6, 63.6); the first two
        // use integer division.
        mPathRight.moveTo(width / 4, height / 2 + height / 12);
        mPathRight.lineTo((width / 2) - (width / 24), (height * 3) / 4);
        mPathRight.lineTo(radios + s, s);
        mPathMeasure = new PathMeasure();
        mPathMeasure.setPath(mPathRight, false);

        mRightAnimator = ValueAnimator.ofFloat(0, 1);
        mRightAnimator.setDuration(durationRight);
        mRightAnimator.addUpdateListener(this);
        mRightAnimator.start();
    }

    /**
     * First cross stroke, from top-right to bottom-left. When its fraction reaches 1,
     * onAnimationUpdate starts the second.
     */
    private void startWrong1() {
        mPathWrong1 = new Path();
        wrongPercent1 = 0;
        // Inset by three stroke widths. With radios 100 and stroke 5, s ≈ 85 × 0.7071 ≈ 60.1, so
        // in a 200×200 view the line runs from (160.1, 39.9) to (39.9, 160.1).
        float s = (float) ((radios - 3f * strokeWidth) * Math.sin(Math.PI / 4));
        Path path1 = new Path();
        path1.moveTo(width / 2 + s, height / 2 - s);
        path1.lineTo(width / 2 - s, height / 2 + s);
        mPathWrong1.addPath(path1);
        mPathMeasure.setPath(mPathWrong1, false);

        mWrongAnimator1 = ValueAnimator.ofFloat(0, 1);
        mWrongAnimator1.setDuration(durationWrong);
        mWrongAnimator1.addUpdateListener(this);
        mWrongAnimator1.start();
    }

    /**
     * Second cross stroke, from top-left to bottom-right, with the same inset as the first. It
     * ends the wrong-result sequence.
     */
    private void startWrong2() {
        wrongPercent2 = 0;
        mPathWrong2 = new Path();
        float s = (float) ((radios - 3f * strokeWidth) * Math.sin(Math.PI / 4));
        Path path2 = new Path();
        path2.moveTo(width / 2 - s, height / 2 - s);
        path2.lineTo(width / 2 + s, height / 2 + s);
        mPathWrong2.addPath(path2);
        mPathMeasure.setPath(mPathWrong2, false);

        mWrongAnimator2 = ValueAnimator.ofFloat(0, 1);
        mWrongAnimator2.setDuration(durationWrong);
        mWrongAnimator2.addUpdateListener(this);
        mWrongAnimator2.start();
    }

    /**
     * Dispatches by which animator fired. getAnimatedValue returns a boxed Float from ofFloat,
     * hence the cast.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation.equals(mWaitingAnimator)) {
            mWaitingPercent = (float) animation.getAnimatedValue();
            invalidate();
        } else if (animation.equals(mCircleAnimator)) {
            mCirclePercent = (float) animation.getAnimatedValue();
            invalidate();
            // The circle's last frame reaches 1 and starts the check or the first cross stroke, so
            // the phases run one after another.
            if (mCirclePercent >= 1) {
                if (isRight) {
                    startRight();
                } else {
                    startWrong1();
                }
            }
        } else if (animation.equals(mRightAnimator)) {
            mRightPercent = (float) animation.getAnimatedValue();
            invalidate();
        } else if (animation.equals(mWrongAnimator1)) {
            wrongPercent1 = (float) animation.getAnimatedValue();
            invalidate();
            // Same chaining for the cross: the second stroke begins only after the first is fully
            // drawn.
            if (wrongPercent1 >= 1) {
                startWrong2();
            }
        } else if (animation.equals(mWrongAnimator2)) {
            wrongPercent2 = (float) animation.getAnimatedValue();
            invalidate();
        }
    }

}
