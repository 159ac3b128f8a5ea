/*
 * Finds the name text view inside one Wi-Fi list row and stores it in the row holder, and unbind
 * drops it again. findRequiredView fails if the row layout lacks that id.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannedex.mesh.ble.R;

public class GatewayNetSettingFragment$AdapterWifi$ViewHolder$$ViewBinder<T extends GatewayNetSettingFragment.AdapterWifi.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adapter_wifi_name, "field 'wifiName'");
    target.wifiName = finder.castView(view, R.id.adapter_wifi_name, "field 'wifiName'");
  }

  @Override
  public void unbind(T target) {
    target.wifiName = null;
  }
}
