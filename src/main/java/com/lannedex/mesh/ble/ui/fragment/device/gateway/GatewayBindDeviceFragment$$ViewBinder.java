/*
 * Sets GatewayBindDeviceFragment's recyclerView from the view fragment_gateway_bind_device_list,
 * failing if that view is missing, and clears the field again in unbind.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.view.View;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class GatewayBindDeviceFragment$$ViewBinder<T extends GatewayBindDeviceFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_gateway_bind_device_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.fragment_gateway_bind_device_list, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
