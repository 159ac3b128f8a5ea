/*
 * Binds the mail EditText and routes clicks on the confirm view to
 * onClickFragmentGatewayForgotPasswordConfirm. The confirm view is not stored in a field, so
 * unbind only clears ettMail.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class GatewayUserForgotPasswordFragment$$ViewBinder<T extends GatewayUserForgotPasswordFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_gateway_forgot_password_mail, "field 'ettMail'");
    target.ettMail = finder.castView(view, R.id.fragment_gateway_forgot_password_mail, "field 'ettMail'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_forgot_password_confirm, "method 'onClickFragmentGatewayForgotPasswordConfirm'");
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // released, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFragmentGatewayForgotPasswordConfirm(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.ettMail = null;
  }
}
