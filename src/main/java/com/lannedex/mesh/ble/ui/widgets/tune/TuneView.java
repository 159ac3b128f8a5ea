/*
 * Hosts a horizontally scrolling timeline of effect child views arranged in rows, draws the row
 * dividers, and turns touches into background scrolling, effect dragging, pinch zoom, and insert
 * or click callbacks. Time and pixels convert through scale and UNIT. onLayout places each
 * TuneEffectView from its effect time and element row, offset by startPosition. onTouchEvent keeps
 * gestureMode and captureView across events: ACTION_DOWN picks the touched effect, ACTION_MOVE
 * drags it or scrolls, and ACTION_UP snaps it back into range and reports through
 * TuneViewCallback. A quick popup view is added as the first child, and while it is visible it
 * gets the first chance to intercept touches.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;
import com.lannedex.utils.LeLogUtils;

/**
 * 编曲里滑动到容器View
 *
 */
public class TuneView extends FrameLayout {
    /**
     * SCALE_MIN and SCALE_MAX bound scale in zoom, so the timeline can shrink to half or grow to
     * five times its base width.
     */
    private static final float SCALE_MIN = 0.5f;
    private static final float SCALE_MAX = 5.0f;
    /**
     * Used in ACTION_MOVE as the base auto-scroll step near the edges, giving steps from 10 up to
     * 20 px.
     */
    private static final float MIN_SCALE_SPAN = 10f;
    private int playTimes = 0;
    /**
     * Modes hold distinct bit values but are compared with ==, so exactly one is active at a time;
     * ACTION_UP and ACTION_POINTER_UP reset it to MODE_IDLE.
     */
    private static final int MODE_IDLE = 1;
    private static final int MODE_DOWN = 2;
    private static final int MODE_DRAG = 4;
    private static final int MODE_DRAG_CHILD = 8;
    private static final int MODE_ZOOM = 16;
    /**
     * 超出这个距离认为是 移动
     */
    private static final int MIN_MOVE_RANGE = 5;
    /**
     * Time units per pixel at scale 1: time 2000 is 100 px at scale 1 and 200 px at scale 2.
     */
    public static final float UNIT = 20f;
    private float scale = 1.0f;
    private int elementCount = 0;
    private float widthDivVertical = 0f;//垂直线的宽度
    private float widthDivHorizontal = 0f;//水平线宽度
    /**
     * Padding before time 0 and after totalTime; init sets both to half the screen width so either
     * end of the timeline can scroll to mid-screen.
     */
    private float startPosition = 0f;
    private float endPosition = 0f;
    private int gestureMode = MODE_IDLE;
    private Paint paintLine;
    private float itemHeight;
    private TuneEffectQuickView quickView;
    private TuneViewCallback callback;
    private OnClickListener quickViewListener = null;
    private long downTime = 0L;
    private float lastX = 0;
    private VelocityTracker velocityTracker;
    private float lastY = 0f;
    private boolean fromUser = false;//track是否用户拖动
    /**
     * Finger distance at the previous zoom step; the ratio of the new distance to this one
     * multiplies scale.
     */
    private float oldDist = 1f;
    private PointF zoomPoint = new PointF(0, 0);
    /**
     * Sets getTotalWidth and is the time an effect snaps to when it is dropped past the right end.
     */
    private int totalTime;//总时间

    public TuneView(Context context) {
        this(context, null);
    }

    public TuneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TuneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Resources resources = getResources();
        widthDivVertical = resources.getDimension(R.dimen.space6);
        widthDivHorizontal = resources.getDimension(R.dimen.height_tune_element_div);
        quickView = new TuneEffectQuickView(getContext());
        addView(quickView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Popup clicks go only to callback.tuneViewOnClick, and only when a callback is set.
        quickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.tuneViewOnClick(view);
                }
            }
        });

        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setColor(Color.parseColor("#e6e6e6"));
        // getItemHeight adds this paint's current stroke width, which onDraw switches between the
        // two divider widths.
        paintLine.setStrokeWidth(widthDivHorizontal);

        setBackgroundColor(Color.TRANSPARENT);
        itemHeight = getResources().getDimension(R.dimen.height_tune_element_item);
        //头尾预留位置
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // On a 1080 px wide screen this reserves 540 px before time 0 and 540 px after the end.
        setStartPosition(displayMetrics.widthPixels / 2f);
        setEndPosition(displayMetrics.widthPixels / 2f);
    }

    public void setStartPosition(float startPosition) {
        this.startPosition = startPosition;
    }

    public float getStartPosition() {
        return startPosition;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(float endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画elementCount条小痕迹
        float left = (getValidRect()).left;
        float right = (getValidRect()).right;

        for (int i = 0; i < elementCount; i++) {
            // The left border is drawn only while scrollX is below startPosition, that is, while
            // the start of the timeline is in view.
            if (getScrollX() < left) {//预留出来
                paintLine.setStrokeWidth(widthDivVertical);
                canvas.drawLine(left, (int) (i * itemHeight), left, (int) ((i + 1) * itemHeight), paintLine);
            }

            paintLine.setStrokeWidth(widthDivHorizontal);
            // One divider at the bottom of each row: with itemHeight 60, lines at y = 60, 120, and
            // so on.
            float y = (i + 1) * itemHeight;
            canvas.drawLine(left, y, right, y, paintLine);

            // The right border is drawn only once scrollX passes totalWidth minus endPosition.
            if (getTotalWidth() - getEndPosition() < getScrollX()) {//纵向分割的线
                paintLine.setStrokeWidth(widthDivVertical);
                canvas.drawLine(right, (int) (i * itemHeight), right, (int) ((i + 1) * itemHeight), paintLine);
            }
        }
    }

    /**
     * Scrolling by the time's distance puts an effect at that time, whose centre lies at distance
     * plus startPosition, at screen x = startPosition.
     */
    public void seekToTimes(int times) {
        this.playTimes = times;
        scrollTo((int) time2Distance(times), 0);
    }


    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    public void setTuneViewCallback(TuneViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE && child instanceof TuneEffectView) {
                TuneEffectView tuneEffectView = (TuneEffectView) child;
                //根据时间计算位置
                int left = (int) ((int) (tuneEffectView.getEffectTime() * getScale()) / UNIT - (child.getMeasuredWidth() / 2) + getStartPosition());
                int elementId = tuneEffectView.getElementId();
                // Centres the child vertically in row elementId: itemHeight 60, child height 40,
                // id 2 gives 30 − 20 + 120 = 130.
                int top = (int) (itemHeight / 2f - (child.getMeasuredHeight() / 2) + itemHeight * elementId);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else if (child instanceof TuneEffectQuickView) {
                TuneEffectQuickView tuneEffectQuickView = (TuneEffectQuickView) child;
                final int left = (int) (tuneEffectQuickView.getX());
                final int top = (int) (tuneEffectQuickView.getY());
                child.layout(left, top, left + tuneEffectQuickView.getMeasuredWidth(), top + tuneEffectQuickView.getMeasuredHeight());
            }
        }
    }

    public void addTestViewAtStart() {
        // Builds a test effect view with 0 values and colours it green so the start of the
        // timeline is visible.
        TuneEffectView testView = new TuneEffectView(getContext(), new MeshTuneEffect(0, 0, Integer.toString(0)));

        testView.setColorFore(Color.GREEN);
        addView(testView);
    }

    public void addTestViewAtEnd() {
        // Builds a test effect view with totalTime, marking the end of the timeline.
        addView(new TuneEffectView(getContext(), new MeshTuneEffect(0, totalTime, Integer.toString(totalTime))));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The popup starts hidden each time the view is attached.
        quickView.setVisibility(INVISIBLE);
    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The popup may intercept only while visible; otherwise FrameLayout's default interception
        // applies.
        return ((quickView.getVisibility() == VISIBLE && quickView.onInterceptTouchEvent(ev)) || super.onInterceptTouchEvent(ev));
    }

    public float getScale() {
        return scale;
    }

    /**
     * The tracker is obtained lazily and fed every event; ACTION_UP recycles it.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private static final float MAX_VELOCITY = 10;

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes touches without acting on them.
        if (!isEnabled()) {
            return true;
        }

        float left = (getValidRect()).left;
        float right = (getValidRect()).right;
        // Equals the total width, because the valid rect runs from startPosition to startPosition
        // + totalWidth.
        final float width = right - left;

        obtainVelocityTracker(event);
        fromUser = false;
        float x;
        float dx;
        switch (event.getActionMasked()) {
            // On down: with nothing captured, take the effect under the finger. With an effect
            // already captured, touching it again only hides the popup, while touching anything
            // else hides the popup, deselects the effect and drops the capture.
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                lastX = event.getX();
                lastY = event.getY();
                if (captureView == null) {
                    captureView = captureViewView(event);
                    if (isShowPop()) {
                        // The copy moved to (-1, -1) sends the callback a down event whose
                        // position lies outside the view, while the popup is showing.
                        MotionEvent motionEventDown = MotionEvent.obtain(event);
                        motionEventDown.setLocation(-1f, -1f);
                        insertEffectView(motionEventDown);
                    }
                } else {
                    TuneEffectView newCaptureView = captureViewView(event);
                    if (newCaptureView == captureView) {
                        hidePop();
                    } else {
                        hidePop();
                        this.captureView.setSelected(false);
                        captureView = null;
                    }
                }

                gestureMode = MODE_DOWN;
                LeLogUtils.i("MotionEvent.ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                // After ACTION_POINTER_UP sets idle, moves are ignored until the next ACTION_DOWN.
                if (gestureMode == MODE_IDLE) return true;
                if (gestureMode == MODE_ZOOM) {
                    zoom(event);
                    break;
                }
                fromUser = false;
                x = event.getX();
                // dx is truncated to whole pixels before the threshold check.
                dx = (int) (x - lastX);
                if (Math.abs(dx) < MIN_MOVE_RANGE) return true;
                lastX = x;

                // Edge zones are 1.5 child widths wide on each side of the view; a drag inside
                // them auto-scrolls.
                if (captureView != null && captureView.isSelected()) {//拖动编曲单元
                    gestureMode = MODE_DRAG_CHILD;
                    float rightEnd = getWidth() - captureView.getMeasuredWidth() * EDGE_RATIO;
                    float leftEnd = captureView.getMeasuredWidth() * EDGE_RATIO;
                    if (dx > 0) {
                        if (width > getScrollX() && x >= rightEnd) {
                            fromUser = true;
                            // View width 1080 and child width 40 give rightEnd 1020; a finger at
                            // 1050 gives ratio 0.5 and distance 15, so the content scrolls 15 px
                            // later and the effect moves 15 px with it, staying under the finger.
                            float ratio = (x - rightEnd) / (getWidth() - rightEnd);
                            int distance = (int) (MIN_SCALE_SPAN + ratio * MIN_SCALE_SPAN);
                            scrollView(-distance, true);
                            moveEffect(distance);
                        } else {
                            fromUser = false;
                            moveEffect(dx);
                        }
                    } else {
                        if (getScrollX() > 0 && x <= leftEnd) {
                            fromUser = true;
                            // leftEnd 60 with a finger at 30 gives 10 + 30 / 60 × 10 = 15: the
                            // content scrolls back 15 px and the effect moves 15 px earlier.
                            int distance = (int) (MIN_SCALE_SPAN + (leftEnd - x) / leftEnd * MIN_SCALE_SPAN);
                            scrollView(distance, true);
                            moveEffect(-distance);
                        } else {
                            fromUser = false;
                            moveEffect(dx);
                        }
                    }
                } else {//拖动背景
                    gestureMode = MODE_DRAG;
                    lastX = x;
                    LeLogUtils.w("MODE_DRAG");
                    // A positive dx (finger moving right) lowers scrollX in scrollView, revealing
                    // earlier time.
                    dx *= getScale();
                    scrollView((int) dx, true);
                }

                break;
            case MotionEvent.ACTION_UP: {

                // On release, a selected effect whose centre lies outside the valid range snaps to
                // 0 or totalTime; it is reported as clicked unless the gesture was a background
                // drag.
                if (captureView != null) {

                    if (captureView.isSelected()) {
                        if (captureView.getLeft() + captureView.getMeasuredWidth() / 2 > right) {
                            moveEffectAtTime(totalTime);
                        } else if (captureView.getLeft() + captureView.getMeasuredWidth() / 2 < left) {
                            moveEffectAtTime(0);
                        }
                    }

                    if (gestureMode != MODE_DRAG) {
                        touchEffectView(this.captureView);
                    }

                } else {
                    // 拖动模式不放下元素
                    if (gestureMode != MODE_DRAG && gestureMode != MODE_IDLE) {
                        insertEffectView(event);
                    }
                }

                gestureMode = MODE_IDLE;
                lastX = 0;
                lastY = 0f;
                fromUser = false;
                releaseVelocityTracker();
            }
            return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                //缩放
                LeLogUtils.e("MotionEvent.ACTION_POINTER_DOWN");
                // The second pointer's position and the starting finger spacing are kept; zoom
                // mode lasts until ACTION_POINTER_UP.
                zoomPoint = new PointF(event.getX(1), event.getY(1));
                oldDist = spacing(event);
                gestureMode = MODE_ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LeLogUtils.i("MotionEvent.ACTION_POINTER_UP");
                gestureMode = MODE_IDLE;
                return false;
        }
        return true;
    }

    private int distance2Time(float dx) {
        // Inverse of time2Distance, truncated: 50 px at scale 1 gives time 1000.
        return (int) ((dx / getScale()) * UNIT);
    }

    private float time2Distance(int time) {
        return (time * (getScale()) / UNIT);
    }

    private void moveEffectAtTime(int time) {
        // requestLayout reruns onLayout, which recomputes left from the effect time, so the time
        // set here decides where the effect ends up.
        captureView.setLeft((int) time2Distance(time));
        captureView.setEffectTime(time);
        requestLayout();
    }

    /**
     * Shifts the view at once and adds the converted delta to its time: 15 px at scale 1 adds 300.
     * There is no clamping here; ACTION_UP snaps out-of-range effects.
     */
    private void moveEffect(float dx) {
        if (captureView == null) return;
        int time = captureView.getEffectTime();
        int delta = distance2Time(dx);
        captureView.offsetLeftAndRight((int) dx);
        captureView.setEffectTime(time + delta);
        requestLayout();
    }

    /**
     * 两点间距离
     */
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Scale is multiplied by the spacing ratio since the last move, then clamped: fingers going
     * from 200 to 220 px apart give ×1.1. Restoring scrollX keeps the pixel offset, so the time
     * shown at the left edge changes with scale.
     */
    private void zoom(MotionEvent event) {
        float newDist = spacing(event);
        float value = newDist / oldDist;
        scale *= value;
        scale = Math.min(SCALE_MAX, Math.max(SCALE_MIN, scale));
        final int scrollX = getScrollX();
        requestLayout();
        if (oldDist != newDist) {
            oldDist = newDist;
        }
        scrollTo(scrollX, 0);//缩放后滚动回原来位置
        LeLogUtils.i("scale=" + scale);
    }

    private float clampViewPositionHorizontal(View view, int left, float dx) {
        return 0;
    }


    /**
     * Inverts the sign: a positive dx lowers scrollX, clamped at 0, and a negative dx raises it,
     * clamped at the total width. With scrollX 30 and dx 50, the step −50 is cut to −30. The
     * callback fires only if the view moved, and always with (0, 0).
     */
    private void scrollView(int dx, boolean fromUser) {
        final int scrollX = getScrollX();
        this.fromUser = fromUser;
        if (dx > 0) {//向右
            dx = -dx;
            if (scrollX + dx < 0) {
                dx = -scrollX;
            }
        } else {//向左
            dx = -dx;
            int rightScrollMax = (int) (getTotalWidth() - scrollX);
            if (dx > rightScrollMax) {
                dx = (int) (getTotalWidth() - scrollX);
            }
        }
        // 实现scrollTo 或者 scrollBy
        if (dx != 0) {
            scrollBy(dx, 0);
            if (callback != null) {
                callback.tuneViewOnScrollChanged(0, 0, fromUser);
            }
        }
    }

    /**
     * Unlike the overload above, this variant refuses a step that would leave the 0 to total-width
     * range rather than clamping it.
     */
    private void scrollView(int dx) {
        this.fromUser = true;
        if (dx < 0 && getScrollX() - dx <= getTotalWidth()) {
            scrollBy(-dx, 0);
        } else {
            if (dx > 0 && getScrollX() - dx > 0) {
                scrollBy(-dx, 0);
            }
        }
    }

    private static final float EDGE_RATIO = 1.5f;


    public RectF getRealRect() {
        // Full content size: both paddings plus the timeline wide, every row tall.
        return new RectF(0, 0, (getTotalWidth() + getStartPosition() + getEndPosition()), getItemHeight() * elementCount);
    }

    public RectF getValidRect() {
        RectF rectF = getRealRect();
        // With startPosition 540 and total width 500, this gives left 540 and right 1040.
        return new RectF(rectF.left + getStartPosition(), rectF.top, (rectF.width() - getEndPosition()), rectF.bottom);
    }


    public float getItemHeight() {
        return itemHeight + paintLine.getStrokeWidth();
    }


    /**
     * 总ScrollRange
     */
    public float getTotalWidth() {
        // Timeline length in pixels at the current scale: totalTime 20000 at scale 1 is 1000 px.
        return totalTime * (getScale()) / UNIT;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 编曲View
     */
    private TuneEffectView captureView;

    /**
     * Hit-tests with raw screen coordinates and returns the first TuneEffectView in child order
     * that isTouchIn accepts, or null.
     */
    private TuneEffectView captureViewView(MotionEvent event) {
        TuneEffectView captureView;
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TuneEffectView) {
                captureView = (TuneEffectView) childAt;
                if (captureView.isTouchIn(event.getRawX(), event.getRawY())) {
                    return captureView;
                }
            }
        }

        return null;
    }

    private void touchEffectView(TuneEffectView captureView) {
        // Clicks on effects are not reported while the popup is visible.
        if (isShowPop()) return;
        if (callback != null) {
            callback.clickEffectView(captureView);
        }
    }

    /**
     * 插入编曲View
     */
    public void insertEffectView(MotionEvent event) {
        if (callback != null) {
            callback.tuneViewTouch(event);
        }
    }

    public OnClickListener getQuickViewListener() {
        return quickViewListener;
    }


    public void setQuickViewListener(OnClickListener quickViewListener) {
        this.quickViewListener = quickViewListener;
    }


    public boolean isShowPop() {
        return quickView.getVisibility() == VISIBLE;
    }

    /**
     * 显示快捷pop
     */
    public void showPop(float x, float y) {
        // Adding the scroll converts x from an on-screen position to a content position;
        // bringToFront draws the popup above the effects.
        x += getScrollX();
        quickView.setXY(x, y);
        quickView.bringToFront();
        quickView.requestFocus();
        quickView.setVisibility(VISIBLE);
    }

    /**
     * 消失快捷pop
     */
    public void hidePop() {
        // GONE here and INVISIBLE on attach both count as hidden in isShowPop.
        quickView.setVisibility(GONE);
    }

    public static interface TuneViewCallback {

        public void stopMoveEffectView(TuneEffectView view);

        public void clickEffectView(TuneEffectView view);

        public void tuneViewOnClick(View view);

        /**
         * 音轨 line  scroll
         */
        public void tuneViewOnScrollChanged(float l, float t, boolean fromUser);

        public void tuneViewTouch(MotionEvent event);

    }

    public TuneEffectView findEffect(String tag) {
        // findViewWithTag also checks this view itself; anything that is not a TuneEffectView
        // yields null.
        View view = findViewWithTag(tag);
        if (view instanceof TuneEffectView) {
            return (TuneEffectView) view;
        }

        return null;
    }

    public void removeEffect(String tag) {
        View view = findViewWithTag(tag);
        if (view instanceof TuneEffectView) {
            removeView(view);
        }

    }

    public void removeEffect() {
        View view;

        // Iterates backwards so each removal does not shift the indices still to be visited; only
        // effects whose isEmpty is true are removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            view = getChildAt(i);

            if (view instanceof TuneEffectView) {
                TuneEffectView v = (TuneEffectView) view;
                if (v.isEmpty()) removeView(view);
            }
        }
    }

    public void removeEffectAll() {
        View view;
        // Removes every effect view but keeps the popup, which is not a TuneEffectView.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            view = getChildAt(i);
            if (view instanceof TuneEffectView) {
                removeView(view);
            }
        }
    }

    public TuneEffectQuickView getQuickView() {
        return quickView;
    }
}
