/*
 * Finds the network field and the password field by id and stores them in the fragment. Clicks on
 * the network field and on the confirm button both go to one handler, which tells them apart by
 * view id. unbind clears both field references so the fragment stops holding those views.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class GatewayNetSettingFragment$$ViewBinder<T extends GatewayNetSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_gateway_net_setting_net, "field 'ettNetwork' and method 'onClickFragmentGatewayNetworkSetting'");
    target.ettNetwork = finder.castView(view, R.id.fragment_gateway_net_setting_net, "field 'ettNetwork'");
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start two scans
    // or two link attempts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFragmentGatewayNetworkSetting(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_net_setting_net_password, "field 'ettNetworkPassword'");
    target.ettNetworkPassword = finder.castView(view, R.id.fragment_gateway_net_setting_net_password, "field 'ettNetworkPassword'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_net_setting_confirm, "method 'onClickFragmentGatewayNetworkSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFragmentGatewayNetworkSetting(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.ettNetwork = null;
    target.ettNetworkPassword = null;
  }
}
