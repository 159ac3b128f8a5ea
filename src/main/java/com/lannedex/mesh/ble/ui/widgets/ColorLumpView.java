/*
 * Draws a ring of equal colored arcs around an outlined center circle and lets the user pick one
 * by tapping. Colors come from a resource array: entry 0 belongs to the center circle and entries
 * 1..n-1 to the arcs, running clockwise from 3 o'clock. A touch down on a target clears the
 * selection. The touch up picks the target under the finger, reports its color to the listener,
 * and either animates that arc outward or enlarges the center outline for entry 0. init and
 * onSizeChanged fix the arc angles, which onDraw and whichArcClick both read.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lannedex.mesh.ble.R;

public class ColorLumpView extends View {
    private static final int WIHTE_CIRLE = 2;
    private Paint paint;
    private RectF rectF;
    private int[] mColors = {
            Color.BLACK,
            Color.RED,
            Color.BLACK,
            Color.parseColor("#0504FF"),
            Color.YELLOW,
            Color.DKGRAY,
            Color.GREEN,
            Color.MAGENTA,
            Color.CYAN,
            Color.LTGRAY
    };
    private int centerX = 0;
    private int centerY = 0;
    private float r = 0;
    private float strokeWidth = 0;
    private float preAngle = 0;
    private float gapAngle = 0;
    /**
     * Selected target: -1 for none, 0 for the center circle, 1..n-1 for an arc.
     */
    private int selectId = -1;
    /**
     * Final outward growth of the selected arc, as a fraction of the stroke width; value animates
     * from 0 up to this.
     */
    private float embossPercent = 1 / 8f;
    /**
     * Start angle in degrees of each arc; angles[i] belongs to color i + 1.
     */
    private float[] angles = null;
    private OnColorLumpListener listener;
    /**
     * True from a down on a target until the next up; while it is set, the selected arc is drawn
     * without its growth.
     */
    private boolean isDown = false;

    public ColorLumpView(Context context) {
        super(context);
        init();
    }

    public ColorLumpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorLumpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 获取颜色值初始化
        mColors = getResources().getIntArray(R.array.color_lump);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        rectF = new RectF();
        //起始以白色为0°角
        gapAngle = 360 / (mColors.length - 1) / 6;
        preAngle = 360 / (mColors.length - 1) - gapAngle;
        angles = new float[mColors.length - 1];
    }

    /**
     * Current growth fraction from the animator. It keeps its last value after the animation ends,
     * so the chosen arc stays enlarged.
     */
    float value = 0;
    private void startAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, embossPercent);
        animator.setDuration(200);
        animator.setRepeatCount(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                value = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 900×600 view gives wh 300, stroke 100 and centerline radius 200, so the ring
        // covers 150..250 px from the center and the center circle has radius 100.
        int wh = Math.min(w, h) / 2;
        centerX = w / 2;
        centerY = h / 2;
        strokeWidth = wh / 3;
        r = wh - strokeWidth;
        rectF.set(centerX - r, centerY - r, centerX - r + 2 * r, centerY - r + 2 * r);
        for (int i = 0; i < angles.length; i++) {
            // Each arc starts half its length before its slot, which centers arc 1 on 0°: with
            // step 40 and length 34, the angles are -17, 23, 63 and so on.
            angles[i] = i * (preAngle + gapAngle) - preAngle / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starts at 1 because entry 0 belongs to the center circle, not to an arc.
        for (int i = 1; i < mColors.length; i++) {
            float left = centerX - r;
            float top = centerY - r;
            float right = left + 2 * r;
            float bottom = top + 2 * r;
            rectF.set(left, top, right, bottom);
            paint.setStrokeWidth(strokeWidth);
            //选中发散
            if (selectId >= 0 && i == (selectId % mColors.length)) {
                float with = 0;
                if (!isDown) {
                    with = value * strokeWidth;
                    left -= with;
                    top -= with;
                    right += with;
                    bottom += with;
                    rectF.set(left, top, right, bottom);
                    paint.setStrokeWidth(strokeWidth + with * 2);
                }
            }
            paint.setColor(mColors[i]);
            canvas.drawArc(rectF, angles[i - 1], preAngle, false, paint);
        }
        // The center outline reuses the stroke paint in gray; its radius r/2 grows by r/12 when
        // the center is selected (for r = 200, from 100 to about 116.7).
        paint.setColor(Color.parseColor("#ABB1B2"));
        paint.setStrokeWidth(getResources().getDimension(R.dimen.space2));
        canvas.drawCircle(centerX, centerY, selectId == 0 ? r / 2 + r / 12f : r / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double x = event.getX();
        double y = event.getY();
        int ret = -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Center hit: a squared distance within r²/4 means within the center circle's
                // radius r/2. It is tested before the arcs.
                if ((int) (Math.pow((centerX - x), 2) + Math.pow((centerY - y), 2)) <= (r * r / 2 / 2)) {
                    ret = 0;
                }
                if (ret == -1) {
                    ret = whichArcClick((int) event.getX(), (int) event.getY());
                }
                if (ret != -1) {
                    selectId = -1;
                    isDown = true;
                    invalidate();
                }
                // The down is always consumed, so the up arrives even when the down missed every
                // target.
                return true;

            case MotionEvent.ACTION_UP:
                isDown = false;
                // The target is decided again at the up position. Releasing away from the pressed
                // target picks whatever lies there; if nothing does, the selection cleared by the
                // down stays cleared.
                if ((int) (Math.pow((centerX - x), 2) + Math.pow((centerY - y), 2)) <= (r * r / 2 / 2)) {
                    ret = 0;
                }
                if (ret == -1) {
                    ret = whichArcClick((int) event.getX(), (int) event.getY());
                }
                if (ret != -1) {
                    selectId = ret;
                    startAnimator();
                    if (listener != null) {
                        // ret doubles as the color index: 0 reports the center's color, and an arc
                        // index reports its own.
                        listener.onColorLumpClick(mColors[ret]);
                    }
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 判断触摸点落在哪个色块上
     *
     * @return -1 不在色块上，否则为色块下标（从1开始）
     */
    private int whichArcClick(int covX, int covY) {
        // Only the painted band counts, from r - stroke/2 to r + stroke/2 from the center.
        float minR = r - strokeWidth / 2;
        float maxR = r + strokeWidth / 2;
        boolean isMax = (Math.pow((covX - centerX), 2) + Math.pow((covY - centerY), 2)) <= (Math.pow(maxR, 2));
        boolean isMin = (Math.pow((covX - centerX), 2) + Math.pow((covY - centerY), 2)) >= (Math.pow(minR, 2));
        if (isMax && isMin) {
            float tdX = covX - centerX;
            float tdY = covY - centerY;
            // atan of y/x gives -π/2..π/2. Adding π for the left half and 2π for the upper right
            // yields 0..2π clockwise from 3 o'clock, matching drawArc. On the vertical axis x is
            // 0, and the float division gives ±infinity, so atan returns ±π/2.
            double tdTan = Math.atan(tdY / tdX);
            float tAngle = gapAngle;
            if (tdX < 0) {
                tdTan = tdTan + Math.PI;
            } else if (tdY < 0) {
                tdTan = tdTan + 2 * Math.PI;
            }
            for (int i = 0; i < angles.length; i++) {
                double tstart = (angles[i] - gapAngle / 2) * Math.PI / 180;
                // The hit windows overlap neighbouring arcs, so a touch in the gap chooses the
                // lower index first. The first arc starts below zero, so angles just under 360°
                // are also tested one full turn lower.
                double tend = (angles[i] + preAngle + gapAngle) * Math.PI / 180;
                // With 10 colors, arc 1's window is -20°..23°. A touch at 350° fails the first
                // test, but 350 - 360 = -10° passes the second, so it returns 1.
                if ((tdTan >= tstart && tdTan <= tend)
                        || (tdTan - 2 * Math.PI >= tstart && tdTan - 2 * Math.PI <= tend)) {
                    return i + 1;
                }
            }
        }
        return -1;
    }

    public void setListener(OnColorLumpListener listener) {
        this.listener = listener;
    }

    /**
     * 监听器
     **/
    public interface OnColorLumpListener {
        void onColorLumpClick(int color);
    }
}
