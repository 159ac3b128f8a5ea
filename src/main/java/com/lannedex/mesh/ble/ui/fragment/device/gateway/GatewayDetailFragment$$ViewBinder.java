/*
 * Connects GatewayDetailFragment to its layout: bind looks up five views in the given source,
 * stores four of them in the fragment's fields, and sends clicks on all five to
 * onClickGatewayDetail. Every lookup is required, so a layout that lacks any of these ids fails
 * during bind, and the quoted text in the error names the field or method that needed it. unbind
 * clears the four fields.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class GatewayDetailFragment$$ViewBinder<T extends GatewayDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view variable is reused for each id. Each DebouncingOnClickListener drops rapid
    // repeat clicks, then passes the clicked view to onClickGatewayDetail, which tells the rows
    // apart by their id.
    view = finder.findRequiredView(source, R.id.fragment_gateway_detail_user_center, "field 'userCenter' and method 'onClickGatewayDetail'");
    target.userCenter = finder.castView(view, R.id.fragment_gateway_detail_user_center, "field 'userCenter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGatewayDetail(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_detail_setting_network, "field 'settingNetwork' and method 'onClickGatewayDetail'");
    target.settingNetwork = finder.castView(view, R.id.fragment_gateway_detail_setting_network, "field 'settingNetwork'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGatewayDetail(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_detail_gateway_server, "field 'gatewayServer' and method 'onClickGatewayDetail'");
    target.gatewayServer = finder.castView(view, R.id.fragment_gateway_detail_gateway_server, "field 'gatewayServer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGatewayDetail(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_detail_bind_device, "field 'gatewayBindDevice' and method 'onClickGatewayDetail'");
    target.gatewayBindDevice = finder.castView(view, R.id.fragment_gateway_detail_bind_device, "field 'gatewayBindDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGatewayDetail(p0);
      }
    });
    // The logout row has no field, so only its listener is set here, and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.fragment_gateway_detail_loginout, "method 'onClickGatewayDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGatewayDetail(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are set to null here; the click listeners attached in bind are not removed.
    target.userCenter = null;
    target.settingNetwork = null;
    target.gatewayServer = null;
    target.gatewayBindDevice = null;
  }
}
