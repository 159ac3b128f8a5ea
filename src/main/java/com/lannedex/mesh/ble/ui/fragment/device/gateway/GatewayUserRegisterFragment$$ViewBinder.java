/*
 * Binds the registration form's three text fields and its register button from the inflated layout
 * onto the fragment, and routes button clicks to the fragment's register handler. bind must run
 * before the fragment touches these fields, and unbind clears them again.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannedex.mesh.ble.R;

public class GatewayUserRegisterFragment$$ViewBinder<T extends GatewayUserRegisterFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.ettAccountMail = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.fragment_gateway_user_register_account_mail, "field 'ettAccountMail'"), R.id.fragment_gateway_user_register_account_mail, "field 'ettAccountMail'");
        target.ettAccountPassword = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.fragment_gateway_user_register_account_password, "field 'ettAccountPassword'"), R.id.fragment_gateway_user_register_account_password, "field 'ettAccountPassword'");
        target.ettAccountPasswordAgain = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.fragment_gateway_user_register_account_password_again, "field 'ettAccountPasswordAgain'"), R.id.fragment_gateway_user_register_account_password_again, "field 'ettAccountPasswordAgain'");
        // One required-view lookup serves both the button field and its click listener, so a
        // missing view fails once with a message naming both.
        View view = (View) finder.findRequiredView(source, R.id.fragment_gateway_user_register, "field 'btnRegister' and method 'onClickGatewayUserRegister'");
        target.btnRegister = (Button) finder.castView(view, R.id.fragment_gateway_user_register, "field 'btnRegister'");
        // DebouncingOnClickListener drops rapid repeat taps before they reach the fragment, which
        // limits double submissions of the registration request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClickGatewayUserRegister(v);
            }
        });
    }

    /**
     * Nulling every bound field means the fragment holds no view references once its view is gone;
     * using a field after this call throws NullPointerException.
     */
    public void unbind(T target) {
        target.ettAccountMail = null;
        target.ettAccountPassword = null;
        target.ettAccountPasswordAgain = null;
        target.btnRegister = null;
    }
}
