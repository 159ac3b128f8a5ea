/*
 * Touch-driven colour picker that draws a palette bitmap centred in the view with a marker bitmap
 * whose bottom-centre is the sampling tip, and reports the palette pixel under that tip. Bitmaps
 * are decoded in initView and again in onAttachedToWindow after a detach recycles them;
 * onSizeChanged builds the scaled palette and a 1.8x marker, and the touch methods read both. A
 * down event on the marker or inside the palette enlarges the marker and samples a colour. Moves
 * past the touch slop drag the marker, clamped to the circle edge or palette rectangle, and send
 * pickerMove no more often than hopDelay allows; up restores the small marker and stores the final
 * colour.
 */
package com.lannedex.mesh.ble.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lannedex.mesh.ble.R;
import com.lannedex.utils.LeLogUtils;

/**
 * 颜色选择器
 */
public class ColorPickerView extends View {


    /**
     * Callbacks run on the UI thread from onTouchEvent; with no listener, colours are not sampled
     * during moves.
     */
    public void setListener(ColorPickerViewListener listener) {
        mListener = listener;
    }

    public interface ColorPickerViewListener {

        /**
         * picker 开始拾取
         * @param view 当前 pickerView
         */
        void pickerStart(ColorPickerView view);

        /**
         * picker 拾取的颜色更改了
         * @param view 当前 pickerView
         * @param color 拾取的颜色
         */
        void pickerMove(ColorPickerView view, int color);

        /**
         * picker 停止拾取
         * @param view 当前 pickerView
         */
        void pickerStop(ColorPickerView view);
    }


    /**
     * Null means no callbacks and no colour sampling during moves.
     */
    private ColorPickerViewListener mListener;

    private Paint mPaint;
    private Bitmap pointBitmapMax;
    private Bitmap pointBitmapMin;

    /**
     * Compared squared against the squared move distance in checkTouchSlop.
     */
    private float touchSlop = 0;
    private boolean mIsDragging = false;

    /**
     * Touch-down position, the origin for the slop test; reset to 0 on up.
     */
    private float lastX = 0;
    private float lastY = 0;

    private int centerX = 0;
    private int centerY = 0;

    /**
     * Palette circle radius in view pixels; set only in circular mode by onSizeChanged.
     */
    private float radius = 0;
    /** 是否是圆形的色盘*/
    private boolean isCircle = true;

    /**
     * Last sampled colour, 0 when the tip is on the palette's first row or column or none was
     * sampled.
     */
    private int color;

    private static final float SCALE_MAX = 1.8f;
    private static final float SCALE_MIN = 1.0f;
    private static final int ERROR_WIDTH = 1;
    private static final int HOT_DELAY = 200;

    private boolean canCapture = false;

    private Bitmap resBitmap = null;
    /** 色盘图资源*/
    private int paletteRes = R.drawable.icon_circle_palette;

    /** 色盘图*/
    private Bitmap colorBitmap = null;
    /** 拾色点*/
    private Bitmap pointBitMap;

    /**
     * Top-left of the currently drawn marker; the tip is at (pointX + width / 2, pointY + height).
     */
    private float pointX = 0;
    private float pointY = 0;

    /**
     * Top-left the small marker has when resting; kept so a tap without dragging puts the marker
     * back there.
     */
    private float oldPointX = 0;
    private float oldPointY = 0;

    /**
     * Extra palette pixels on each side in circle mode: 1 dp, e.g. 3 px at density 3.
     */
    private int errorWidth = 0;

    /** 两次事件的时间*/
    private long oldTouchTime;
    /** 是否支持连续的拾色事件*/
    private boolean supportHop;
    /** 连续拾色的 delay */
    private int hopDelay;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HopSupport, defStyleAttr, 0);
        // Index 1 of the HopSupport styleable is read as the throttle switch (default on) and
        // index 0 as the delay in ms (default 200).
        supportHop = typedArray.getBoolean(1, true);
        hopDelay = typedArray.getInt(0, HOT_DELAY);
        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pointBitmapMin = BitmapFactory.decodeResource(getResources(), R.drawable.icon_picker_point);
        resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_circle_palette);

        errorWidth = (int) (ERROR_WIDTH * context.getResources().getDisplayMetrics().density);

        oldTouchTime = 0;
    }

    /**
     * 设置不规则形状的色盘  BitMap
     */
    public void setColorBitmap(@DrawableRes int bitmap) {
        setColorBitmap(bitmap, false);
    }

    /**
     * 设置色盘图片
     */
    public void setColorBitmap(@DrawableRes int bitmap, boolean circle) {

        // The old scaled palette is freed here and rebuilt at once when the view already has a
        // size; otherwise onSizeChanged builds it.
        if (this.colorBitmap != null) {
            this.colorBitmap.recycle();
            this.colorBitmap = null;
        }
        isCircle = circle;
        this.paletteRes = bitmap;
        this.resBitmap = BitmapFactory.decodeResource(getResources(), bitmap);
        // Rebuilding needs a laid-out view and decoded marker; otherwise the next onSizeChanged or
        // attach does it.
        if (getWidth() > 0 && getHeight() > 0 && pointBitmapMin != null) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null only after a detach recycled the bitmaps, so a re-attached view decodes the current
        // palette resource again.
        if (pointBitmapMin == null) {
            pointBitmapMin = BitmapFactory.decodeResource(getResources(), R.drawable.icon_picker_point);
            resBitmap = BitmapFactory.decodeResource(getResources(), paletteRes);
            if (getWidth() > 0 && getHeight() > 0) {
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pointBitmapMax != null) {
            pointBitmapMax.recycle();
            pointBitmapMax = null;
        }
        if (pointBitmapMin != null) {
            pointBitmapMin.recycle();
            pointBitmapMin = null;
        }
        if (pointBitMap != null) {
            pointBitMap.recycle();
            pointBitMap = null;
        }
        if (resBitmap != null) {
            resBitmap.recycle();
            resBitmap = null;
        }
        if (colorBitmap != null) {
            colorBitmap.recycle();
            colorBitmap = null;
        }
        // Bitmaps are recycled on detach and decoded again in onAttachedToWindow.
        System.gc();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Centre with integer division, e.g. w = 601 gives centerX = 300.
        centerX = w / 2;
        centerY = h / 2;

        // Places the small marker so its tip sits on the view centre.
        pointX = centerX - pointBitmapMin.getWidth() / 2;
        pointY = centerY - pointBitmapMin.getHeight();
        oldPointX = pointX;
        oldPointY = pointY;

        pointBitMap = pointBitmapMin;

        // The enlarged marker's size also sets the circle's inset below.
        pointBitmapMax = big(pointBitmapMin);

        int resWidth = Math.min(resBitmap.getWidth(), resBitmap.getHeight());
        int minSize = Math.min(w, h);
        int pointMax = Math.max(pointBitmapMax.getWidth(), pointBitmapMax.getHeight());
        if (isCircle) {
            // Insets the circle by half the enlarged marker so it fits at the rim, e.g. w = 600, h
            // = 800, marker max side 90 gives radius 300 - 45 = 255 and a 510 + errorWidth square
            // palette.
            radius = (minSize / 2) - (pointMax / 2);

            colorBitmap = Bitmap.createScaledBitmap(resBitmap, (int) radius * 2 + errorWidth, (int) radius * 2 + errorWidth, false);
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();

            float z1 = (float) resBitmap.getWidth() / (float) resBitmap.getHeight();
            float z2 = (float) w / (float) h;

            int newW;
            int newH;
            float newX = 0;
            float newY = 0;
            // Crops the source to the view's aspect ratio around its centre before scaling, e.g. a
            // 1000x500 source in a 600x600 view: z1 = 2 > z2 = 1, so newH = 500, newW = 500, newX
            // = 250, and the middle 500x500 is stretched to 600x600.
            if (z1 > z2) {
                newH = resBitmap.getHeight();
                newW = (int) (newH * z2);
                newX = (resBitmap.getWidth() - newW) / 2;
            } else {
                newW = resBitmap.getWidth();
                newH = (int) (newW / z2);
                newY = (resBitmap.getHeight() - newH) / 2;
            }
            colorBitmap = Bitmap.createBitmap(resBitmap, (int) newX, (int) newY, newW, newH,
                    null, false);
            // Scaled to the view's width and height.
            colorBitmap = Bitmap.createScaledBitmap(colorBitmap, w, h, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorBitmap != null) {
            // Palette is centred; the palette-coordinate conversions elsewhere subtract this same
            // top-left.
            canvas.drawBitmap(this.colorBitmap, centerX - colorBitmap.getWidth() / 2, centerY - colorBitmap.getHeight() / 2,
                    mPaint);
        }
        if (pointBitMap != null) {
            canvas.drawBitmap(this.pointBitMap, pointX, pointY,
                    mPaint);
        }
    }

    /**
     * 放大
     */
    private static Bitmap big(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(SCALE_MAX, SCALE_MAX);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * 缩小
     */
    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(SCALE_MIN, SCALE_MIN);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    private boolean checkTouchSlop(float diffX, float diffY) {
        // Squared comparison avoids a square root, e.g. slop 24 and a move of (15, 20): 625 > 576,
        // so dragging starts.
        return (float) Math.pow(diffX, 2) + (float) Math.pow(diffY, 2) > touchSlop * touchSlop;
    }

    private void onStartTrackingTouch(MotionEvent event) {
        // pointBitMap is switched before the hit test, so that test uses the current pointX/pointY
        // with the enlarged marker's size.
        pointBitMap = pointBitmapMax;
        int diffX = pointBitmapMax.getWidth() - pointBitmapMin.getWidth();
        int diffY = pointBitmapMax.getHeight() - pointBitmapMin.getHeight();

        if (isCapturePointView(event)) {
            // Grows the marker about its tip: with a 40x50 small and 72x90 large marker, diffX =
            // 32, diffY = 40, so it shifts left 16 and up 40 and the tip stays put.
            pointX = oldPointX - diffX/2;
            pointY = oldPointY - diffY;

            invalidate();
        } else {
            // A touch off the marker moves the tip to the touch point, and oldPointX/Y are set to
            // the small-marker top-left with that same tip.
            pointX = event.getX() - pointBitMap.getWidth() / 2;
            pointY = event.getY() - pointBitMap.getHeight();

            oldPointX = pointX + diffX / 2;
            oldPointY = pointY + diffY;

            invalidate();
        }

        // Samples at the small marker's tip, converted from view to palette coordinates by
        // removing the palette's top-left offset.
        int x = (int) (oldPointX + pointBitmapMin.getWidth() / 2);
        int y = (int) (oldPointY + pointBitmapMin.getHeight());

        x = x - (centerX - colorBitmap.getWidth() / 2);
        y = y - (centerY - colorBitmap.getHeight() / 2);

        color = getColor(x, y);
        if (mListener != null) {
            // The colour is not passed here; the listener reads it through getColor().
            mListener.pickerStart(this);
        }
    }

    private boolean isCapturePointView(MotionEvent event) {
        RectF rectF = new RectF(pointX, pointY, pointX + pointBitMap.getWidth(), pointY + pointBitMap.getHeight());
        if (rectF.contains(event.getX(), event.getY())) {
            return true;
        }
        return false;
    }

    private boolean isTouchIn(MotionEvent event) {
        if (isCircle) {
            // Strictly inside the radius; in rectangular mode every touch in the view counts as
            // inside.
            if ((event.getX() - centerX) * (event.getX() - centerX) + (event.getY() - centerY) * (event.getY() - centerY) < radius * radius) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    private boolean canCapture(MotionEvent event) {
        return isCapturePointView(event) || isTouchIn(event);
    }

    private int[] amendPosition(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (isCircle) {
            // atan alone only gives angles from -π/2 to π/2, so π is added for touches left of
            // centre; e.g. centre (300, 400), radius 255, touch (0, 400): angle π, result (45,
            // 400). A zero diffX yields ±Infinity, which atan maps to ±π/2.
            if (isOver(event)) {
                // 触摸点在圆外时，把位置拉回到圆周上
                float diffX = event.getX() - centerX;
                double angle = Math.atan((event.getY() - centerY) / diffX);
                if (diffX < 0) {
                    angle = Math.PI + angle;
                }

                x = (int) (centerX + radius * Math.cos(angle));
                y = (int) (centerY + radius * Math.sin(angle));
            }
        } else {
            // Keeps the point within the palette rectangle, one pixel in from the left and top
            // edges so getColor's x > 0 and y > 0 check passes; getColor clamps the right and
            // bottom edges.
            if (x <= centerX - colorBitmap.getWidth() / 2) {
                x = centerX - colorBitmap.getWidth() / 2 + 1;
            } else if (x >= centerX + colorBitmap.getWidth() / 2) {
                x = centerX + colorBitmap.getWidth() / 2;
            }
            if (y <= centerY - colorBitmap.getHeight() / 2) {
                y = centerY - colorBitmap.getHeight() / 2 + 1;
            } else if (y >= centerY + colorBitmap.getHeight() / 2) {
                y = centerY + colorBitmap.getHeight() / 2 - 2;
            }
        }
        return new int[]{x, y};
    }

    private void trackTouchEvent(MotionEvent event) {
        int[] position = amendPosition(event);
        float x = position[0];
        float y = position[1];

        // The marker is redrawn on every move even when the colour update is throttled.
        pointX = x - pointBitMap.getWidth() / 2;
        pointY = y - pointBitMap.getHeight();

        if (mListener != null) {
            // E.g. with hopDelay 200 and the last sample at t = 1000, a move at 1150 only redraws
            // and one at 1210 samples and calls pickerMove.
            if (!canHop()) {
                invalidate();
                return;
            }

            oldTouchTime = System.currentTimeMillis();

            color = getColor((int) x - (centerX - colorBitmap.getWidth() / 2), (int) y - (centerY - colorBitmap.getHeight() / 2));
            mListener.pickerMove(this, color);
        }
        invalidate();
    }

    private void onStopTrackingTouch(MotionEvent event) {
        int x, y;
        // pointBitMap is already the small marker here, set by ACTION_UP before this call.
        if (mIsDragging) {
            int[] position = amendPosition(event);
            x = position[0];
            y = position[1];

            pointX = x - pointBitMap.getWidth() / 2;
            pointY = y - pointBitMap.getHeight();

            // A drag's end position becomes the resting spot used by the next tap.
            oldPointX = pointX;
            oldPointY = pointY;

            x = (int) (x - (centerX - colorBitmap.getWidth() / 2));
            y = (int) (y - (centerY - colorBitmap.getHeight() / 2));
        } else {
            // A tap without dragging leaves the marker where onStartTrackingTouch recorded the
            // resting position.
            pointX = oldPointX;
            pointY = oldPointY;
            x = (int) (pointX + pointBitMap.getWidth() / 2);
            y = (int) (pointY + pointBitMap.getHeight());

            x = (int) (x - (centerX - colorBitmap.getWidth() / 2));
            y = (int) (y - (centerY - colorBitmap.getHeight() / 2));
        }

        color = getColor(x, y);

        if (mListener != null) {
            mListener.pickerStop(this);
        }
    }

    /**
     * 是否可以连续的操作
     */
    private boolean canHop() {
        // With throttling off every move samples; Math.abs keeps a backward clock jump from
        // blocking samples.
        if (!supportHop) {
            return true;
        }
        return Math.abs(System.currentTimeMillis() - oldTouchTime) >= hopDelay;
    }

    /***
     *  判断触摸坐标是否在圆环之外
     **/
    private boolean isOver(MotionEvent event) {
        float ringRadius = radius * radius;
        float touchRadius = (event.getX() - centerX) * (event.getX() - centerX) + (event.getY() - centerY) * (event.getY() - centerY);
        // The squared distance is truncated to int before the test, and a point exactly on the rim
        // counts as outside.
        if ((int) touchRadius >= ringRadius) return true;
        else return false;
    }

    /***
     *  取得某点颜色，有背景色
     */
    private int getColor(int x, int y) {
        // Only the upper bounds are clamped; coordinates at 0 or below return 0 with a warning
        // instead of a pixel.
        if (x > colorBitmap.getWidth() - 1) {
            x = colorBitmap.getWidth() - 1;
        }
        if (y > colorBitmap.getHeight() - 1) {
            y = colorBitmap.getHeight() - 1;
        }
        if (x > 0 && y > 0) {
            return colorBitmap.getPixel(x, y);
        } else {
            LeLogUtils.w("postion error");
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() == false) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false on a miss makes the view receive no further events of that
                // gesture.
                canCapture = canCapture(event);
                if (canCapture) {
                    lastX = event.getX();
                    lastY = event.getY();

                    // Starts the throttle at touch-down, so the first pickerMove waits at least
                    // hopDelay after it.
                    oldTouchTime = System.currentTimeMillis();

                    // Stops the parent, e.g. a scrolling container, from intercepting the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    onStartTrackingTouch(event);
                }
                return canCapture;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    // Dragging starts only once the finger has moved beyond the slop from the down
                    // point; after that every move is tracked.
                    mIsDragging = checkTouchSlop(lastX - event.getX(), lastY - event.getY());
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    }
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Restored before onStopTrackingTouch so it positions and samples with the small
                // marker's size.
                pointBitMap = pointBitmapMin;

                if (canCapture) {
                    onStopTrackingTouch(event);
                }
                invalidate();



                lastX = 0;
                lastY = 0;
                mIsDragging = false;

                canCapture = false;

                // Cleared so the next gesture's throttle starts from its own down event.
                oldTouchTime = 0;

                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }



            default: {
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 获取 picker 最后的结果
     */
    public int getColor() {
        return this.color;
    }
}
