package com.lannedex.mesh.ble.ui.fragment.alarm;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * One alarm: time, days, lights and what they do.
 */
public class AlarmDetailFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_detail;
    }
}
