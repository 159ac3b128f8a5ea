/*
 * Decides from meshBle's share record whether this phone may share the mesh on. If it may, the
 * user picks high or low grade, and either choice opens the QR code page with that grade as its
 * argument. The visibility set in initView is all or nothing: both buttons or the tip.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;

/**
 * Chooses the grade the current mesh is shared with, then shows its QR code. A mesh this phone
 * holds with the low grade cannot be shared on.
 */
public class ShareFragment extends SingleBackFragmentEx {

    @Bind(R.id.fragment_share_high)
    View btnHigh;
    @Bind(R.id.fragment_share_low)
    View btnLow;
    @Bind(R.id.fragment_share_tip)
    TextView tvTip;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        MeshShare share = meshBle.getMeshShare();
        // A null share counts the same as a low grade, so the buttons are hidden and the tip is
        // shown.
        boolean canShare = share != null && share.isHighGrade();
        btnHigh.setVisibility(canShare ? View.VISIBLE : View.GONE);
        btnLow.setVisibility(canShare ? View.VISIBLE : View.GONE);
        tvTip.setVisibility(canShare ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.fragment_share_high)
    void onClickHigh() {
        showQrCode(MeshShare.GRADE_HIGH);
    }

    @OnClick(R.id.fragment_share_low)
    void onClickLow() {
        showQrCode(MeshShare.GRADE_LOW);
    }

    private void showQrCode(int grade) {
        Bundle args = new Bundle();
        // Passed under QrCodeFragment's own key constant, so the receiving page and this one agree
        // on the name.
        args.putInt(QrCodeFragment.KEY_GRADE, grade);
        SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.QR_CODE, args);
    }
}
