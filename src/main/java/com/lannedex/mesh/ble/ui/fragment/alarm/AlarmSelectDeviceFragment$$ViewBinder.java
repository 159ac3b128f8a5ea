/*
 * Connects the device-selection screen's layout to its fragment. The list view is looked up and
 * stored in the fragment's field, and the "select all" view is wired to call onClickAll through a
 * click listener that drops rapid repeat clicks.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class AlarmSelectDeviceFragment$$ViewBinder<T extends AlarmSelectDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.recyclerView = finder.castView(view = finder.findRequiredView(source, R.id.fragment_alarm_select_device_recyclerView, "field 'recyclerView'"), R.id.fragment_alarm_select_device_recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fragment_alarm_select_device_tv_select_all, "method 'onClickAll'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAll();
      }
    });
  }

  /**
   * Only the list field is cleared; the select-all listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
