/*
 * Runs a share-then-join round trip in one process. The region's QR code is rendered and written
 * to a PNG, the region's share record is deleted, and the join page then reads the PNG through the
 * capture activity. CaptureActivity is built by hand from the intent the join page started, and
 * its result is handed back to the join page with receiveResult. tearDown winds the capture
 * activity down before closing the run.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;

import com.lannedex.mesh.ble.AppRun;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share and join by QR code (J15, J16): the current region's QR code, with the low grade and a
 * named group, saved as a picture; a phone without that region picks the picture in the capture
 * screen, and joins the region: stored with its grade and group name, and connected to its light.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    private AppRun run;
    /**
     * The test builds this activity itself, so tearDown must pause, stop and destroy it.
     */
    private ActivityController<CaptureActivity> capture;

    @After
    public void tearDown() {
        if (capture != null) {
            capture.pause().stop().destroy();
        }
        run.close();
    }

    @Test
    public void aRegionSharedByQrCodeIsJoinedFromAPictureOfIt() throws IOException {
        run = new AppRun("Home01", "1234", 0x04);
        MeshGroup hall = run.app.meshBle.getGroupList().get(0);
        hall.setGroupName("Hall");
        // The name is stored in AppDb before the QR code is made.
        run.app.appDb.updateGroupName(hall);

        ShareFragment share = run.open(SingleBackPage.SHARE, new Bundle());
        // The low button picks the low grade, which the joined share is checked against later.
        share.btnLow.performClick();
        QrCodeFragment code = run.next(share.getActivity());
        // The cast needs the image view's drawable to be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) code.ivCode.getDrawable()).getBitmap();
        File picture = new File(run.app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the saved picture keeps the code's pixels; the quality value is
            // ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        run.app.appDb.deleteMeshShare(run.share);  // as on a phone that has not joined it
        QrScanFragment join = run.open(SingleBackPage.QR_SCAN, new Bundle());
        Activity joinPage = join.getActivity();
        // The join page starts the capture screen at once; the same intent builds CaptureActivity
        // and is later matched by receiveResult.
        Intent captureIntent = shadowOf(joinPage).getNextStartedActivity();
        capture = Robolectric.buildActivity(CaptureActivity.class, captureIntent).setup();
        // The read permission is granted before the picture button is clicked, so that the capture
        // page can read the chosen picture.
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        capture.get().findViewById(R.id.capture_btn_picture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picture comes back as a file Uri result; reading it is expected to finish the
        // capture activity.
        shadowOf(capture.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(capture.get().isFinishing());

        shadowOf(joinPage).receiveResult(captureIntent, shadowOf(capture.get()).getResultCode(),
                shadowOf(capture.get()).getResultIntent());
        assertTrue(joinPage.isFinishing());
        // The region is stored again under its name, with password 1234 and the low grade.
        MeshShare joined = run.app.appDb.getMeshShare("Home01");
        assertEquals("1234", joined.getUserKey());
        assertFalse(joined.isHighGrade());
        assertEquals("Hall", run.app.appDb.getMeshGroup(hall.getGroupId(), "Home01").getGroupName());
        // Joining must also connect: the light reports connected and exactly one device is listed.
        AppRun.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return run.light(0).isConnected() && run.app.meshBle.getDevices().size() == 1;
            }
        });
    }
}
