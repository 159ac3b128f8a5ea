/*
 * Binds the device list view from the layout into xRecycleView, failing if the id is missing, and
 * clears that field again on unbind.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;
import com.syrerix.XRecycleView;

public class ChoiceDeviceFragment$$ViewBinder<T extends ChoiceDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_choice_device_list, "field 'xRecycleView'");
    target.xRecycleView = (XRecycleView) finder.castView(view, R.id.fragment_choice_device_list, "field 'xRecycleView'");
  }

  @Override
  public void unbind(T target) {
    target.xRecycleView = null;
  }
}
