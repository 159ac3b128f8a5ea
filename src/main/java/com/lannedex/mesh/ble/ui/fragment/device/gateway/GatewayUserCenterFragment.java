/*
 * Shows a gateway user center whose entries depend on login state. A UserGateway passed in the
 * arguments decides whether login and register are shown, or change-password and logout. Login
 * opens a login page for a result and closes this screen when that page returns RESULT_OK, while
 * register opens a page without a result. Change password sends a forgot-password request for the
 * stored mail, with a loading dialog up until the network callback returns. Logout asks for
 * confirmation first, and a GW_LOGIN_OUT event with flag 1 finishes the hosting activity.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import cn.aldevia.sdk.v5.module.main.XLinkSDK;

import com.lannedex.mesh.ble.AppXLink;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayLogin;
import com.lannedex.mesh.ble.bean.gateway.UserGateway;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.SelectGuideView2;
import com.lannedex.mesh.ble.utils.DialogHelp;

import java.io.IOException;

/**
 * 网关 用户中心
 */
public class GatewayUserCenterFragment extends BaseGatewayFragment {
    /**
     * onActivityResult matches this request code to recognise the login page's reply.
     */
    private static final int REQUEST_CODE1 = 21;
    @Bind(R.id.fragment_gateway_user_center_sgv_login)
    SelectGuideView2 sgvLoginIn;
    @Bind(R.id.fragment_gateway_user_center_sgv_register)
    SelectGuideView2 sgvRegister;
    @Bind(R.id.fragment_gateway_user_center_sgv_login_out)
    SelectGuideView2 sgvLoginOut;
    @Bind(R.id.fragment_gateway_user_center_sgv_modify_password)
    SelectGuideView2 sgvModifyPassword;

    /**
     * Read from the "UserGateway" argument. It stays null when no arguments are given, and refresh
     * treats that as logged out.
     */
    private UserGateway userGateway;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_user_center;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userGateway = getArguments().getParcelable("UserGateway");
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login result is passed on to this screen's caller as RESULT_OK with an
        // empty intent, and then this screen closes. Any other request code, or a cancelled login,
        // leaves this screen open.
        if (requestCode == REQUEST_CODE1 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            mBaseActivity.setResult(Activity.RESULT_OK, intent);
            mBaseActivity.finish();
        }
    }

    private void refresh() {
        // A null userGateway counts as logged out, so opening without arguments shows login and
        // register and hides change-password and logout. The two pairs are always shown opposite
        // to each other.
        boolean isLogin = userGateway != null && userGateway.isLogin();
        sgvLoginIn.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        sgvRegister.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        sgvModifyPassword.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        sgvLoginOut.setVisibility(isLogin ? View.VISIBLE : View.GONE);

    }

    @OnClick({R.id.fragment_gateway_user_center_sgv_login,
            R.id.fragment_gateway_user_center_sgv_register,
            R.id.fragment_gateway_user_center_sgv_login_out,
            R.id.fragment_gateway_user_center_sgv_modify_password})
    public void onClick2GatewayUserCenter(View view) {
        switch (view.getId()) {
            case R.id.fragment_gateway_user_center_sgv_login:
                Bundle bundle = new Bundle();
                // The same account object is handed to the login page, which prefills its mail
                // field from it.
                bundle.putParcelable("UserGateway", userGateway);
                SingleBackActivity.showSimpleBackForResult(this,REQUEST_CODE1, SingleBackPage.GATEWAY_USER_LOGIN, bundle);
                break;
            case R.id.fragment_gateway_user_center_sgv_register:
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.GATEWAY_USER_REGISTER);
                break;
            case R.id.fragment_gateway_user_center_sgv_modify_password:
                // Change password reuses the forgot-password request with the account's stored
                // mail.
                forget(userGateway.getMail());
                break;
            case R.id.fragment_gateway_user_center_sgv_login_out:
                DialogHelp.getMessageDialog(getActivity(),getResources().getString(R.string.account_login_out) + "?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button calls XLinkSDK.logoutAndStop(); any other
                        // button does nothing here.
                        if (which == Dialog.BUTTON_POSITIVE) {
                            XLinkSDK.logoutAndStop();
                        }
                    }
                }).show();
                break;
        }
    }
    private void forget(String userEmail) {
        mLoadingDialog.start();
        // OkHttp runs this callback on a worker thread, so dialog work is posted to the UI thread
        // through the activity. A successful response shows the tip and finishes the activity when
        // its button is pressed. Any code outside 200 to 299 shows the unknown-error message
        // instead.
        AppXLink.forgotPassword(userEmail, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                hideDiglog();
                showConfirmDialog(R.string.title_user_forgot_password,R.string.error_unknown,null);
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                hideDiglog();
                // The fragment may be detached by the time the reply arrives. In that case
                // getActivity() is null and no dialog is shown.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccessful()) {
                                showConfirmDialog(R.string.title_user_forgot_password,R.string.forgot_password_tip,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mBaseActivity.finish();
                                    }
                                });
                            }else {
                                showConfirmDialog(R.string.title_user_forgot_password,R.string.error_unknown,null);
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Stops the loading dialog on the UI thread, and does nothing when the fragment is no longer
     * attached.
     */
    private void hideDiglog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.stop();
                }
            });
        }
    }
    @Override
    public void onEventLogin(EventGatewayLogin event) {
        super.onEventLogin(event);
        switch (event.event) {
            case GW_LOGIN_OUT:
                // Flag 1 closes the screen; any other flag only gets the base class handling.
                if (event.flag == 1) mBaseActivity.finish();

                break;
        }
    }
}
