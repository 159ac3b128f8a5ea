/*
 * Attaches AlarmDetailFragment's time wheel, weekday strip and light list to their views by id,
 * and hooks the devices label's clicks to onClickDevices. The label itself is not kept on the
 * fragment, so unbind has only three fields to clear.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class AlarmDetailFragment$$ViewBinder<T extends AlarmDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_wheel, "field 'numberWheel'");
    target.numberWheel = finder.castView(view, R.id.fragment_alarm_detail_wheel, "field 'numberWheel'");
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_layout_week, "field 'layoutWeek'");
    target.layoutWeek = finder.castView(view, R.id.fragment_alarm_detail_layout_week, "field 'layoutWeek'");
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_alarm_detail_recyclerView, "field 'recyclerView'");
    // The view is looked up as required only to attach the listener; the description names just
    // the method because no field is stored.
    view = finder.findRequiredView(source, R.id.fragment_alarm_detail_tv_devices, "method 'onClickDevices'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDevices();
      }
    });
  }

  @Override public void unbind(T target) {
    target.numberWheel = null;
    target.layoutWeek = null;
    target.recyclerView = null;
  }
}
