/*
 * Shows one illustration image full screen and lets the user drag it with one finger and
 * pinch-zoom it with two. initView reads a MeshIllustrate from the arguments, uses its image id as
 * an index into the illustrate resource array, scales the bitmap to fit the screen width and
 * installs this fragment as the touch listener. Each touch event edits the shared matrix, starting
 * from savedMatrix, which is snapshotted when a gesture starts. It then applies the matrix to the
 * view and runs CheckView, which limits zoom and re-centres the image. bitmap and dm must be set
 * in initView before any touch, because center and minZoom read them.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshIllustrate;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.StatusBarUtil;

public class IllustrateDetailsFragment extends SingleBackFragment implements View.OnTouchListener {
    public static final String BUNDLE_KEY_ILLUSTRATE = "key_illustrate";

    public static final String IMAGE_ZOOM_URL = "image_zoom_url";
    /**
     * matrix is the live transform shown by imgView. savedMatrix holds its state at gesture start,
     * so each MOVE rebuilds from that snapshot instead of compounding per-event changes.
     */
    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    // 不缩放
    static final int NONE = 0;
    // 拖拽
    static final int DRAG = 1;
    // 缩放
    static final int ZOOM = 2;
    // 缩放最大值
    static final float MAX_SCALE = 4;
    /**
     * Set by DOWN, POINTER_DOWN and UP events, and read by ACTION_MOVE and CheckView; clamping in
     * CheckView only applies in ZOOM mode.
     */
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger spacing when the second finger lands; during MOVE the ratio newDist/oldDist is the
     * zoom factor, e.g. 200 px growing to 300 px gives 1.5.
     */
    float oldDist = 1f;
    /**
     * Fit-to-width scale from minZoom, e.g. a 1080 px wide screen and a 540 px wide bitmap give
     * 2.0; CheckView will not let a pinch go below it.
     */
    float minScaleR;

    @Bind(R.id.fragment_illustrate_details_ivw)
    ImageView imgView;
    private Bitmap bitmap, zoomedBMP;
    private Button zoomIn, zoomOut;
    private float scaleWidth = (float) 1.0;
    // 原始比例
    private float scaleHeight = (float) 1.0;
    private static final double ZOOM_IN_SCALE = 1.25, ZOOM_OUT_SCALE = 0.8;

    DisplayMetrics dm;
    private int imgURlResId = 0;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        ImageView imageView = (ImageView) view;

        // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                //当屏幕检测到第一个触点按下之后就会触发到这个事件
                savedMatrix.set(matrix);
                //设置初始点位
                start.set(motionEvent.getX(), motionEvent.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP://最后一个触点(手指)离开屏幕
            case MotionEvent.ACTION_POINTER_UP://一个触点离开屏幕，但是屏幕上还有触点(手指)
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN://当屏幕上已经有触点(手指)，再有一个触点压下屏幕
                //设置多点触摸距离
                oldDist = spacing(motionEvent);
                //设置多点触摸的中心点
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, motionEvent);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {//拖动
                    matrix.set(savedMatrix);
                    //根据原先的的“落点”与“抬起点”的位置，进行位移
                    matrix.postTranslate(motionEvent.getX() - start.x, motionEvent.getY() - start.y);
                } else if (mode == ZOOM) {//放大缩小
                    float newDist = spacing(motionEvent);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Scaling is uniform and pivots on the midpoint fixed at POINTER_DOWN, so
                        // the point between the fingers stays in place.
                        float tScale = newDist / oldDist;
                        matrix.postScale(tScale, tScale, mid.x, mid.y);
                    }
                }
                break;
        }
        imageView.setImageMatrix(matrix);
        CheckView();
        // Returning true consumes the event, which keeps the rest of the gesture coming to this
        // listener.
        return true;
    }


    //对缩放进行限制
    private void CheckView() {
        // Only MSCALE_X is checked, which works because every scale applied here is uniform. Below
        // minScaleR the matrix is reset to a pure scale and center adds the translation back.
        // Above MAX_SCALE the matrix reverts to the gesture-start snapshot.
        float[] f = new float[9];
        matrix.getValues(f);

        if (mode == ZOOM) {
            if (f[Matrix.MSCALE_X] < minScaleR) {
                matrix.setScale(minScaleR, minScaleR);
            }
            if (f[Matrix.MSCALE_X] > MAX_SCALE) {
                matrix.set(savedMatrix);
            }
        }
        center();
    }

    //初始化缩放
    private void minZoom() {
        // Requires dm and bitmap to be set. postScale multiplies onto the current matrix, so this
        // is applied once, from initView.
        minScaleR = (float) dm.widthPixels / (float) bitmap.getWidth();
        matrix.postScale(minScaleR, minScaleR);
    }

    //对位置进行在前后左右的处理
    private void center() {
        center(true, true);
    }

    /**
     * Maps the bitmap bounds through a copy of matrix to get the on-screen rectangle, then shifts
     * each requested axis. If the image is smaller than the screen it is centred. Otherwise an
     * edge gap at the top or left is closed, or else a gap at the bottom or right. Example: an 800
     * px wide image at left 100 on a 1080 px screen gets deltaX = (1080-800)/2 - 100 = 40.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int screenHeight = dm.heightPixels;
            if (height < screenHeight) {
                deltaY = (screenHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeight) {
                deltaY = imgView.getHeight() - rect.bottom;
            }
        }
        if (horizontal) {
            int screenWidth = dm.widthPixels;
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    //获得多点的间距
    private float spacing(MotionEvent event) {
        // Reads pointers 0 and 1, so it is only called when at least two fingers are down. Offsets
        // of 3 and 4 give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //获得多点的中心点
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // The pinch pivot is the average of the first two pointers.
        point.set(x / 2, y / 2);
    }

    public void onClick(View v) {
        if (v == zoomIn) {
            enlarge();
        } else if (v == zoomOut) {
            small();
        }
    }

    // 缩小图片
    private void small() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each call multiplies the running scale, so two calls give 0.64. One enlarge then one
        // small returns to 1.25 × 0.8 = 1.0.
        scaleWidth = (float) (scaleWidth * ZOOM_OUT_SCALE);
        scaleHeight = (float) (scaleHeight * ZOOM_OUT_SCALE);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Always resamples from the original bitmap rather than zoomedBMP, so repeated steps do
        // not stack resampling loss.
        zoomedBMP = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        imgView.setImageBitmap(zoomedBMP);
    }

    // 放大图片
    private void enlarge() {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            scaleWidth = (float) (scaleWidth * ZOOM_IN_SCALE);
            scaleHeight = (float) (scaleHeight * ZOOM_IN_SCALE);
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            zoomedBMP = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            imgView.setImageBitmap(zoomedBMP);
        } catch (Exception e) {
        }

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The page needs a MeshIllustrate under BUNDLE_KEY_ILLUSTRATE; without one the hosting
        // activity is closed.
        MeshIllustrate illustrate = (MeshIllustrate) getArguments().getSerializable(BUNDLE_KEY_ILLUSTRATE);
        if (illustrate == null) {
            mBaseActivity.finish();
            return;
        }
        this.imgURlResId = illustrate.getIllustrateImageId();
        // The image id is an index into the illustrate typed array, not a drawable id. The array
        // is recycled immediately after the single read.
        final TypedArray ta = getResources().obtainTypedArray(R.array.illustrate);
        Drawable drawable = ta.getDrawable(imgURlResId);
        ta.recycle();
        if (drawable == null) {
            mBaseActivity.finish();
            return;
        }
        dm = new DisplayMetrics();
        // Screen size in pixels, used by minZoom for the fit scale and by center for the bounds.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        bitmap = null;
        zoomedBMP = null;
        // Assumes the array entry is a BitmapDrawable; the raw bitmap is needed for its size and
        // for resampling.
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        imgView.setImageBitmap(bitmap);

        // Order matters: fit to width first, then centre (mode is NONE, so no clamping happens),
        // then show the result and only afterwards accept touches.
        minZoom();
        CheckView();
        imgView.setImageMatrix(matrix);
        imgView.setOnTouchListener(this);

        // tagActivity may be null, in which case toolbar styling and the title are skipped.
        if (tagActivity != null) {
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
            toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
            tagActivity.tvTitle.setText(illustrate.getNameId());
            tagActivity.tvTitle.setSupportGradient(true);
        }
        StatusBarUtil.setColor(getActivity(), Color.WHITE, 105);
    }

    @Override
    public void onBackPressed() {
        // Drops this fragment's bitmap references before asking for garbage collection and passing
        // the back press on.
        imgView.setBackgroundColor(Color.TRANSPARENT);
        if (bitmap != null) {
            bitmap = null;
        }
        if (zoomedBMP != null) {
            zoomedBMP = null;
        }
        System.gc();
        super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_illustrate_details;
    }
}
