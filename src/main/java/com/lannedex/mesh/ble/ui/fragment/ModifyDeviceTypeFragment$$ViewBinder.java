/*
 * Connects ModifyDeviceTypeFragment to its layout. bind looks up the two radio groups and the
 * modify button in the given source, stores the groups in the fragment's fields and routes button
 * clicks to onClickModify. unbind clears the two fields.
 */
package com.lannedex.mesh.ble.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class ModifyDeviceTypeFragment$$ViewBinder<T extends ModifyDeviceTypeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.modify_device_main_type, "field 'modifyDeviceMainType'");
    target.modifyDeviceMainType = finder.castView(view, R.id.modify_device_main_type, "field 'modifyDeviceMainType'");
    view = finder.findRequiredView(source, R.id.modify_device_second_type, "field 'modifyDeviceSecondType'");
    target.modifyDeviceSecondType = finder.castView(view, R.id.modify_device_second_type, "field 'modifyDeviceSecondType'");
    view = finder.findRequiredView(source, R.id.modify_device_btn_modify, "method 'onClickModify'");
    // A debouncing listener drops a click that follows another too closely, so one tap calls
    // onClickModify once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickModify();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.modifyDeviceMainType = null;
    target.modifyDeviceSecondType = null;
  }
}
