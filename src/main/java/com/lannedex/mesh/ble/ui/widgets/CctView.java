/*
 * Draws a color-temperature dial: a full circle stroked with a sweep gradient whose transparent
 * span leaves an open 270° arc, a thumb bitmap on that arc, and warm and cold labels under its two
 * ends. The single angle startRadian, held between -π/4 and 5π/4 radians, is the dial's whole
 * state. setProgress and getProgress map that angle to and from 0..255, and onDraw places the
 * thumb from it. A touch down on the ring band inside the arc starts a gesture; once the finger
 * moves past the touch slop, trackTouchEvent updates the angle and reports progress at most once
 * per hop delay. onSizeChanged must run before drawing or touching, because it sets the center,
 * radius, gradient and label boxes.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.lannedex.mesh.ble.R;
import com.lannedex.utils.LeLogUtils;

public class CctView extends View {
    private static final int START_ANGLE = -45;
    private static final int END_ANGLE = 225;
    private static final int STROKE_WIDTH = 10;
    private static final int PROGRESS_MAX = 255;
    private static final int DURATION_MAX = 600;  // 动画时间
    private static final int TOUCH_SLOP = 10;
    private static final int BORDE = 50; // 边缘宽度
    /**
     * Colors for the ring's sweep gradient, paired by index with POS. The two transparent entries
     * blank out the bottom of the circle, so the full circle drawn in onDraw shows as an open
     * ring.
     */
    public static final int[] SWEEP_GRADIENT_COLORS = {Color.parseColor("#95d2fc"), Color.parseColor("#54b9ff"),
            Color.TRANSPARENT, Color.TRANSPARENT, Color.parseColor("#fbe5c3"), Color.parseColor("#ffc05e"),
            Color.parseColor("#f8f8f8"), Color.parseColor("#95d2fc")};

     /**
      * Gradient stops as fractions of a turn, measured clockwise from 3 o'clock. The stops near
      * 0.125 and 0.375 (45° and 135°) bound the transparent bottom gap, which lies between the
      * thumb's two end positions.
      */
     private static final float[] POS = {0f, 0.125f, 0.12222222f, 0.375f, 0.37222221f, 0.375f, 0.75f, 1f};

    // 变量声明
    private int centerX = 0;
    private int centerY = 0;
    // 范围
    private RectF mRect = null;
    // 半径
    private float radius = 0;
    // 上一次触摸点的坐标
    private float lastX = 0;
    private float lastY = 0;
    private Paint mPaint;
    private Bitmap mCircleBitmap;
    /**
     * Largest side of the thumb bitmap. onSizeChanged takes it off the radius so a thumb centered
     * on the ring stays inside the view; it stays 0 when the bitmap fails to decode.
     */
    private float broder;
    private Paint circlePaint;
    /**
     * Thumb angle in radians, measured clockwise from 9 o'clock: -π/4 (about -0.785) is the
     * lower-left end and progress 0, π/2 is the top, and 5π/4 is the lower-right end and progress
     * 255.
     */
    private float startRadian = -0.7853982f;
    private ValueAnimator progressAnimator = null;
    /**
     * init replaces this with the platform's scaled touch slop; a move must go farther than this
     * from the down point before dragging starts.
     */
    private float touchSlop = 18;
    /**
     * Minimum time in milliseconds between two onCctChanged reports while dragging.
     */
    private int hopDelay ;
    /**
     * Time of the last report or of the accepted touch down; set back to 0 on touch up.
     */
    private long oldTouchTime;
    /**
     * When false, canHop never blocks, so every tracked move is reported.
     */
    private boolean supportHop;

    private Paint paintText = null;
    private Paint paintBg = null;
    private String warm = null;
    private RectF warmRect = null;
    private String cold = null;
    private RectF coldRect = null;
    /**
     * Extra downward offset added to both label baselines, placing the text below the ring's end
     * points.
     */
    private float spaceToTop = 0;

    public CctView(Context context) {
        this(context, null);
    }

    public CctView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CctView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        supportHop = true;
        hopDelay = 200;
        oldTouchTime = 0;
        startRadian = -0.7853982f;
        // Display density scale; it turns the stroke width of 10 into pixels, i.e. 10dp.
        float densityDpi = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint = new Paint();
        mPaint.setStyle(android.graphics.Paint.Style.STROKE);
        mPaint.setStrokeWidth(densityDpi * STROKE_WIDTH);
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);


        paintText = new Paint();
        paintText.setColor(Color.parseColor("#737D7E"));
        paintText.setTextSize(context.getResources().getDimension(R.dimen.textsize28));
        paintText.setStyle(Paint.Style.FILL);
        // Centered alignment lets onDraw pass each label box's center x straight in as the text x.
        paintText.setTextAlign(Paint.Align.CENTER);

        paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setColor(Color.parseColor("#99404040"));


        mRect = new RectF();
        circlePaint = new Paint();
        circlePaint.setStyle(android.graphics.Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Without this image the thumb is not drawn and no border is reserved in onSizeChanged.
        mCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_cct_block);
        if (mCircleBitmap != null) {
            broder = Math.max(mCircleBitmap.getWidth(), mCircleBitmap.getHeight());
        }
        warm = context.getResources().getString(R.string.lable_cct_warm);
        warmRect = new RectF();
        cold = context.getResources().getString(R.string.lable_cct_cold);
        coldRect = new RectF();
        spaceToTop = context.getResources().getDimension(R.dimen.space40);
    }

  /**
     * 监听器
     **/
    public interface OnCctViewListener {
        /**
         * Called once on an accepted touch down, before any progress report.
         */
        void onCctStart(CctView cctView);

        /**
         * Called on the up that ends an accepted gesture. No final onCctChanged is sent, so a
         * listener that needs the last value can read getProgress here.
         */
        void onCctStop(CctView cctView);

        /**
         * Progress is 0..255 from getProgress. It is sent at most once per hop delay while
         * dragging and never for the touch down itself.
         */
        void onCctChanged(CctView cctView, int progress);
    }

    private OnCctViewListener mListener;

    public void setCctViewListener(OnCctViewListener listener) {
        mListener = listener;
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap, using RGB_565 only for fully
     * opaque drawables and ARGB_8888 otherwise so alpha is kept. The drawable's bounds stay set to
     * that size afterwards. A drawable reporting no intrinsic size (-1) makes createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   //取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;   //图片属性
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);  //建立对应bitmap
        Canvas canvas = new Canvas(bitmap);    //建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);              //把drawable内容画到画布中
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Full 360° circle; the transparent part of the gradient shader hides its bottom, so it
        // shows as the open arc.
        canvas.drawArc(mRect, 0f, 360f,false, mPaint);
        if (mCircleBitmap != null) {
            // centerXTmp holds the vertical offset (radius·sin) and centerYTmp the horizontal one
            // (radius·cos); both are subtracted, which puts angle 0 at the left and π/2 at the
            // top. Example: radius 200 and angle -π/4 give cos ≈ 0.707 and sin ≈ -0.707, so the
            // thumb centers at (centerX - 141, centerY + 141), the lower-left end.
            float centerXTmp = (float)(radius * Math.sin(startRadian));
            float centerYTmp = (float)(radius * Math.cos(startRadian));
            // Half the bitmap size is taken off so the bitmap is centered on the computed point.
            canvas.drawBitmap(mCircleBitmap, centerX - centerYTmp - mCircleBitmap.getWidth() / 2, centerY - centerXTmp - mCircleBitmap.getHeight() / 2, circlePaint);
        }

        Paint.FontMetrics fm = paintText.getFontMetrics();

        float warmTextx = warmRect.centerX();
        // top is negative and bottom positive, so subtracting half of each moves the baseline
        // until the text's vertical middle sits on the box center.
        float warmTexty = warmRect.centerY() - fm.top / 2 - fm.bottom / 2;
        canvas.drawText(warm, warmTextx, warmTexty+spaceToTop, paintText);

        float coldTextx = coldRect.centerX();
        float coldTexty = coldRect.centerY() - fm.top / 2 - fm.bottom / 2;
        canvas.drawText(cold, coldTextx, coldTexty+spaceToTop, paintText);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 600×800 view with a 60 px thumb gives center (300, 400) and radius 300 - 60 =
        // 240, so mRect spans 60..540 across and 160..640 down.
        centerX = w / 2;
        centerY = h / 2;
        radius = Math.min(centerX, centerY) - broder;
        float left = centerX - radius;
        float top = centerY - radius;
        mRect.set(left, top, left + radius * 2, top + radius * 2);
        // The gradient is built around the center, so it is rebuilt on every size change.
        mPaint.setShader(new SweepGradient(centerX, centerY, SWEEP_GRADIENT_COLORS, POS));

        //计算暖色的中心位置

        //最小值坐标
        float txtRCenterXMin = (float)(this.centerX + radius * Math.sin(minRadian()));
        float txtRCenterYMin = (float)(this.centerY + radius * Math.cos(minRadian()));
        Rect rect = new Rect();
        // Box sizes come from mPaint's text bounds; onDraw uses only the box centers.
        mPaint.getTextBounds(warm, 0, warm.length(), rect);
        float txtXMin = txtRCenterXMin - rect.width() / 2;
        float txtYMin = txtRCenterYMin - rect.height() / 2;
        warmRect = new RectF(txtXMin, txtYMin, rect.width() + txtXMin, rect.height() + txtYMin);

        //最大值坐标
        float txtRCenterXMax = (float)(this.centerX - radius * Math.sin(maxRadian()));
        float txtRCenterYMax = (float)(this.centerY - radius * Math.cos(maxRadian()));
        Rect rectMax = new Rect();
        mPaint.getTextBounds(cold, 0, cold.length(), rectMax);
        float txtXMax = txtRCenterXMax - rectMax.width() / 2;
        float txtYMax = txtRCenterYMax - rectMax.height() / 2;
        coldRect = new RectF(txtXMax, txtYMax, rectMax.width() + txtXMax, rectMax.height() + txtYMax);
    }


    /**
     * Upper clamp of the thumb angle: 225° in radians, about 3.927.
     */
    private float maxRadian() {
        return (float) (225 * Math.PI / 180f);
    }

    private int getMaxRadianLength() {
        return (int) (radius * (Math.abs(END_ANGLE - START_ANGLE) * Math.PI) / 180);
    }

    /**
     * Lower clamp of the thumb angle: -45° in radians, about -0.785, which is progress 0.
     */
    private float minRadian() {
        return (float) (-45 * Math.PI / 180f);
    }

    private int getRadianLength() {
        return (int) (Math.abs(startRadian + START_ANGLE) * Math.PI * radius / 180);
    }

    private void onStartTrackingTouch() {
        if (mListener != null) {
            mListener.onCctStart(this);
        }
    }

    /**
     * Clamps the input to 0..255 and maps it linearly onto the 270° span starting at -π/4.
     * Example: 128 gives 128/255 × 4.712 - 0.785 ≈ 1.580, just past the top. It only sets the
     * angle, so the thumb moves on the next draw, and no listener is called.
     */
    public void setProgress(int progress) {
        int tmpProgress = progress < 0 ? 0 : progress;
        int keyProgress = tmpProgress > PROGRESS_MAX ? PROGRESS_MAX : tmpProgress;
        startRadian = (float) (keyProgress * 1f / PROGRESS_MAX * (Math.abs(END_ANGLE - START_ANGLE) * Math.PI / 180)
                - Math.abs(START_ANGLE) * Math.PI / 180);
    }

    /**
     * Inverse of setProgress: adds π/4 to the angle, divides by the 3π/2 span and scales to 255,
     * so π/2 gives 127.5, rounded to 128. Results under 1 become 0 and the value is clamped to
     * 0..255. Every call also writes the value to the error log.
     */
    public int getProgress() {
        double progress = PROGRESS_MAX * (startRadian + Math.abs(START_ANGLE) * Math.PI / 180) /
                (Math.abs(END_ANGLE - START_ANGLE) * Math.PI / 180);
        int value = (int) Math.round(progress < 1.0 ? 0 : progress);
        LeLogUtils.e(">>>>>>" + value);
        if (value <= 0) {
            value = 0;
        }
        return value > PROGRESS_MAX ? PROGRESS_MAX : value;
    }

    private void trackTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float xl = (float) (x - centerX);
        float yl = (float) (y - centerY);
        // On screen coordinates (y down), atan2 returns -π..π with 0 pointing right. The branches
        // below turn that into the thumb's clockwise-from-left scale. Above the center π is added:
        // straight up gives -π/2 + π = π/2. Lower right also adds π, so 45° below right gives π/4
        // + π = 5π/4. Lower left subtracts π, so 3π/4 - π = -π/4.
        float radian = (float) Math.atan2(yl, xl);
        if (yl < 0) {
            radian += Math.PI;
        } else if (event.getY() > centerY && event.getX() > centerX) {
            radian += Math.PI;
        } else if (event.getY() > centerY && event.getX() < centerX) {
            radian -= Math.PI;
        }
        // Angles in the bottom gap are clamped to the nearer end, so dragging past an end pins the
        // thumb there instead of jumping.
        radian = radian < minRadian() ? minRadian() : radian;
        radian = radian > maxRadian() ? maxRadian() : radian;
        startRadian = radian;
        // A report waits until hopDelay ms have passed since the last one. startDrag stamps
        // oldTouchTime just before this runs, so the touch down itself never reports. The redraw
        // happens either way.
        if (mListener != null && canHop()) {
            oldTouchTime = System.currentTimeMillis();
            mListener.onCctChanged(this, getProgress());
        }
        invalidate();
    }

    /**
     * Accepts a touch only when it lies in the ring band (touchIn) and its angle, mapped as in
     * trackTouchEvent, falls within -π/4..5π/4, so presses in the middle or the bottom gap are
     * refused.
     */
    private boolean check(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float xl = (float) (x - centerX);
        float yl = (float) (y - centerY);
        float radian = (float) Math.atan2(yl, xl);
        boolean isTouch = touchIn(event.getX(), event.getY());
        if (!isTouch){
            return false;
        }
        if (yl < 0) {
            radian += Math.PI;
        } else if (event.getY() > centerY && event.getX() > centerX) {
            radian += Math.PI;
        } else if (event.getY() > centerY && event.getX() < centerX) {
            radian -= Math.PI;
        }
        if (radian >= minRadian() && radian <= maxRadian()) {
            return true;
        }
        return false;
    }


    private void onStopTrackingTouch() {
        mIsDragging = false;
        if (mListener != null) {
            mListener.onCctStop(this);
        }
    }

    /**
     * Set once a move passes the touch slop; until then, moves after the down are ignored.
     */
    private boolean mIsDragging = false;
    /**
     * True from an accepted down until the up; onCctStop is sent only while it is set.
     */
    private boolean isTouch = false;
    /**
     * Order matters: stamping oldTouchTime first makes canHop refuse the report inside
     * trackTouchEvent, so the down only moves the thumb. Asking the parent not to intercept keeps
     * a scrolling container from taking over the drag; the up releases it.
     */
    private void startDrag(MotionEvent event) {
        isTouch = true;
        oldTouchTime = System.currentTimeMillis();
        onStartTrackingTouch();
        trackTouchEvent(event);
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Returning true only for accepted downs makes this view the target for the rest
                // of the gesture, so MOVE and UP still arrive even though those cases return
                // false. A refused down lets the touch reach views behind.
                if (check(event)) {
                    lastX = event.getX();
                    lastY = event.getY();
                    startDrag(event);
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    // Slop is measured from the down point. Example: with a 24 px slop, a move 20
                    // px right and 15 px down (25 px away) starts dragging and is tracked at once.
                    mIsDragging = checkTouchSlop(lastX - event.getX(), lastY - event.getY());
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only an accepted gesture sends onCctStop; the resets below run on every up.
                if (isTouch) {
                    onStopTrackingTouch();
                }
                mIsDragging = false;
                isTouch = false;
                lastX = 0;
                lastY = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                oldTouchTime = 0;
                break;
            default:
                break;
        }
        return false;
    }

    private boolean touchIn(float x, float y) {
        // The hit band is the ring radius plus or minus twice the stroke width, compared as
        // squared distances so no square root is needed. Example: radius 240 and a 30 px stroke
        // accept distances from 180 to 300 px from the center.
        float outSideR = (float) ((radius + mPaint.getStrokeWidth() * 2) * (radius + mPaint.getStrokeWidth() * 2));
        float inSideR = (float) ((radius - mPaint.getStrokeWidth() * 2) * (radius - mPaint.getStrokeWidth() * 2));
        float touchl = (float) ((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
        if (outSideR >= touchl && inSideR <= touchl) {  // 可点击区域设置在环形圆内
            return true;
        }
        return false;
    }

    private void setAnimation(float old, float now) {
        int relDuration = (int) (DURATION_MAX * Math.abs(now - old) /
                (Math.abs(END_ANGLE - START_ANGLE) * Math.PI / 180));
        progressAnimator = ValueAnimator.ofFloat(old, now);
        progressAnimator.setDuration(relDuration);
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                startRadian = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.start();
    }

    private boolean checkTouchSlop(float x, float y) {
        // Squared lengths are compared, so the move counts only when it is strictly farther than
        // touchSlop.
        if ((x * x + y * y) > (touchSlop * touchSlop)) {
            return true;
        }
        return false;
    }

    /**
     * Example: with the last report at t = 1000 ms and hopDelay 200, a move at 1150 ms is held
     * back and one at 1210 ms is reported.
     */
    private boolean canHop() {
        if (supportHop && Math.abs(System.currentTimeMillis() - oldTouchTime) < hopDelay) {
            return false;
        }
        return true;
    }

}
