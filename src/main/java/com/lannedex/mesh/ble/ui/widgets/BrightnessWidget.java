/*
 * A horizontal brightness slider. It inflates its own layout and positions a handle (draw_view), a
 * fill bar (draw_pro) and a percent label (text_pro) by calling layout() on them directly.
 * progress runs from 0 to 255 and maps linearly to the handle's left edge across the widget width
 * minus the handle width. A touch in the lower half of the widget arms a drag; once horizontal
 * movement passes the touch slop, the handle rises toward the top and follows the finger. On
 * release it slides to the release position at its resting height. A listener receives start,
 * throttled change, and stop callbacks.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedex.mesh.ble.R;
import com.lannedex.utils.LeLogUtils;

import java.util.Locale;

/**
 * 亮度拖动控件
 */
public class BrightnessWidget extends RelativeLayout {
    /**
     * Default for hopDelay when the attribute is absent; it also scales the release animation
     * durations.
     */
    private static final int HOT_DELAY = 200;
    private long oldTouchTime;
    /**
     * When true, change callbacks are throttled to at most one per hopDelay milliseconds.
     */
    private final boolean supportHop;
    private final int hopDelay;
    private ValueAnimator startAnimator;
    private ValueAnimator endAnimator;

    private static final int H_MAX = 200;
    /**
     * Milliseconds the rise animation takes to cover the full widget height.
     */
    private static final int V_MAX = 300;
    /**
     * Top of the progress range; a left edge at the end of the track maps to this value.
     */
    private static final int PRO_MAX = 255;

    private View dragView = null;
    private View drawPro = null;
    private TextView tvPro = null;
    /**
     * The x position at touch down; horizontal slop is measured from it.
     */
    private float lastX = 0;

    /**
     * The handle's height when the widget was sized; getHeight() - oldHeight is the handle's
     * resting top.
     */
    private int oldHeight = 0;

    private float touchSlop = 0;

    private int progress = 0;
    /**
     * Set only once a move passes the slop inside the lower half, and cleared on up and cancel.
     */
    private boolean mIsDragging = false;

    private OnChangeListener mListener = null;

    public BrightnessWidget(Context context) {
        this(context, null);
    }

    public BrightnessWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrightnessWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 1 is read as a boolean defaulting to true and index 0 as an int defaulting to
        // HOT_DELAY; the TypedArray is recycled straight after.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HopSupport, defStyleAttr, 0);
        supportHop = ta.getBoolean(1, true);
        hopDelay = ta.getInt(0, HOT_DELAY);
        ta.recycle();

        init(context);
        // Child views are looked up only in onFinishInflate, which runs when this widget is itself
        // inflated from XML.
        initView(context);
    }

    private void init(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (dragView != null) {
            // Records the resting handle height before any drag stretches the handle.
            oldHeight = dragView.getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // super.onLayout places the children from their layout params, so the handle and fill bar
        // are placed again from progress afterwards.
        setProgress(progress);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = findViewById(R.id.draw_view);
        drawPro = findViewById(R.id.draw_pro);
        tvPro = (TextView) findViewById(R.id.text_pro);
        // The percent label starts invisible and fades in only while the handle rises.
        tvPro.setAlpha(0);
    }

    private void initView(Context context) {
        inflate(context, R.layout.widget_brightness, this);
    }

    private int getValueWidth() {
        return getMeasuredWidth();
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Before measurement, the value is stored and applied on the next pre-draw. Repeated calls
     * before then only update progress, because a single listener is registered.
     */
    public void setProgress(final int newProgress) {

        if (getMeasuredWidth() == 0|| getMeasuredHeight() == 0) {
            progress = newProgress;
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so the deferred call runs once, with the
                        // latest stored progress.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        // Clearing the field lets a later unmeasured call register a fresh
                        // listener.
                        preDrawListener = null;
                        setProgress(progress);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;

        }
        progress = newProgress;
        // The handle's top is placed so that its bottom sits on the widget's bottom edge.
        int top = getMeasuredHeight() - dragView.getHeight();
        // Width 300 and handle width 40 give a 260 px track, so progress 128 places the left edge
        // at ceil(128 * 260 / 255) = 131.
        int left = (int) Math.ceil((double) progress * (getValueWidth() - dragView.getMeasuredWidth()) / 255d);
        dragView.layout(left, top,
                left + dragView.getMeasuredWidth(),
                top + dragView.getMeasuredHeight());
        // The fill bar spans from 0 to the handle's left edge.
        drawPro.layout(0, top, left, top + drawPro.getMeasuredHeight());
        invalidate();
    }

    /**
     * The handle's bottom stays fixed, so a smaller top makes it taller. The label shows left *
     * 100 / track width; for example, a left of 130 on a 260 px track shows 50%.
     */
    private void smootTo(int left, int top) {
        if (getMeasuredWidth() == 0) return;
        // Clamping to at least 1 avoids dividing by zero when the handle is as wide as the widget.
        int valueW = Math.max(1, getValueWidth() - dragView.getMeasuredWidth());
        dragView.layout(left, top,
                left + dragView.getMeasuredWidth(),
                dragView.getBottom());
        drawPro.layout(0, top, left, top + drawPro.getMeasuredHeight());
        int pro = left * 100 / valueW;
        tvPro.setText(String.format(Locale.getDefault(), "%d%%", pro));
        invalidate();
    }


    /**
     * 有些窗口为了保存状态,会延迟执行一些操作,判断这些窗口是为了延迟pressed状态时间
     */
    @Override
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    private void onStartTrackingTouch() {
        if (mListener != null) {
            mListener.onBirghtnessStart(this);
        }
    }

    /**
     * 是否能够手动
     */
    private boolean canCapture(MotionEvent event) {
        int boundY = Math.max(getHeight()/2 - dragView.getHeight(), getHeight() - dragView.getHeight());
        boundY = getHeight()/2;

        // Only touches from half the height down to the bottom edge, both ends included, count as
        // capturable.
        return event.getY() >= boundY && event.getY() <= getHeight();
    }

    /**
     * 主动
     */
    private void startDrag1(MotionEvent event) {
        if ((canCapture(event)) & checkTouchSlop(lastX - event.getX())) {
            requestDisallowInterceptTouchEvent(true);
            onStartTrackingTouch();
            trackTouchEvent(event);
        }
        if (mIsDragging) {
            oldTouchTime = System.currentTimeMillis();
        }
    }

    /**
     * 被动
     */
    private void startDrag(MotionEvent event) {
        // Stops parents from intercepting the following moves and notifies the listener that
        // tracking started.
        requestDisallowInterceptTouchEvent(true);
        onStartTrackingTouch();
    }

    private void onStopTrackingTouch(MotionEvent event) {
        if (startAnimator != null) {
            startAnimator.cancel();
        }
        // Hands interception back to the parents once the gesture ends.
        requestDisallowInterceptTouchEvent(false);

        if (mIsDragging) {
            //自然滑动
            final int start = dragView.getTop();
            final int end = getHeight() - oldHeight;
            endAnimator = ValueAnimator.ofInt(start, end);
            endAnimator.setDuration(Math.abs(getHeight() - oldHeight - dragView.getTop()) * HOT_DELAY / getHeight());
            endAnimator.setInterpolator(new AccelerateInterpolator());
            endAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    smootTo(dragView.getLeft(), (int) value.getAnimatedValue());
                    float alpha = (float) ((int) value.getAnimatedValue()) / Math.abs(start - end);
                    tvPro.setAlpha(1 - alpha);

                }
            });
            endAnimator.start();

        }

        tvPro.setAlpha(0);

        // Centres the handle on the release x, clamped to between 0 and the track width.
        int left = (int) event.getX() - dragView.getMeasuredWidth() / 2;
        if (left < 0) {
            left = 0;
        } else if (left >= getValueWidth() - dragView.getMeasuredWidth()) {
            left = getValueWidth() - dragView.getMeasuredWidth();
        }

        if (endAnimator != null && endAnimator.isRunning()) {
            endAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(dragView.getLeft(), left);
        // The duration grows with distance: a 60 px slide on a 300 px widget takes 60 * 200 / 300
        // = 40 ms.
        animator.setDuration(Math.abs(left - dragView.getLeft()) * HOT_DELAY / getWidth());
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame keeps the handle at its resting top while it slides horizontally.
                smootTo((int) animation.getAnimatedValue(), getHeight() - oldHeight);
            }
        });
        animator.start();
        // Integer math: a left of 130 on a 260 px track gives 130 * 255 / 260 = 127, and
        // setProgress maps 127 back to ceil(129.5) = 130.
        this.progress = left * PRO_MAX / (getValueWidth() - dragView.getMeasuredWidth());

        invalidate();
        mIsDragging = false;
        lastX = 0;
        // The stop callback fires on every up, including taps that never became a drag.
        if (mListener != null) {
            mListener.onBirghtnessStop(this);
        }
    }

    private void trackTouchEvent(MotionEvent event) {
        // The rise duration is proportional to the current top: a top of 360 in a 400 px widget
        // gives 360 * 300 / 400 = 270 ms.
        long duration = dragView.getTop() * V_MAX / Math.max(1, getHeight());
        // A new rise animation starts only when none is running, so move events do not restart it.
        if (startAnimator == null || !startAnimator.isRunning()) {
            final int start = dragView.getTop();
            final int end = 0;
            startAnimator = ValueAnimator.ofInt(start, end);
            startAnimator.setDuration(duration);
            startAnimator.setInterpolator(new LinearInterpolator());
            startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator value) {
                    smootTo(dragView.getLeft(), (int) value.getAnimatedValue());
                    // end is 0, so this divides by the starting top, and the label fades in as the
                    // handle approaches the top.
                    float alpha = (float) ((int) value.getAnimatedValue()) / Math.abs(start + end);
                    tvPro.setAlpha(1 - alpha);
                }
            });
            startAnimator.start();
        }

        int left = (int) event.getX() - dragView.getMeasuredWidth() / 2;
        if (left < 0) {
            left = 0;
        } else if (left >= getValueWidth() - dragView.getMeasuredWidth()) {
            left = getValueWidth() - dragView.getMeasuredWidth();
        }

        // The current top is kept, so the vertical position stays under the control of the rise
        // animation.
        smootTo(left, dragView.getTop());

        this.progress = left * PRO_MAX / (getValueWidth() - dragView.getMeasuredWidth());
        if (mListener != null) {
            // oldTouchTime is updated only when a callback is actually sent.
            if (canHop()) {
                oldTouchTime = System.currentTimeMillis();
                mListener.onBirghtnessChanged(this, progress);
            }
        }
    }

    private boolean canHop() {
        // With oldTouchTime reset to 0, the elapsed time is huge, so the first change of a gesture
        // always passes.
        return !supportHop || Math.abs(System.currentTimeMillis() - oldTouchTime) >= hopDelay;
    }

    /**
     * 如果不显示的情况下按下Y等于0，虽然当前view以下的控件都可以点击，但是无法移动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled widget falls back to the default handling.
            return super.onTouchEvent(event);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                if (canCapture(event)) {
                    lastX = event.getX();
                    startDrag(event);
                    return true;
                } else {
                    // Returning false on down declines the rest of this gesture.
                    return false;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                //某些情况下手没放开会拉起布局
                if (mIsDragging) {
                    // Once dragging, every move updates the handle and progress.
                    trackTouchEvent(event);
                } else {
                    //判断是否捕获事件
                    if (!canCapture(event) || !checkTouchSlop(lastX - event.getX())) {
                        requestDisallowInterceptTouchEvent(false);
                        return false;
                    } else {
                        mIsDragging = true;
                        // The move that crosses the slop only marks the drag; the handle first
                        // follows on the next move event.
                        startDrag(event);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                onStopTrackingTouch(event);
                // Resets the throttle so the next gesture's first change is delivered at once.
                oldTouchTime = 0;
                lastX = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Unlike up, no slide animation runs and progress is not recomputed, but the
                // listener still gets a stop.
                LeLogUtils.e("BrightnessWidget cancle");
                requestDisallowInterceptTouchEvent(false);
                mIsDragging = false;
                if (mListener != null) {
                    mListener.onBirghtnessStop(this);
                }
                invalidate();
                oldTouchTime = 0;
                lastX = 0;
                break;
            }
        }
        return true;
    }

    private boolean checkTouchSlop(float n) {
        // Compares only one axis's movement against the system touch slop.
        return Math.abs(n) > touchSlop;
    }

    private boolean checkTouchSlop(float x, float y) {
        return x * x + y * y > touchSlop * touchSlop;
    }

    /**
     * 判断坐标是否在view内
     */
    public static boolean isCaptureView(View view, int x, int y) {
        if (view == null) return false;
        // The box grows by half the view's size on each side. A 40x40 view at (100, 0) accepts x
        // from 80 to 160 and y from -20 to 60, in the parent's coordinates.
        int ox = view.getWidth() / 2;
        int oy = view.getHeight() / 2;
        Rect parentRect = new Rect(view.getLeft() - ox, view.getTop() - oy,
                view.getRight() + ox, view.getBottom() + oy);
        return parentRect.contains(x, y);
    }

    public int getProgress() {
        return progress;
    }

    public void setListener(OnChangeListener listener) {
        // Passing null turns off all callbacks.
        mListener = listener;
    }

    /**
     * Start and stop come from touch handling, and the changed value is the progress, from 0 to
     * 255.
     */
    public interface OnChangeListener {
        void onBirghtnessStart(BrightnessWidget widget);

        void onBirghtnessStop(BrightnessWidget widget);

        void onBirghtnessChanged(BrightnessWidget widget, int value);

    }
}
