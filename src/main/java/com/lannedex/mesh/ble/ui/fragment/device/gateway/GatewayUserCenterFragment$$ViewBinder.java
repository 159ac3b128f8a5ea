/*
 * Wires GatewayUserCenterFragment to its layout. bind looks up four required views by id from the
 * source, stores each in the matching fragment field, and routes every click to
 * onClick2GatewayUserCenter. unbind clears those fields. The fragment's refresh reads all four
 * fields, so it depends on bind having run first.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.ui.widgets.SelectGuideView2;

public class GatewayUserCenterFragment$$ViewBinder<T extends GatewayUserCenterFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field and method
    // in that error message. One handler receives all four clicks, so it has to tell them apart by
    // view id.
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_center_sgv_login, "field 'sgvLoginIn' and method 'onClick2GatewayUserCenter'");
    target.sgvLoginIn = finder.castView(view, R.id.fragment_gateway_user_center_sgv_login, "field 'sgvLoginIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick2GatewayUserCenter(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_center_sgv_register, "field 'sgvRegister' and method 'onClick2GatewayUserCenter'");
    target.sgvRegister = finder.castView(view, R.id.fragment_gateway_user_center_sgv_register, "field 'sgvRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick2GatewayUserCenter(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_center_sgv_login_out, "field 'sgvLoginOut' and method 'onClick2GatewayUserCenter'");
    target.sgvLoginOut = finder.castView(view, R.id.fragment_gateway_user_center_sgv_login_out, "field 'sgvLoginOut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick2GatewayUserCenter(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_center_sgv_modify_password, "field 'sgvModifyPassword' and method 'onClick2GatewayUserCenter'");
    target.sgvModifyPassword = finder.castView(view, R.id.fragment_gateway_user_center_sgv_modify_password, "field 'sgvModifyPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick2GatewayUserCenter(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the fragment's references to the views. Only the fields are
    // cleared; the click listeners stay on the views themselves.
    target.sgvLoginIn = null;
    target.sgvRegister = null;
    target.sgvLoginOut = null;
    target.sgvModifyPassword = null;
  }
}
