/*
 * Builds a QR code that shares the mesh in use. initView shows the label for the grade argument,
 * then keeps only the groups and scenes that have a name while summing the byte size their
 * encoding takes. It passes both lists and sizes to MeshQrCode.encrypt and draws the resulting
 * text as a 512 by 512 bitmap. meshBle must be set, and the arguments must hold KEY_GRADE, before
 * initView runs.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lannedex.mesh.ble.AppConfig;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshGroup;
import com.lannedex.mesh.ble.bean.MeshQrCode;
import com.lannedex.mesh.ble.bean.MeshScene;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current mesh as a QR code, with the grade (KEY_GRADE) it is shared with and the names
 * of its named groups and scenes.
 */
public class QrCodeFragment extends SingleBackFragmentEx {

    public static final String KEY_GRADE = "key_grade";
    private static final int QR_SIZE = 512;
    private static final Charset UTF8 = Charset.forName(AppConfig.CHARSETNAME_UTF8);

    @Bind(R.id.fragment_qr_code_img)
    ImageView ivCode;
    @Bind(R.id.fragment_qr_code_grade)
    TextView tvGrade;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_code;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A missing KEY_GRADE reads as 0 from getInt; any grade other than GRADE_HIGH shows the
        // low label.
        int grade = getArguments().getInt(KEY_GRADE);
        tvGrade.setText(grade == MeshShare.GRADE_HIGH ? R.string.share_high : R.string.share_low);
        // MeshQrCode writes each group and scene as id (2 bytes), name length and name, after a count
        List<MeshGroup> groups = new ArrayList<>();
        // Starts at 1 for the count byte. For example, one named group "Kitchen" (7 bytes) makes
        // the total 1 + 3 + 7 = 11.
        int groupsSize = 1;
        for (MeshGroup group : meshBle.getGroupList()) {
            if (!TextUtils.isEmpty(group.getGroupName())) {
                groups.add(group);
                // Lengths are counted in UTF-8 bytes, not chars, so a non-ASCII name adds more
                // than its length().
                groupsSize += 3 + group.getGroupName().getBytes(UTF8).length;
            }
        }
        List<MeshScene> scenes = new ArrayList<>();
        // The same rule as for groups: two scenes named "A" and "Night" give 1 + 4 + 8 = 13.
        int scenesSize = 1;
        for (MeshScene scene : meshBle.getSceneList()) {
            if (!TextUtils.isEmpty(scene.getSceneName())) {
                scenes.add(scene);
                scenesSize += 3 + scene.getSceneName().getBytes(UTF8).length;
            }
        }
        MeshQrCode qrCode = new MeshQrCode(grade);
        // The sizes computed above go into encrypt before getQrText is read for the image.
        qrCode.encrypt(meshBle.getMeshShare(), groups, groupsSize, scenes, scenesSize);
        try {
            ivCode.setImageBitmap(encode(qrCode.getQrText()));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private static Bitmap encode(String text) throws WriterException {
        // BitMatrix is indexed as (x, y), with true marking a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        // One ARGB int per pixel in row-major order: pixel (x, y) sits at y * 512 + x, so (3, 1)
        // is index 515.
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        // The stride of QR_SIZE matches the row-major layout of pixels.
        bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
        return bitmap;
    }
}
