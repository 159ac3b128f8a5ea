/*
 * Lets the user pick a colour by touching a palette bitmap drawn at the view's centre, with a
 * marker bitmap whose bottom-centre tip marks the sampled spot. onSizeChanged resizes the palette
 * to the view: a circle of computed radius, or a centre-crop that fills the view. It also builds
 * an enlarged marker. A touch on the marker or inside the palette enlarges the marker. Dragging
 * past the touch slop moves the tip, clamped to the palette. Lifting shrinks the marker and reads
 * the final pixel. pickerStart, pickerMove and pickerStop go to the listener, with pickerMove held
 * back by hopDelay. Bitmaps are recycled on detach and decoded again on reattach.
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

import com.lannedex.mesh.ble.R;
import com.lannedex.utils.LeLogUtils;

/**
 * rgb颜色选择尝试图
 */

public class ColorPickerView1 extends View {
    /**
     * Default for hopDelay in milliseconds, used when the styled attribute is not set; canHop
     * compares it with differences of System.currentTimeMillis.
     */
    private final static int HOT_DELAY = 200;

    /**
     * Extra size in dp added to each side of the scaled circular palette; initView converts it to
     * pixels as errorWidth.
     */
    private final static int ERROR_WIDTH = 1;

    /**
     * Minimum milliseconds between two delivered pickerMove callbacks while supportHop is true.
     */
    private int hopDelay;
    private boolean supportHop;
    /**
     * Time of the touch down or of the last delivered pickerMove, reset to 0 on ACTION_UP; canHop
     * measures the throttle from it.
     */
    private long oldTouchTime;

    private ColorPickerViewListener mListener;
    /**
     * resBitmap is the decoded palette at resource size; colorBitmap is that palette resized by
     * onSizeChanged, drawn centred and read by getColor.
     */
    private Bitmap colorBitmap, resBitmap;
    private boolean isCircle = true;
    private int centerX, centerY;
    private float radius;
    private Paint mPaint;
    /**
     * Set on ACTION_DOWN; ACTION_UP runs onStopTrackingTouch only when it is true.
     */
    private boolean canCapture = false; // 是否允许捕获触碰点
    /**
     * The marker bitmap being drawn, pointBitmapMax while a touch is held and pointBitmapMin
     * otherwise.
     */
    private Bitmap pointBitMap; // 点
    private Bitmap pointBitmapMax; // 点(大图)
    private Bitmap pointBitmapMin; // 点(小图)
    private int color;
    private int paletteResId = R.drawable.icon_circle_palette;

    /**
     * pointX/pointY is the drawn marker's top-left; the picked spot is its bottom centre at
     * (pointX + width / 2, pointY + height).
     */
    private float pointX; // point当前x坐标
    private float pointY;
    /**
     * Top-left the small marker has at its resting spot, so a tap without dragging can put the
     * marker back there.
     */
    private float oldPointX; // 上次按下时X坐标
    private float oldPointY;

    private int errorWidth;

    private float touchSlop = 0; // 移动响应尺度
    /**
     * The ACTION_DOWN point, not updated on moves, so the slop check measures from where the touch
     * began.
     */
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Stays false until the finger passes touchSlop; before that, moves neither shift the marker
     * nor call the listener.
     */
    private boolean mIsDragging = false;

    private final static float SCALE_MAX = 1.8f;
    private final static float SCALE_MIN = 1f;

    public void setListener(ColorPickerViewListener listener) {
        mListener = listener;
    }

    public ColorPickerView1(Context context) {
        this(context, null);
    }

    public ColorPickerView1(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HopSupport, defStyleAttr, 0);
        // Reads the HopSupport styleable by index: entry 1 for supportHop, default true, and entry
        // 0 for hopDelay, default HOT_DELAY.
        supportHop = ta.getBoolean(1, true);
        hopDelay = ta.getInt(0, HOT_DELAY);
        ta.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Decoded here so onSizeChanged, which dereferences both, can run at the first layout.
        pointBitmapMin = BitmapFactory.decodeResource(getResources(), R.drawable.icon_picker_point);
        resBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_circle_palette);
        // With density 3.0 this gives 3 pixels.
        errorWidth = (int) (ERROR_WIDTH * context.getResources().getDisplayMetrics().density);
        oldTouchTime = 0;
    }

    /**
     * 添加取色资源
     */
    public void setColorBitmap(@DrawableRes int drawableId) {
        setColorBitmap(drawableId, false);
    }

    /**
     * 添加取色资源
     */
    public void setColorBitmap(@DrawableRes int drawableId, boolean isCircle) {
        // The scaled bitmap is dropped here and rebuilt through onSizeChanged, at once if the
        // view is already laid out.
        if (colorBitmap != null) {
            colorBitmap.recycle();
            colorBitmap = null;
        }
        this.isCircle = isCircle;
        paletteResId = drawableId;
        resBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        // pointBitmapMin is null while detached, so the rebuild is left to onAttachedToWindow,
        // which reads the paletteResId and isCircle stored above.
        if (pointBitmapMin != null && getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null only after onDetachedFromWindow; on the first attach after construction this is
        // skipped because initView already decoded both bitmaps.
        if (pointBitmapMin == null) {
            pointBitmapMin = BitmapFactory.decodeResource(getResources(), R.drawable.icon_picker_point);
            resBitmap = BitmapFactory.decodeResource(getResources(), paletteResId);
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
        // Every bitmap is recycled; onAttachedToWindow decodes them anew when the view is
        // attached again.
        System.gc();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Puts the marker's tip at the view centre: for a 400x400 view and a 40x60 marker, pointX
        // = 180 and pointY = 140.
        pointX = centerX - (pointBitmapMin.getWidth() / 2);
        pointY = centerY - pointBitmapMin.getHeight();
        oldPointX = pointX;
        oldPointY = pointY;
        pointBitMap = pointBitmapMin;
        // Enlarged copy, SCALE_MAX times the small marker, drawn while a touch is held.
        pointBitmapMax = big(pointBitmapMin);
        int resWidth = Math.min(resBitmap.getWidth(), resBitmap.getHeight());
        int maxWidth = Math.min(w, h);
        // Half the enlarged marker's larger side is kept as a margin: a 400x600 view and a 72x108
        // marker give radius 200 - 54 = 146, so the palette is 295 px square at density 3.
        int r = Math.max(pointBitmapMax.getWidth(), pointBitmapMax.getHeight());
        if (isCircle) {
            radius = (maxWidth / 2 - r / 2);
            colorBitmap = Bitmap.createScaledBitmap(resBitmap, (int) (radius) * 2 + errorWidth, (int) radius * 2 + errorWidth, false);
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            int cw, ch;
            // Crops the palette to the view's aspect ratio around its centre: a 300x100 palette in
            // a 400x200 view has rate1 3 > rate2 2, so cw = 200, ch = 100, x = 50.
            float rate1 = (float) resBitmap.getWidth() / (float) resBitmap.getHeight();
            float rate2 = (float) w / (float) h;
            float x = 0;
            float y = 0;
            if (rate1 > rate2) {
                ch = resBitmap.getHeight();
                cw = (int) ((float) resBitmap.getHeight() * rate2);
                x = (resBitmap.getWidth() - cw) / 2;
            } else {
                cw = resBitmap.getWidth();
                ch = (int) ((float) resBitmap.getWidth() / rate2);
                y = (resBitmap.getHeight() - ch) / 2;
            }
            colorBitmap = Bitmap.createBitmap(resBitmap, (int) x, (int) y, cw, ch, null, false);
            // The cropped bitmap is scaled to the view size, so it fills the view.
            colorBitmap = Bitmap.createScaledBitmap(colorBitmap, w, h, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colorBitmap != null) {
            // The palette's top-left is (centerX - width / 2, centerY - height / 2); every
            // getColor call passes coordinates relative to it.
            canvas.drawBitmap(colorBitmap, centerX - (colorBitmap.getWidth() / 2), centerY - (colorBitmap.getHeight() / 2), mPaint);
        }
        if (pointBitMap != null) {
            canvas.drawBitmap(pointBitMap, pointX, pointY, mPaint);
        }
    }

    /**
     * 放大到指定scale
     */
    private static Bitmap big(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A 40x60 marker becomes 72x108.
        matrix.postScale(SCALE_MAX, SCALE_MAX);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * 还原bitmap
     */
    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(SCALE_MIN, SCALE_MIN);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    private boolean checkTouchSlop(float lastX, float lastY) {
        // Compares squared distances to avoid a square root: deltas 15 and 20 give 625, above 576
        // for a slop of 24, so it returns true.
        float diff = lastX * lastX;
        return (diff + (lastY * lastY)) > (touchSlop * touchSlop);
    }

    /**
     * 按下开始移动
     */
    private void onStartTrackingTouch(MotionEvent event) {
        // The marker is enlarged before the hit test below, so that test uses the enlarged size at
        // the small marker's top-left.
        pointBitMap = pointBitmapMax;
        int limitW = pointBitmapMax.getWidth() - pointBitmapMin.getWidth();
        int limitH = pointBitmapMax.getHeight() - pointBitmapMin.getHeight();
        if (isCapturePointView(event)) {
            // Keeps the tip fixed while enlarging: with a 40x60 and a 72x108 marker, limitW = 32
            // and limitH = 48, so the left edge moves 16 left and the top 48 up.
            pointX = oldPointX - (limitW / 2);
            pointY = oldPointY - (limitH);
            invalidate();
        } else {
            // The marker jumps so its tip is under the finger, and oldPointX/oldPointY become the
            // small marker's top-left for that tip.
            pointX = event.getX() - (pointBitMap.getWidth() / 2);
            pointY = event.getY() - pointBitMap.getHeight();
            oldPointX = pointX + (limitW / 2);
            oldPointY = pointY + (limitH);
            invalidate();
        }
        // Samples at the resting tip, measured from the palette's top-left.
        color = getColor((int) (oldPointX + (pointBitmapMin.getWidth() / 2)) - (centerX - (colorBitmap.getWidth() / 2)), (int) (oldPointY + pointBitmapMin.getHeight()) - (centerY - (colorBitmap.getHeight() / 2)));
        if (mListener != null) {
            mListener.pickerStart(this);
        }
    }

    /**
     * 是否触碰到point标记区域
     */
    private boolean isCapturePointView(MotionEvent event) {
        RectF rectF = new RectF(pointX, pointY, pointX + pointBitMap.getWidth(), pointY + pointBitMap.getHeight());
        if (rectF.contains(event.getX(), event.getY())) {
            return true;
        }
        return false;
    }

    /**
     * 是否触碰到取色区域
     */
    private boolean isTouchIn(MotionEvent event) {
        if (isCircle) {
            // Strictly inside the circle counts; a rectangular palette accepts any point in the
            // view.
            return (event.getX() - centerX) * (event.getX() - centerX) + (event.getY() - centerY) * (event.getY() - centerY) < radius * radius;
        } else {
            return true;
        }
    }

    /**
     * 判断是否允许用户触碰
     */
    private boolean canCapture(MotionEvent event) {
        return isCapturePointView(event) || isTouchIn(event);
    }

    /**
     * 修正位置
     */
    private int[] amendPosition(MotionEvent event) {
        int xl = (int) (event.getX());
        int yl = (int) (event.getY());
        if (isCircle) {
            // A point on or beyond the circle is moved to the circle along the line from the
            // centre: centre (200,200), radius 100 and touch (50,200) give angle π and point
            // (100,200).
            if (isOver(event)) {
                // 超出圆时投影到圆周上
                float dx = event.getX() - centerX;
                // atan only returns angles between -π/2 and π/2, so π is added for the left half;
                // when dx is 0 the float division gives an infinity and atan returns ±π/2.
                double atan = Math.atan((event.getY() - centerY) / dx);
                if (dx < 0) {
                    atan += Math.PI;
                }
                xl = (int) (centerX + radius * (Math.cos(atan)));
                yl = (int) (centerY + radius * (Math.sin(atan)));
            }
        } else {
            // Clamps to the palette; the left and top edges add 1 because getColor rejects a
            // coordinate of 0.
            if (xl <= centerX - (colorBitmap.getWidth() / 2)) {
                xl = (int) (centerX - (colorBitmap.getWidth() / 2)) + 1;
            } else if (xl >= centerX + (colorBitmap.getWidth() / 2)) {
                xl = (int) (centerX + (colorBitmap.getWidth() / 2));
            }
            if (yl <= centerY - (colorBitmap.getHeight() / 2)) {
                yl = (int) (centerY - (colorBitmap.getHeight() / 2)) + 1;
            } else if (yl >= centerY + (colorBitmap.getHeight() / 2)) {
                yl = (int) (centerY + (colorBitmap.getHeight() / 2)) - 2;
            }
        }
        return new int[]{xl, yl};
    }

    /**
     * 移动时调用
     */
    private void trackTouchEvent(MotionEvent event) {
        int[] postion = amendPosition(event);
        float xl = postion[0];
        float yl = postion[1];
        pointX = xl - (pointBitMap.getWidth() / 2);
        pointY = yl - pointBitMap.getHeight();
        if (mListener != null) {
            // While throttled with a listener set, only the marker is redrawn; color keeps its
            // last value.
            if (!canHop()) {
                invalidate();
                return;
            }
            oldTouchTime = System.currentTimeMillis();
            // color is only sampled here when a listener is set.
            color = getColor((int) xl - (centerX - (colorBitmap.getWidth() / 2)), (int) yl - (centerY - (colorBitmap.getHeight() / 2)));
            mListener.pickerMove(this, color);
        }
        invalidate();
    }

    /**
     * 结束移动调用
     */
    private void onStopTrackingTouch(MotionEvent event) {
        float xl = event.getX();
        float yl = event.getY();
        int x;
        int y;
        // ACTION_UP has already set the small marker, so the new resting top-left computed here is
        // the small marker's for the clamped release point.
        if (mIsDragging) {
            int[] postion = amendPosition(event);
            xl = postion[0];
            yl = postion[1];
            pointX = xl - (pointBitMap.getWidth() / 2);
            pointY = yl - pointBitMap.getHeight();
            oldPointX = pointX;
            oldPointY = pointY;
            x = (int) xl - (centerX - (colorBitmap.getWidth() / 2));
            y = (int) yl - (centerY - (colorBitmap.getHeight() / 2));
        } else {
            // A tap that never passed the slop returns the marker to the resting spot stored on
            // touch down and samples its tip again.
            pointX = oldPointX;
            pointY = oldPointY;
            xl = pointX + (pointBitMap.getWidth() / 2);
            yl = pointY + pointBitMap.getHeight();
            x = (int) xl - (centerX - (colorBitmap.getWidth() / 2));
            y = (int) yl - (centerY - (colorBitmap.getHeight() / 2));
        }

        color = getColor(x, y);

        if (mListener != null) {
            mListener.pickerStop(this);
        }
    }

    /**
     * 是否已经超出圆点
     */
    private boolean isOver(MotionEvent event) {
        // The squared distance is cut to an int before being compared with radius squared.
        return (int) ((event.getX() - centerX) * (event.getX() - centerX) + (event.getY() - centerY) * (event.getY() - centerY))
                >= radius * radius;
    }

    private int getColor(int x, int y) {
        // Coordinates past the right or bottom edge are clamped to the last pixel; a 295-wide
        // palette turns x = 300 into 294.
        if (x > colorBitmap.getWidth() - 1) {
            x = colorBitmap.getWidth() - 1;
        }
        if (y > colorBitmap.getHeight() - 1) {
            y = colorBitmap.getHeight() - 1;
        }
        // A coordinate of 0 or less, left of or above the palette or on its first row or column,
        // yields 0 instead of a pixel.
        if (x <= 0 || y <= 0) {
            LeLogUtils.w("postion error");
            return 0;
        }
        return colorBitmap.getPixel(x, y);
    }

    /**
     * Last sampled colour, updated on touch down, on each delivered pickerMove and on release.
     */
    public int getColor() {
        return color;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here means the rest of this gesture's events are not sent to
                // this view.
                canCapture = canCapture(event);
                if (canCapture) {
                    lastX = event.getX();
                    lastY = event.getY();
                    oldTouchTime = System.currentTimeMillis();
                    // Keeps a parent from intercepting the drag until ACTION_UP releases it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    onStartTrackingTouch(event);
                }
                return canCapture;
            case MotionEvent.ACTION_UP:
                // Shrinks the marker before onStopTrackingTouch, whose position maths reads
                // pointBitMap's size.
                pointBitMap = pointBitmapMin;
                if (canCapture) {
                    onStopTrackingTouch(event);
                }
                invalidate();
                lastX = 0;
                lastY = 0;
                mIsDragging = false;
                canCapture = false;
                oldTouchTime = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    // The first move past the slop both starts dragging and moves the marker.
                    mIsDragging = checkTouchSlop(lastX - event.getX(), lastY - event.getY());
                    if (mIsDragging) {
                        trackTouchEvent(event);
                    }
                }
                return true;
        }
        // Any other action goes to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * 是否可以触发回调
     */
    private boolean canHop() {
        // With hopDelay 200, a move 150 ms after oldTouchTime returns false and one at 250 ms
        // returns true.
        return !supportHop || Math.abs(System.currentTimeMillis() - oldTouchTime) >= hopDelay;
    }

    /**
     * pickerStart follows an accepted touch down, pickerMove brings a sampled colour while
     * dragging, and pickerStop follows release.
     */
    public interface ColorPickerViewListener {
        void pickerStart(ColorPickerView1 picker);

        void pickerStop(ColorPickerView1 picker);

        void pickerMove(ColorPickerView1 picker, int color);
    }
}
