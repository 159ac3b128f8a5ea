/*
 * Offers two ways to start adding lights. initView shows the current-region choice only when a
 * mesh is in use and this phone holds it at high grade. Either choice builds the scan arguments
 * with scanArgs, opens the SCAN page and closes this one. scanArgs is static and package-visible.
 * For a new region it picks a random name that is neither stored nor the default mesh name, with a
 * digits-only password.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.ble.lib.mesh.MeshParameters;
import com.lannedex.mesh.ble.AppDb;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshShare;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.SingleBackPage;

import java.security.SecureRandom;

/**
 * Chooses the mesh new lights are added to, then opens the scan: the current region when this
 * phone owns it (a quick scan), or a new region with a mesh name and password of its own.
 */
public class SelectScanFragment extends SingleBackFragmentEx {

    /**
     * setPDK sends the mesh name and password in 10 bytes, split as in the factory pair LEMesh/5188.
     */
    private static final int NAME_LENGTH = 6;
    /**
     * The password is drawn with a bound of 10, so it is four digits.
     */
    private static final int KEY_LENGTH = 4;
    /**
     * The digits come last in these 62 characters, which lets a bound of 10 select only
     * "0123456789".
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One shared SecureRandom serves every name and password.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Bind(R.id.fragment_select_scan_current)
    TextView tvCurrent;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        MeshShare current = meshBle.getMeshShare();
        // GONE takes the choice out of the layout, not just out of sight.
        tvCurrent.setVisibility(current != null && current.isHighGrade() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.fragment_select_scan_current)
    void onClickCurrent() {
        // scanArgs checks the grade again, so a share that is missing or not high grade still
        // leads to a new region.
        scan(meshBle.getMeshShare());
    }

    @OnClick(R.id.fragment_select_scan_new)
    void onClickNew() {
        scan(null);
    }

    private void scan(MeshShare current) {
        // The scan page opens before this page finishes, so going back from the scan skips this
        // chooser.
        SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN, scanArgs(appDb, current));
        mBaseActivity.finish();
    }

    /**
     * ScanFragment's arguments: the current mesh when this phone owns it, else a new one.
     */
    static Bundle scanArgs(AppDb appDb, MeshShare current) {
        Bundle args = new Bundle();
        if (current != null && current.isHighGrade()) {
            args.putSerializable(ScanFragment.KEY_SCAN_MESH, current);
            // A mesh this phone owns gets SEARCH_TIMES_QUICK; a new region gets SEARCH_TIMES.
            args.putInt(ScanFragment.SCAN_TIME, ScanFragment.SEARCH_TIMES_QUICK);
        } else {
            String name;
            // Draws again until the name is free: not a stored share and not
            // MeshParameters.MESH_NAME. With 62^6 possible names, a retry is rare.
            do {
                name = random(NAME_LENGTH, CHARS.length());
            } while (appDb.getMeshShare(name) != null || name.equals(MeshParameters.MESH_NAME));
            // The new share pairs the name with a four-digit password, for example "aZ09xQ" with
            // "4821". It is passed to the scan here and not saved.
            args.putSerializable(ScanFragment.KEY_SCAN_MESH, new MeshShare(name, random(KEY_LENGTH, 10)));
            args.putInt(ScanFragment.SCAN_TIME, ScanFragment.SEARCH_TIMES);
        }
        return args;
    }

    /**
     * length characters from the last bound of CHARS (10: digits only).
     */
    private static String random(int length, int bound) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // The index is CHARS.length() - bound + nextInt(bound). With bound 10 it ranges over
            // 52..61, the digits; with bound 62 it covers 0..61, every character.
            builder.append(CHARS.charAt(CHARS.length() - bound + RANDOM.nextInt(bound)));
        }
        return builder.toString();
    }
}
