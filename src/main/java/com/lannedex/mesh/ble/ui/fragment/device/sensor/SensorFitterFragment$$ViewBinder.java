/*
 * Binds the four selection rows of the sensor settings screen onto the fragment and sends a click
 * on any of them to the same fragment handler. The handler tells the rows apart by view id, and
 * unbind clears the bound fields when the view goes away.
 */
package com.lannedex.mesh.ble.ui.fragment.device.sensor;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.SelectGuideView2;

public class SensorFitterFragment$$ViewBinder<T extends SensorFitterFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each row is looked up once as a required view, so a layout without that id fails here
        // with a message naming the field and method.
        View view = (View) finder.findRequiredView(source, R.id.fragment_sensor_sgv_control, "field 'sgvControl' and method 'onClickSensor'");
        target.sgvControl = (SelectGuideView2) finder.castView(view, R.id.fragment_sensor_sgv_control, "field 'sgvControl'");
        // Debouncing collapses quick repeated taps into one call, which keeps a row from opening
        // its selection page twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickSensor(v);
            }
        });
        // The same local view variable is reused for each row; every listener is created right
        // after its own lookup, so each one is attached to the correct view.
        view = (View) finder.findRequiredView(source, R.id.fragment_sensor_sgv_delay, "field 'sgvDelay' and method 'onClickSensor'");
        target.sgvDelay = (SelectGuideView2) finder.castView(view, R.id.fragment_sensor_sgv_delay, "field 'sgvDelay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickSensor(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.fragment_sensor_sgv_sensor, "field 'sgvSensor' and method 'onClickSensor'");
        target.sgvSensor = (SelectGuideView2) finder.castView(view, R.id.fragment_sensor_sgv_sensor, "field 'sgvSensor'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickSensor(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.fragment_sensor_sgv_cooling, "field 'sgvCooling' and method 'onClickSensor'");
        target.sgvCooling = (SelectGuideView2) finder.castView(view, R.id.fragment_sensor_sgv_cooling, "field 'sgvCooling'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickSensor(v);
            }
        });
    }

    /**
     * After unbind the row fields are null, so the setters in the fragment must not be called
     * until bind runs again.
     */
    public void unbind(T target) {
        target.sgvControl = null;
        target.sgvDelay = null;
        target.sgvSensor = null;
        target.sgvCooling = null;
    }
}
