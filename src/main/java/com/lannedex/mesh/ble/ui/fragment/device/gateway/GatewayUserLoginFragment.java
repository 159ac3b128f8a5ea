/*
 * Logs a user into a gateway account. The login click checks the mail and password formats, then
 * calls AppXLink.login, whose listener starts the loading dialog. On completion the listener
 * stores the account, marks it logged in and hands it to meshBle. The screen closes with RESULT_OK
 * only once the loading dialog is dismissed, and the user center reads that through
 * onActivityResult. GW_LOGIN_IN events drive the same dialog and result path: flag 0 starts
 * loading, 1 succeeds, and 2 shows the error carried in the event's tag.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.aldevia.restful.api.app.UserAuthApi;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;

import com.lannedex.mesh.ble.AppXLink;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayLogin;
import com.lannedex.mesh.ble.bean.gateway.UserGateway;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackPage;

/**
 * 用户登陆
 */
public class GatewayUserLoginFragment extends BaseGatewayFragment {

    @Bind(R.id.fragment_gateway_user_login_account_mail)
    EditText ettAccountMail;
    @Bind(R.id.fragment_gateway_user_login_account_password)
    EditText ettAccountPassword;
    @Bind(R.id.fragment_gateway_user_login_forgot_password)
    TextView tvForgotPassword;
    @Bind(R.id.fragment_gateway_user_login_login)
    Button btnLogin;

    /**
     * Null until an argument supplies an account. Whether it is null decides between an insert and
     * an update when login succeeds.
     */
    private UserGateway userGateway = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_user_login;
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
        // 如果传递的用户不为空，填入邮箱
        if (userGateway != null) {
            ettAccountMail.setText(userGateway.getMail());
        }
    }

    @OnClick({R.id.fragment_gateway_user_login_login,
            R.id.fragment_gateway_user_login_forgot_password})
    public void onClickFragmentGatewayUserLogin(View view) {
        switch (view.getId()) {
            case R.id.fragment_gateway_user_login_login:
                progressLogin();
                break;
            case R.id.fragment_gateway_user_login_forgot_password:
                // Opens the forgot-password page without waiting for a result, so returning from
                // it leaves this screen unchanged.
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.GATEWAY_USER_FORGOT_PASSWORD);
                break;
        }
    }

    private void progressLogin() {
        // Both inputs are trimmed, so a password typed with a trailing space is checked and sent
        // without it. The mail check runs first, so a bad mail hides any password error.
        final String accountEmail = ettAccountMail.getText().toString().trim();
        if (!checkEmail(accountEmail)) {
            mBaseActivity.showShortToast(R.string.account_mail_format_error);
            return;
        }
        final String accountPassword = ettAccountPassword.getText().toString().trim();
        if (!checkPassword(accountPassword)) {
            mBaseActivity.showShortToast(R.string.account_password_format_error);
            return;
        }
        AppXLink.login(accountEmail, accountPassword, new XLinkTaskListener<UserAuthApi.UserAuthResponse>() {
            @Override
            public void onError(XLinkCoreException e) {
                mLoadingDialog.stop();
                showConfirmDialog(R.string.title_user_center,getErrorMessage(e),null);
            }

            @Override
            public void onStart() {
                mLoadingDialog.start();
            }

            @Override
            public void onComplete(UserAuthApi.UserAuthResponse userAuthResponse) {
                // A new account is inserted with the typed mail and password. An existing account
                // keeps its mail, and only its password and timestamp columns are written, so a
                // mail typed differently from the stored one is not saved.
                if (userGateway == null) {
                    userGateway = new UserGateway(accountEmail, accountPassword);
                    appDb.saveUserGateway(userGateway);
                } else {
                    userGateway.setPwd(accountPassword);
                    appDb.update(userGateway, "password", "timestamp");
                }
                // The login flag is set after the insert or update above, and meshBle then
                // receives the same object with the flag set.
                userGateway.setLogin(true);
                meshBle.setUserGateway(userGateway, false);
                mBaseActivity.showShortToast(R.string.login_success);
                // The result and finish are tied to the loading dialog's dismissal, and that
                // listener is registered before stop is called.
                mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Intent intent = new Intent();
                        mBaseActivity.setResult(Activity.RESULT_OK, intent);
                        mBaseActivity.finish();
                    }
                });
                mLoadingDialog.stop();

            }
        });
    }

    @Override
    public void onEventLogin(EventGatewayLogin event) {
        super.onEventLogin(event);
        switch (event.event) {
            case GW_LOGIN_IN:
                switch (event.flag) {
                    case 0:
                        mLoadingDialog.start();
                        break;
                    case 1:
                        mLoadingDialog.stop();
                        // Here the account is saved after the login flag is set, unlike the
                        // listener path, which writes first and sets the flag afterwards.
                        userGateway.setLogin(true);
                        appDb.saveUserGateway(userGateway);
                        mBaseActivity.showShortToast(R.string.login_success);
                        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                Intent intent = new Intent();
                                mBaseActivity.setResult(Activity.RESULT_OK, intent);
                                mBaseActivity.finish();
                            }
                        });
                        break;
                    case 2:
                        mLoadingDialog.stop();

                        // For flag 2 the event's tag is cast to XLinkCoreException so that
                        // getErrorMessage can turn it into the dialog text.
                        showConfirmDialog(R.string.title_user_center,getErrorMessage((XLinkCoreException) event.tag),null);

                        break;
                }

                break;
        }
    }
}
