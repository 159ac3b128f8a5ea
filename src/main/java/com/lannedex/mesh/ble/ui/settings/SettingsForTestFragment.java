/*
 * A test-settings screen in which three switches mirror three flags held by mAppContext: modify
 * device type, collect command, and timing by hand. initView loads each switch from its flag and
 * then registers the fragment as the listener for all three. onCheckedChanged routes each toggle
 * by view id to the matching change method on mAppContext. Pressing back does not leave right
 * away. It shows a dialog asking whether to restart the app: the positive button ends the process,
 * and any other button only finishes the host activity.
 */
package com.lannedex.mesh.ble.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import butterknife.Bind;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.utils.DialogHelp;

public class SettingsForTestFragment extends SingleBackFragmentEx implements CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.fragment_settings_for_test_switch_kqxglxrk)
    SwitchCompat sctXglx;
    @Bind(R.id.fragment_settings_for_test_switch_kqsjmlrk)
    SwitchCompat sctSjml;
    @Bind(R.id.fragment_settings_for_test_switch_kqsdxsrk)
    SwitchCompat sctSdxs;

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        sctXglx.setChecked(mAppContext.enableModifyDeviceType());
        sctSjml.setChecked(mAppContext.enableCollectCommand());
        sctSdxs.setChecked(mAppContext.enableTimingByHand());
        // Listeners are attached after the initial setChecked calls, so loading the saved state
        // does not write it back through onCheckedChanged.
        sctXglx.setOnCheckedChangeListener(this);
        sctSjml.setOnCheckedChangeListener(this);
        sctSdxs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The switch is told apart by view id; an id not listed here is ignored.
        switch (compoundButton.getId()) {
            case R.id.fragment_settings_for_test_switch_kqxglxrk:
                mAppContext.changeModifyDeviceType(b);
                break;
            case R.id.fragment_settings_for_test_switch_kqsjmlrk:
                mAppContext.changeCollectCommand(b);
                break;
            case R.id.fragment_settings_for_test_switch_kqsdxsrk:
                mAppContext.changeTimingByHand(b);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The message asks whether to restart the app; the dialog replaces the default back
        // behaviour.
        DialogHelp.getMessageDialog(getContext(), "是否重启App?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // System.exit ends the whole process rather than just this screen.
                    System.exit(0);
                } else {
                    // Any non-positive button closes only the host activity, and the process keeps
                    // running.
                    mBaseActivity.finish();
                }
            }
        }).show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings_for_test;
    }

    @Override
    public String getTitle() {
        return "测试设置";
    }
}
