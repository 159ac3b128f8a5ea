package com.lannedex.mesh.ble.ui.fragment.alarm;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;

/**
 * The alarms of the mesh.
 */
public class AlarmListFragment extends SingleBackFragmentEx {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_list;
    }
}
