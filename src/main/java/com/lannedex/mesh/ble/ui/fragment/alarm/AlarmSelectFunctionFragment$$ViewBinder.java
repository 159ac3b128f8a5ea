/*
 * Connects the alarm function screen's three choice views (close, open, change) to onClickEnable.
 * Each view gets its own listener, which drops rapid repeat clicks and passes the tapped view on,
 * so the fragment can tell the views apart by id.
 */
package com.lannedex.mesh.ble.ui.fragment.alarm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class AlarmSelectFunctionFragment$$ViewBinder<T extends AlarmSelectFunctionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapter_alarm_select_enable_tv_close, "method 'onClickEnable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickEnable(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.adapter_alarm_select_enable_tv_open, "method 'onClickEnable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickEnable(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.adapter_alarm_select_enable_tv_change, "method 'onClickEnable'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickEnable(p0);
      }
    });
  }

  /**
   * Nothing to clear, since only click listeners were bound and no fields were set.
   */
  @Override public void unbind(T target) {
  }
}
