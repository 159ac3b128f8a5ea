/*
 * Implements a horizontally scrollable, pinch-zoomable timeline that places TuneEffectView
 * children in rows by element id, at x positions taken from their effect time. Time and pixels
 * convert through scale / UNIT, offset by startPosition, and the scroll range runs from 0 to
 * getTotalWidth(). onTouchEvent runs a small gesture state machine: a touch on an effect view
 * captures it, moving either scrolls the timeline or drags the selected view (auto-scrolling near
 * the edges), and a second pointer zooms. Drawing, layout and touch code share scale, scroll
 * position, captureView and gestureMode, and results go out through TuneViewCallback.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.content.Context;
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
import android.widget.FrameLayout;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;
import com.lannedex.utils.LeLogUtils;

import java.util.Locale;

public class ViewTune extends FrameLayout {

    /**
     * Time units per pixel at scale 1: a distance is time * scale / UNIT, so 1000 time units span
     * 50 px at scale 1 and 100 px at scale 2.
     */
    public static final float UNIT = 20.f;
    /**
     * Gesture states held in gestureMode; each is a distinct bit, but the code only compares them
     * with ==, one state at a time.
     */
    private final static int MODE_IDLE = 0x0001;
    private final static int MODE_DOWN = 0x0001 << 1;
    private final static int MODE_DRAG = 0x0001 << 2;
    private final static int MODE_DRAG_CHILD = 0x0001 << 3;
    private final static int MODE_ZOOM = 0x0001 << 4;

    private final static int MIN_MOVE_RANGE = 5;//move MIN_MOVE_RANGE px,then consider it is a move event,not a click event

    /**
     * Current zoom factor, multiplied by the pinch ratio in zoom() and kept within
     * SCALE_MIN..SCALE_MAX; every time/pixel conversion reads it, so changing it moves children on
     * the next layout.
     */
    private float scale = 1;
    private static final float SCALE_MAX = 3.f;
    private static final float SCALE_MIN = 0.5f;
    private static final float SCALE_DEFAULT = 1.f;
    /**
     * Edge zone width as a multiple of the dragged view's width: with a 40 px view the zones are
     * the outer 60 px on each side, where dragging starts auto-scrolling.
     */
    private final static float EDGE_RATIO = 1.5f;
    private int elementCount = 0;
    private float widthDivVertical = 0;
    private float widthDivHorizontal = 0;
    private Paint paintLine = null;
    private float itemHeight;

    /**
     * Blank pixels before time 0 (startPosition) and after totalTime (endPosition); init sets both
     * to half the display width, so in a full-width view scroll 0 puts time 0 at the middle and
     * maximum scroll puts totalTime there.
     */
    private float startPosition = 0;
    private float endPosition = 0;
    private int totalTime;
    private VelocityTracker velocityTracker;
    private static final float MAX_VELOCITY = 10.f;
    private int gestureMode = MODE_IDLE;
    private TuneViewCallback callback;
    private View.OnClickListener quickViewListener = null;
    private int playTimes = 0;

    private long downTime = 0;
    /**
     * Effect view captured by an earlier ACTION_DOWN; it persists across gestures until a later
     * down lands elsewhere, and drags, edge snapping and clicks act on it.
     */
    private TuneEffectView captureView = null;


    public ViewTune(Context context) {
        this(context, null);
    }

    public ViewTune(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ViewTune(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        widthDivVertical = getResources().getDimension(R.dimen.space6);
        widthDivHorizontal = getResources().getDimension(R.dimen.height_tune_element_div);
        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setColor(Color.parseColor("#e6e6e6"));
        paintLine.setStrokeWidth(widthDivHorizontal);
        setBackgroundColor(Color.TRANSPARENT);
        itemHeight = getResources().getDimension(R.dimen.height_tune_element_item);

        DisplayMetrics resMetrics = getResources().getDisplayMetrics();
        setStartPosition(resMetrics.widthPixels / 2.f);
        setEndPosition(resMetrics.widthPixels / 2.f);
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
        // The valid rect runs from startPosition to startPosition + totalWidth, so the dividers
        // cover only the time range, not the padding.
        float startX = getValidRect().left;
        float endX = getValidRect().right;
        for (int i = 0; i < elementCount; i++) {
            // The start divider is drawn only while scrollX is left of startX, and the end divider
            // only when scrollX exceeds totalWidth - endPosition; switching the stroke width per
            // line also changes what getItemHeight() returns.
            if (getScrollX() < startX) {
                paintLine.setStrokeWidth(widthDivVertical);
                canvas.drawLine(startX, (int) (i * itemHeight), startX, (int) ((i + 1) * itemHeight), paintLine);
            }
            paintLine.setStrokeWidth(widthDivHorizontal);
            canvas.drawLine(startX, itemHeight * (i + 1), endX, itemHeight * (i + 1), paintLine);

            if (getTotalWidth() - getEndPosition() < getScrollX()) {
                paintLine.setStrokeWidth(widthDivVertical);
                canvas.drawLine(endX, (int) (i * itemHeight), endX, (int) ((i + 1) * itemHeight), paintLine);
            }
        }

    }

    public void seekToTimes(int times) {
        playTimes = times;
        // Scrolling by the time's distance brings that time to startPosition on screen: time 2000
        // at scale 1 gives scrollX 100, moving content x 640 to x 540 when startPosition is 540.
        float distance = time2Distance(times);
        scrollTo((int) distance, 0);
    }

    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
        postInvalidate();
    }

    public void setTuneViewCallback(TuneViewCallback tuneViewCallback) {
        this.callback = tuneViewCallback;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //relayout

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE && view instanceof TuneEffectView) {
                float left1;
                float top1;

                TuneEffectView effectView = (TuneEffectView) view;

                // Centres each effect view on its time: for time 1000, scale 1, width 40 and
                // startPosition 540, left is 50 - 20 + 540 = 570. Since every layout recomputes
                // this from the effect time, any direct offset of the view is replaced on the next
                // pass.
                left1 = (int) (((int) (effectView.getEffectTime() * getScale()) / UNIT - view
                        .getMeasuredWidth() / 2) + getStartPosition());
                // Vertically centred in row elementId using itemHeight without the divider stroke:
                // a 30 px view in 80 px rows at element 2 gets top 40 - 15 + 160 = 185.
                top1 = (int) (itemHeight / 2 - view.getMeasuredHeight() / 2
                        + effectView.getElementId() * itemHeight);
                view.layout((int) left1, (int) top1, (int) left1 + view.getMeasuredWidth(), (int) top1
                        + view.getMeasuredHeight());

            } else if (view instanceof TuneEffectQuickView) {
                TuneEffectQuickView quickView = (TuneEffectQuickView) view;
                // Quick views keep their current position (getX/getY include translation) and are
                // only sized to their measurement; unlike effect views, this branch does not skip
                // GONE children.
                float left1 = quickView.getX();
                float top1 = quickView.getY();
                view.layout((int) (left1), (int) top1, (int) left1 + quickView.getMeasuredWidth(), (int) top1 + quickView.getMeasuredHeight());
            }
        }

    }


    /**
     * Adds a green-foreground marker built from a MeshTuneEffect of zeros; nothing checks for an
     * existing one, so each call adds another child.
     */
    public void addTestViewAtStart() {//no check
        MeshTuneEffect effect = new MeshTuneEffect(0, 0, Integer.toString(0));
        TuneEffectView effectView = new TuneEffectView(getContext(), effect);
        effectView.setColorFore(Color.GREEN);
        addView(effectView);
    }

    public void addTestViewAtEnd() {//no check

        // totalTime is read at call time, so setTotalTime has to come first for this marker to use
        // the intended length.
        MeshTuneEffect effect = new MeshTuneEffect(0, totalTime, Integer.toString(totalTime));
        TuneEffectView effectView = new TuneEffectView(getContext(), effect);
        addView(effectView);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public float getScale() {
        return scale;
    }



    private void obtainVelocityTracker(MotionEvent event) {
        // Created lazily on the first event of a gesture and recycled on ACTION_UP; every event,
        // moves included, is added to it.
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

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * lastX/lastY hold the last accepted pointer position; oldDist and zoomPoint hold the
     * two-pointer spacing and second pointer position from ACTION_POINTER_DOWN.
     */
    private float lastX = 0;
    private float lastY = 0;
    private boolean fromUser = false;
    private float oldDist = 1f;
    private PointF zoomPoint = new PointF(0, 0);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes the whole gesture, so nothing underneath receives it.
        if (!isEnabled()) {
            return true;
        }
        float startX = getValidRect().left;
        float endX = getValidRect().right;
        float validWidth = endX - startX;
        obtainVelocityTracker(event);//vt
        fromUser = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                lastX = event.getX();
                lastY = event.getY();
                // Every down forwards a copy of the event moved to (-1, -1) to the callback. With
                // nothing captured, the view under the finger (or null) becomes captured; a down
                // on the captured view keeps it; a down elsewhere deselects and releases it
                // without capturing the new view, so picking that one takes another tap.
                if (null == captureView) {

                    captureView = captureViewView(event);
                    MotionEvent motionEvent = MotionEvent.obtain(event);
                    motionEvent.setLocation(-1, -1);
                    insertEffectView(motionEvent);
                } else {
                    if (captureViewView(event) == captureView) {
                        MotionEvent motionEvent = MotionEvent.obtain(event);
                        motionEvent.setLocation(-1, -1);
                        insertEffectView(motionEvent);
                    } else {
                        MotionEvent motionEvent = MotionEvent.obtain(event);
                        motionEvent.setLocation(-1, -1);
                        insertEffectView(motionEvent);
                        captureView.setSelected(false);
                        captureView = null;
                    }
                }
                gestureMode = MODE_DOWN;
                break;

            case MotionEvent.ACTION_UP:
                if (captureView != null) {
                    // On release, a selected view whose centre lies right of the valid range snaps
                    // to totalTime, or to 0 if left of startX; inside the range it keeps its
                    // dragged time.
                    if (captureView.isSelected()) {
                        if (captureView.getLeft() + captureView.getMeasuredWidth() / 2 > endX) {
                            moveEffectAtTime(totalTime);
                        } else if (captureView.getLeft() + captureView.getMeasuredWidth() / 2 < startX) {
                            moveEffectAtTime(0);
                        }
                    }

                    // Only a plain timeline scroll (MODE_DRAG) suppresses the click; a tap or a
                    // child drag (MODE_DRAG_CHILD) still reports clickEffectView.
                    if (gestureMode != MODE_DRAG) {
                        touchEffectView(captureView);
                    }
                } else {
                    if (gestureMode != MODE_DRAG) {
                        // A tap on empty space forwards the real event, with its own coordinates,
                        // to tuneViewTouch.
                        insertEffectView(event);
                    }
                }
                gestureMode = MODE_IDLE;
                lastX = 0;
                lastY = 0;
                fromUser = false;
                velocityTracker.getXVelocity();//vt
                releaseVelocityTracker();//vt
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either pointer ends the zoom; later moves are ignored until a new
                // ACTION_DOWN sets MODE_DOWN.
                gestureMode = MODE_IDLE;
                return false;

            case MotionEvent.ACTION_POINTER_DOWN:
                zoomPoint = new PointF(event.getX(1), event.getY(1));
                oldDist = spacing(event);
                gestureMode = MODE_ZOOM;
                break;

            case MotionEvent.ACTION_MOVE:
                if (gestureMode == MODE_IDLE) {
                    break;
                } else if (gestureMode == MODE_ZOOM) {
                    zoom(event);
                    break;
                }
                fromUser = false;
                float currentX = event.getX();
                int deltaX = (int) (currentX - lastX);
                // Moves under 5 px leave lastX unchanged, so small steps add up until the total
                // reaches 5 px; this also keeps a tap from turning into a drag.
                if (Math.abs(deltaX) < MIN_MOVE_RANGE) {
                    break;
                }
                lastX = currentX;
                if (captureView != null && captureView.isSelected()) {
                    gestureMode = MODE_DRAG_CHILD;
                    final float leftEdge = (ViewTune.EDGE_RATIO * captureView.getMeasuredWidth());
                    final float rightEdge = getWidth() - (ViewTune.EDGE_RATIO * captureView.getMeasuredWidth());
                    if (deltaX > 0) {
                        // Auto-scroll right runs only while validWidth exceeds scrollX, and left
                        // only while scrollX > 0.
                        if (validWidth > getScrollX() && currentX >= rightEdge) {
                            fromUser = true;
                            // Deeper into the right zone gives a larger step, 10 to 20 px per
                            // move: with width 1080 and a 40 px view the zone starts at 1020, so x
                            // 1050 gives ratio 0.5 and step 15. The view moves by the same step so
                            // it stays under the finger.
                            float ratio = (currentX - rightEdge) / (getWidth() - rightEdge);
                            int moveScroll = (int) (10 + ratio * (10));
                            scrollView(-moveScroll, true);
                            moveEffect(moveScroll);
                        } else {
                            fromUser = false;
                            moveEffect(deltaX);
                        }

                    } else {
                        if (getScrollX() > 0 && currentX <= leftEdge) {
                            fromUser = true;
                            // Mirrors the right zone, with depth measured from leftEdge toward 0:
                            // 10 px at the zone boundary, 20 px at the left edge.
                            float ratio = (leftEdge - currentX) / (leftEdge);
                            int moveScroll = (int) (10 + ratio * (10));
                            scrollView(moveScroll, true);
                            moveEffect(-moveScroll);
                        } else {
                            fromUser = false;
                            moveEffect(deltaX);
                        }

                    }
                } else {
                    gestureMode = MODE_DRAG;
                    lastX = currentX;
                    // With no selected capture the finger scrolls the timeline; scrollView negates
                    // the delta so content follows the finger, scaled by the zoom factor.
                    scrollView((int) (deltaX * getScale()), true);

                }
                break;

        }
        return true;
    }

    private int distance2Time(float distance) {
        // Inverse of time2Distance, truncated: 10 px is 200 time units at scale 1 and 100 at scale
        // 2.
        return (int) (distance / getScale() * UNIT);
    }

    private float time2Distance(int time) {
        return time * getScale() / UNIT;
    }

    private void moveEffectAtTime(int time) {
        float distance = time2Distance(time);
        // The next layout replaces this left, because onLayout places the view from the effect
        // time set just below.
        captureView.setLeft((int) distance);
        captureView.setEffectTime(time);
        requestLayout();
    }

    private void moveEffect(float deltaX) {
        if (captureView == null) {
            return;
        }
        // Shifts the view at once for feedback and adds the matching time, truncated: 7 px at
        // scale 1.5 adds (int) 93.3 = 93 units; onLayout then re-derives the position from the
        // summed time.
        int time = captureView.getEffectTime();
        int deltaTime = distance2Time(deltaX);

        captureView.offsetLeftAndRight((int) deltaX);
        captureView.setEffectTime(time + deltaTime);
        requestLayout();
    }

    /**
     * Distance between the first two pointers
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    private float spacing1(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return x;
    }
    private static final float MIN_SCALE_SPAN = 10.f;

    private void zoom(MotionEvent event) {
        float newDist1 = spacing(event);
        float x = event.getX(1);
        float d = zoomPoint.x;
        // Each move multiplies scale by the spacing ratio since the previous move: spacing 200 to
        // 220 turns scale 1.0 into 1.1.
        float ps = newDist1 / oldDist;
        float oldIndex = scale;
        scale *= ps;
        LeLogUtils.e(String.format(Locale.getDefault(),"%f--%f--%f",ps,scale,oldIndex));
        scale = Math.min(SCALE_MAX, Math.max(SCALE_MIN, scale));
        // When the scale was already at the maximum and stays there, this returns before oldDist
        // is updated, so later ratios are taken against the spacing from before the cap.
        if (oldIndex >= SCALE_MAX && scale >= SCALE_MAX) {
            return;
        }

        int oldScroll = getScrollX();
        requestLayout();
        // Shifts the scroll by the spacing change times the new scale: a 10 px spread at scale 1.2
        // scrolls 12 px toward the end, capped at totalWidth - scrollX; a pinch scrolls toward 0
        // and stops at 0.
        float dif = (newDist1 - oldDist) * scale*-1;
        float sc;
        if(dif>0){//get smaller

            sc = -dif;
            if(oldScroll-dif<0){
                sc = -oldScroll;
            }
        }else {
            sc = -dif;
            if (sc > (int) (getTotalWidth() - oldScroll)) {
                sc = (int) (getTotalWidth() - oldScroll);
            }
        }

        if (sc != 0) {
            scrollBy((int) sc, 0);
        }
        oldDist = newDist1;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }

    private float clampViewPositionHorizontal(View child, int left, float dx) {

        boolean effectView = child instanceof TuneEffectView;

        return 0;
    }

    private TuneEffectView captureViewView(MotionEvent event) {
        // Returns the first TuneEffectView in child order whose isTouchIn accepts the raw screen
        // coordinates, or null; overlapping views resolve to the one added earliest.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TuneEffectView) {
                TuneEffectView effectView = (TuneEffectView) child;
                if (effectView.isTouchIn(event.getRawX(), event.getRawY())) {
                    return effectView;
                }
            }
        }
        return null;

    }

    private void touchEffectView(TuneEffectView tuneEffectView) {
        // isShowPop returns false in this class, so the click reaches the callback whenever one is
        // set.
        if (isShowPop()) {
            return;
        }
        if (callback != null) {
            callback.clickEffectView(tuneEffectView);
        }
    }

    /**
     * Scroll horizontally according to dx
     *
     * @param dx : the scroll value
     */
    private void scrollView(int dx, boolean fromUser) {
        // Positive dx scrolls toward the start, clamped at 0: with scrollX 30 and dx 50 the step
        // is -30, landing at 0. Otherwise it scrolls by -dx toward the end, clamped to
        // getTotalWidth() - scrollX. Only real scrolls reach the callback, with dx and dy always
        // 0.
        int oldScroll = getScrollX();
        this.fromUser = fromUser;
        int scroll;
        if (dx > 0) {//left
            scroll = -dx;
            if (oldScroll - dx < 0) {
                scroll = -oldScroll;
            }
        } else {//right
            scroll = -dx;
            if (scroll > (int) (getTotalWidth() - oldScroll)) {
                scroll = (int) (getTotalWidth() - oldScroll);
            }

        }
        if (scroll != 0) {
            scrollBy(scroll, 0);
            if (callback != null) {
                callback.tuneViewOnScrollChanged(0, 0, fromUser);
            }
        }
    }

    /**
     * Scrolls by -val only when the result stays within (0, totalWidth]; a step that would cross a
     * limit is dropped rather than clamped, and no callback is sent.
     */
    private void scrollView(int val) {
        fromUser = true;
        if (val < 0) {
            if(getScrollX()-val<=getTotalWidth()){
                scrollBy(-val, 0);
            }
        } else if (val > 0) {
            if(getScrollX()-val>0){
                scrollBy(-val, 0);
            }
        }
    }

    public RectF getRealRect() {
        // Width is totalWidth plus both paddings; height is elementCount rows of getItemHeight(),
        // which includes the paint's current stroke.
        return new RectF(0, 0, getTotalWidth() + getStartPosition() + getEndPosition(), getItemHeight() * elementCount);
    }

    public RectF getValidRect() {
        RectF realRect = getRealRect();
        // With padding 540 and totalWidth 100, the valid range is 540..640.
        return new RectF(realRect.left + getStartPosition(), realRect.top, realRect
                .width() - getEndPosition(), realRect
                .bottom);
    }


    public float getItemHeight() {
        // The paint's stroke width is whichever divider width onDraw set last, so the result can
        // differ between draws.
        return itemHeight + paintLine.getStrokeWidth();
    }


    public float getTotalWidth() {
        int time = totalTime;
        // 60000 time units are 3000 px at scale 1 and 1500 px at scale 0.5.
        return time * getScale() / UNIT;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }


    /**
     * ViewTune calls tuneViewTouch on every down (at -1, -1) and on taps on empty space,
     * clickEffectView on a release while a view is captured unless the timeline was scrolled, and
     * tuneViewOnScrollChanged after scrollView moves.
     */
    public interface TuneViewCallback {

        void tuneViewTouch(MotionEvent ev);

        void tuneViewOnClick(View view);

        void clickEffectView(TuneEffectView effectView);


        void stopMoveEffectView(TuneEffectView effectView);


        void tuneViewOnScrollChanged(float dx, float dy, boolean fromUser);
    }


    public void insertEffectView(MotionEvent event) {
        if (callback != null) {
            callback.tuneViewTouch(event);
        }
    }


    public View.OnClickListener getQuickViewListener() {
        return quickViewListener;
    }

    public void setQuickViewListener(View.OnClickListener quickViewListener) {
        this.quickViewListener = quickViewListener;
    }


    public void showPop(float left, float top) {
    }

    public void hidePop() {
    }


    public boolean isShowPop() {
        return false;
    }


    public TuneEffectQuickView getQuickView() {
        return null;
    }


    public TuneEffectView findEffect(String tagEffect) {
        // Searches this view and its descendants by tag; returns null when nothing matches or the
        // match is not a TuneEffectView.
        View tmpView = findViewWithTag(tagEffect);
        return tmpView instanceof TuneEffectView ? (TuneEffectView) tmpView : null;
    }

    public void removeEffect(String tagEffect) {
        View tmpView = findViewWithTag(tagEffect);
        if (tmpView instanceof TuneEffectView) {
            removeView(tmpView);
        }
    }

    public void removeEffect() {
        // Iterates backwards so a removal does not shift indices still to be visited; only effect
        // views whose isEmpty() is true are removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View childAt = getChildAt(i);
            if (childAt instanceof TuneEffectView) {
                if (((TuneEffectView) childAt).isEmpty()) {
                    removeView(childAt);
                }
            }
        }
    }

    public void removeEffectAll() {
        // Removes every TuneEffectView child and leaves other children, such as a quick view, in
        // place.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof TuneEffectView) {
                removeView(getChildAt(i));
            }
        }
    }
}
