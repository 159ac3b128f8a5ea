/*
 * Opens CaptureActivity as soon as the page first appears, and again from its button.
 * onActivityResult decodes the result with MeshQrCode and turns its byte fields into UTF-8
 * strings. It saves a new MeshShare with the code's groups and scenes only when no share with that
 * user name is stored yet. In both cases the share is searched through RegionListFragment.search
 * and the page closes.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.AppConfig;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshQrCode;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.zxing.activity.CaptureActivity;

import java.nio.charset.Charset;

/**
 * Joins a mesh shared by QR code: reads the code (CaptureActivity), stores the share with the
 * grade, groups and scenes it names, and searches it.
 */
public class QrScanFragment extends SingleBackFragmentEx {

    /**
     * The request code ties the result in onActivityResult to this launch.
     */
    private static final int REQUEST_CAPTURE = 1;

    @Bind(R.id.fragment_qr_scan_tip)
    TextView tvTip;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_scan;
    }

    @Override
    protected void onFirstLaunched() {
        onClickScan();
    }

    @OnClick(R.id.fragment_qr_scan_btn)
    void onClickScan() {
        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUEST_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request or missing data leaves the page open and unchanged.
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        MeshQrCode qrCode = new MeshQrCode();
        // An undecodable code keeps the page open with the tip, so the button can start another
        // scan.
        if (!qrCode.decode(data.getStringExtra(CaptureActivity.KEY_RESULT))) {
            tvTip.setText(R.string.qr_code_invalid);
            return;
        }
        Charset utf8 = Charset.forName(AppConfig.CHARSETNAME_UTF8);
        String userName = new String(qrCode.getUserName(), utf8);
        MeshShare share = appDb.getMeshShare(userName);
        // When the user name is already stored, the stored share is used as it is, and the code's
        // grade, name, groups and scenes are not written.
        if (share == null) {
            share = new MeshShare(userName, new String(qrCode.getPassword(), utf8));
            share.setGrade(qrCode.getGrade());
            // The name is optional in the code; without it the share keeps whatever the
            // constructor gave it.
            if (qrCode.getName() != null) {
                share.setName(new String(qrCode.getName(), utf8));
            }
            appDb.saveMeshShare(share);
            appDb.saveGroups(qrCode.getGroupList());
            appDb.saveScenes(qrCode.getSceneList());
        }
        // The search runs before finish, so the shared mesh is in use once this page closes.
        RegionListFragment.search(meshBle, appDb, share);
        mBaseActivity.finish();
    }
}
