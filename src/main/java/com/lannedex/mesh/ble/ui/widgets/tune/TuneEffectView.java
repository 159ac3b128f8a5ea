/*
 * Draws one tune effect as an icon: a star or circle bitmap chosen by the effect's element id and
 * empty state. The circle can be overlaid with a dynamic icon, an off icon or a color fill taken
 * from the effect's command bytes, and two white triangles are added when the view is selected.
 * onSizeChanged derives the center, radius and triangle paths that onDraw uses, and onMeasure
 * fixes the size to the star bitmap.
 */
package com.lannedex.mesh.ble.ui.widgets.tune;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.tune.MeshTuneEffect;
import com.lannedex.utils.LeColorUtils;
import com.lannedex.utils.LeLogUtils;

@SuppressLint("AppCompatCustomView")
public class TuneEffectView extends AppCompatImageView {
    public static final int MODE_STAR = 0;
    public static final int MODE_CIRCLE = 1;

    private int colorFore = Color.RED;
    /**
     * Each instance decodes its own copies of these six bitmaps when it is constructed.
     */
    private Bitmap bitmapCircleEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_circle_empty);
    private Bitmap bitmapCircle = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_circle);
    private Bitmap bitmapStar = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_star);
    private Bitmap bitmapStarEmpty = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_star_empty);
    private Bitmap bitmapDynamic = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_dynamic);
    private Bitmap bitmapOff = BitmapFactory.decodeResource(getResources(), R.drawable.icon_effect_off);
    private boolean isBind = false;
    private PointF lastPoint = new PointF(0, 0);
    private MeshTuneEffect meshTuneEffect;
    private Paint paint;
    private Paint paint2;
    private float widthEdge;
    private Path pathLeft;
    private Path pathRight;
    private PointF pointCenter;
    private float radius;

    public TuneEffectView(Context context, @NonNull MeshTuneEffect meshTuneEffect) {
        super(context);
        this.meshTuneEffect = meshTuneEffect;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);

        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(colorFore);
        // The color fill's radius is reduced by this width, leaving a ring of the circle bitmap
        // around it.
        widthEdge = getResources().getDimension(R.dimen.space2);

        // Tagging with the effect's unique key lets a parent find this view through
        // findViewWithTag.
        setTag(meshTuneEffect.getUniqueKey());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (meshTuneEffect == null) return;
        int elementId = meshTuneEffect.getElementId();
        byte[] command = meshTuneEffect.getCommand();
        boolean isEmpty = meshTuneEffect.isEmpty();
        if (elementId == MODE_STAR) {
            canvas.drawBitmap(isEmpty ? bitmapStarEmpty : bitmapStar, 0, 0, paint);
        } else {
            canvas.drawBitmap(isEmpty ? bitmapCircleEmpty : bitmapCircle, 0, 0, paint);
            // Empty circles get no overlay; otherwise command[0] is read, and unless it is 11 or
            // 21 so are command[4], command[1] and command[2], which needs at least five bytes.
            if (!isEmpty) {
                byte styleType = command[0];
                if (styleType == 11) {
                    canvas.drawBitmap(bitmapDynamic, 0, 0, paint);
                } else if (styleType != 21) {
                    // command[4] is the on/off flag, command[1..2] hue and saturation
                    if (command[4] == 1) {
                        // & 0xff turns the signed byte into 0..255 before scaling, e.g. byte -128
                        // becomes 128 and gives about 0.502, while -1 gives 1.0.
                        float hue = (command[1] & 0xff) / 255.0f;
                        float saturation = (command[2] & 0xff) / 255.0f;
                        // Lightness is fixed, so only hue and saturation vary, and the result
                        // replaces paint2's color for this draw.
                        int rgb = LeColorUtils.HSL2RGB(hue, saturation, 0.5776f);
                        paint2.setColor(rgb);
                        // pointCenter and radius come from onSizeChanged, which must have run
                        // before this.
                        canvas.drawCircle(pointCenter.x, pointCenter.y, radius - widthEdge, paint2);
                    } else {
                        canvas.drawBitmap(bitmapOff, 0, 0, paint);
                    }
                }
            }
        }
        // Selection draws both triangle paths in the white paint over everything drawn above.
        if (isSelected()) {
            canvas.drawPath(pathLeft, paint);
            canvas.drawPath(pathRight, paint);
        }
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
        invalidate();
    }

    public boolean isBind() {
        return isBind;
    }

    public void setColorFore(int colorFore) {
        this.isBind = true;
        this.colorFore = colorFore;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pointCenter = new PointF(w / 2f, h / 2f);
        // The radius is 56/90 of the half width; e.g. w = h = 90 gives center (45, 45), radius 28,
        // offset 2.8 and length 14.
        radius = pointCenter.x * 56 / 90;
        float offset = radius * 0.1f;
        float length = radius / 2;
        pathLeft = new Path();
        // In that example the left triangle's tip sits at x 28.2 pointing left, with its base at x
        // 42.2 from y 31 to 59; the right one mirrors it about the center.
        pathLeft.moveTo(pointCenter.x - offset - length, pointCenter.y);
        pathLeft.lineTo(pointCenter.x - offset, pointCenter.y - length);
        pathLeft.lineTo(pointCenter.x - offset, pointCenter.y + length);
        pathLeft.close();
        pathRight = new Path();
        pathRight.moveTo(pointCenter.x + offset + length, pointCenter.y);
        pathRight.lineTo(pointCenter.x + offset, pointCenter.y - length);
        pathRight.lineTo(pointCenter.x + offset, pointCenter.y + length);
        pathRight.close();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size always follows the star bitmap, whatever the parent's measure specs allow.
        setMeasuredDimension(bitmapStar.getWidth(), bitmapStar.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        LeLogUtils.i("----------------------------");
    }


    public int getEffectTime() {
        // Without an effect these getters return 0 and the setters do nothing.
        return meshTuneEffect != null ? meshTuneEffect.getEffectTime() : 0;
    }

    public void setEffectTime(int effectTime) {
        if (meshTuneEffect != null) {
            meshTuneEffect.setEffectTime(effectTime);
        }
    }

    public int getElementId() {
        return meshTuneEffect != null ? meshTuneEffect.getElementId() : 0;
    }

    public void setElementId(int elementId) {
        if (meshTuneEffect != null)
            meshTuneEffect.setElementId(elementId);
    }


    public MeshTuneEffect getMeshTuneEffect() {
        return meshTuneEffect;
    }

    public void setMeshTuneEffect(MeshTuneEffect meshTuneEffect) {
        this.meshTuneEffect = meshTuneEffect;
    }

    public Rect getRect() {
        // Uses the position from layout plus the measured size, e.g. left 30, top 10 and 90 by 90
        // give (30, 10, 120, 100).
        return new Rect(getLeft(), getTop(), getLeft() + getMeasuredWidth(), getTop() + getMeasuredHeight());
    }

    public boolean isTouchIn(float x, float y) {
        // Bounds are taken on screen, so x and y must be screen coordinates such as getRawX and
        // getRawY; e.g. a 90 px view at (100, 200) covers 100..190 by 200..290, with the right and
        // bottom edges excluded by RectF.contains.
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int touchX = parentLocation[0]+getWidth() ;
        int touchY = parentLocation[1]+getHeight() ;
        RectF rectF = new RectF(parentLocation[0], parentLocation[1], touchX, touchY);

        return rectF.contains(x,y);
    }

    public boolean isEmpty() {
        return meshTuneEffect != null ? meshTuneEffect.isEmpty() : true;
    }
}
