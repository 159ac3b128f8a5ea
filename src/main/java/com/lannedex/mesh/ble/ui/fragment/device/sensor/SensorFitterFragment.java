/*
 * Shows sensor settings as four selectable rows and fills three of them with a number followed by
 * a "second" string. Tapping the delay row opens a delay selection page for a result; when that
 * page returns OK, the chosen MeshDelay replaces the delay row's text. The other rows have no
 * click action yet beyond reaching the shared handler. The public setters write straight into the
 * bound rows, so they need the view to be bound.
 */
package com.lannedex.mesh.ble.ui.fragment.device.sensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDelay;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.SelectGuideView2;

import java.util.Locale;

public class SensorFitterFragment extends SingleBackFragment {

    /**
     * Request codes identify which selection page returned in onActivityResult; only
     * REQ_SELECT_DELAY is both started and handled here.
     */
    private static final int REQ_SELECT_DELAY = 0x43;
    private static final int REQ_SELECT_SENSOR = 0x44;
    private static final int REQ_SELECT_COOLING = 0x45;

    @Bind(R.id.fragment_sensor_sgv_control)
    SelectGuideView2 sgvControl;
    @Bind(R.id.fragment_sensor_sgv_delay)
    SelectGuideView2 sgvDelay;
    @Bind(R.id.fragment_sensor_sgv_sensor)
    SelectGuideView2 sgvSensor;
    @Bind(R.id.fragment_sensor_sgv_cooling)
    SelectGuideView2 sgvCooling;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.complete, menu);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Each row starts at 0, so it shows "0" followed by the "second" string until a value is
        // set.
        setCooling(0);
        setDelay(0);
        setSensor(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is applied only for the delay request with RESULT_OK and a non-null intent; a
        // cancelled page leaves the row as it was.
        if (requestCode == REQ_SELECT_DELAY && resultCode == Activity.RESULT_OK && data != null) {
            // The extra key must match the one SensorSelectDelayFragment writes; a different key
            // would give null and fail on format.
            MeshDelay meshDelay = (MeshDelay) data.getSerializableExtra("bundle_mesh_delay");
            sgvDelay.setGuideTip(meshDelay.format(getContext()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sensor_fitter;
    }

    @OnClick({R.id.fragment_sensor_sgv_control, R.id.fragment_sensor_sgv_delay, R.id.fragment_sensor_sgv_cooling, R.id.fragment_sensor_sgv_sensor})
    public void onClickSensor(View v) {
        // Only the delay row opens a page; control, sensor and cooling clicks reach the default
        // branch and do nothing.
        switch (v.getId()) {
            case R.id.fragment_sensor_sgv_delay:
                SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_DELAY, SingleBackPage.FITTER_SENSOR_DELAY, new Bundle());
                break;
            default:
                break;
        }
    }

    public void setControl(String control) {
        // The control row sets its select text, while the other rows set their guide tip.
        sgvControl.setTvSelect(control);
    }

    public void setDelay(int delay) {
        // With the device's default locale, setDelay(5) gives "5" followed by the localized
        // "second" string; setSensor and setCooling format the same way.
        sgvDelay.setGuideTip(String.format(Locale.getDefault(),
                "%d%s", delay, getString(R.string.second)));
    }

    public void setSensor(int sensor) {
        sgvSensor.setGuideTip(String.format(Locale.getDefault(),
                "%d%s", sensor, getString(R.string.second)));
    }

    public void setCooling(int cooling) {
        sgvCooling.setGuideTip(String.format(Locale.getDefault(),
                "%d%s", cooling, getString(R.string.second)));
    }
}
