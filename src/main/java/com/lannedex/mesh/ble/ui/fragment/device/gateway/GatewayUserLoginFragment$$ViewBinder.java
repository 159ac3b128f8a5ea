/*
 * Binds the login screen's two input fields, the forgot-password text and the login button to
 * GatewayUserLoginFragment. Clicks on the last two go to onClickFragmentGatewayUserLogin, which
 * tells them apart by view id, and unbind clears all four fields.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class GatewayUserLoginFragment$$ViewBinder<T extends GatewayUserLoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup uses findRequiredView, which throws when the layout lacks the id and puts the
    // quoted field and method names in its message. castView then casts the view to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_login_account_mail, "field 'ettAccountMail'");
    target.ettAccountMail = finder.castView(view, R.id.fragment_gateway_user_login_account_mail, "field 'ettAccountMail'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_login_account_password, "field 'ettAccountPassword'");
    target.ettAccountPassword = finder.castView(view, R.id.fragment_gateway_user_login_account_password, "field 'ettAccountPassword'");
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_login_forgot_password, "field 'tvForgotPassword' and method 'onClickFragmentGatewayUserLogin'");
    target.tvForgotPassword = finder.castView(view, R.id.fragment_gateway_user_login_forgot_password, "field 'tvForgotPassword'");
    // Debouncing keeps a fast double tap on the login button from calling the handler twice for
    // one gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFragmentGatewayUserLogin(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_gateway_user_login_login, "field 'btnLogin' and method 'onClickFragmentGatewayUserLogin'");
    target.btnLogin = finder.castView(view, R.id.fragment_gateway_user_login_login, "field 'btnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFragmentGatewayUserLogin(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.ettAccountMail = null;
    target.ettAccountPassword = null;
    target.tvForgotPassword = null;
    target.btnLogin = null;
  }
}
