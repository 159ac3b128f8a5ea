/*
 * Scans a QR code from live camera preview frames or from an image picked through
 * ACTION_GET_CONTENT. Both paths decode with the same QRCodeReader helper, and a result ends the
 * activity with RESULT_OK and the text. The camera opens only once the CAMERA permission is
 * granted (cameraAllowed) and the preview surface exists (holder), in either order. Both
 * needsPermission and surfaceCreated call openCamera, which returns early until both hold.
 * Permission checks go through the generated CaptureActivityPermissionsDispatcher.
 */
package com.lannedex.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.base.XActivity;

import java.io.IOException;
import java.io.InputStream;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Reads a QR code with the camera (its preview frames), or from a picture the user picks, and
 * returns the text under KEY_RESULT. With no camera only the picture path is offered.
 */
@RuntimePermissions
public class CaptureActivity extends XActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String KEY_RESULT = "key_result";
    private static final int REQUEST_PICTURE = 1;

    private SurfaceHolder holder;
    private boolean cameraAllowed;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
        // Registering this callback is what lets surfaceCreated supply the holder that openCamera
        // waits for.
        preview.getHolder().addCallback(this);
        findViewById(R.id.capture_btn_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-storage permission is asked for only when the picture button is pressed.
                // The picker opens once it is granted.
                CaptureActivityPermissionsDispatcher.needsPermissionReadWithCheck(CaptureActivity.this);
            }
        });
        // Without any camera, the CAMERA permission is never requested and the preview is hidden.
        // cameraAllowed then stays false, so openCamera never gets past its check.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            CaptureActivityPermissionsDispatcher.needsPermissionWithCheck(this);
        } else {
            preview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the grant results is required. Without it, the annotated methods never run
        // after the user answers the system dialog.
        CaptureActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void needsPermission() {
        cameraAllowed = true;
        openCamera();
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void needsPermissionRead() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result without a content URI.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // The bitmap's ARGB pixels are copied row by row, with stride equal to the width,
                // into one int array. This is the form RGBLuminanceSource takes.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable image, an IOException and an image without a code all end in the toast.
        // The activity stays open for another try.
        if (text == null) {
            showShortToast(R.string.qr_code_not_found);
        } else {
            finish(text);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        closeCamera();
    }

    /**
     * Starts the preview once the camera may be used and its surface is there.
     */
    private void openCamera() {
        // Returns unless permission is granted and the surface exists. The camera != null check
        // keeps a second call from opening the camera twice.
        if (!cameraAllowed || holder == null || camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure, a camera that was opened but not started is released. If Camera.open
            // itself threw, camera is still null and closeCamera does nothing.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping, so no further frame reaches
            // onPreviewFrame for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Every preview frame is decoded in full. The crop is set to the whole preview size, and
        // PlanarYUVLuminanceSource reads the luminance plane at the start of the frame.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        if (text != null) {
            finish(text);
        }
    }

    private static String decode(LuminanceSource source) {
        try {
            // Any ReaderException, including no code found, yields null. The preview path then
            // waits for the next frame, and the picture path shows the not-found toast.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void finish(String text) {
        // Closing the camera first stops further frames, so a second decoded frame cannot call
        // finish again.
        closeCamera();
        setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT, text));
        finish();
    }
}
