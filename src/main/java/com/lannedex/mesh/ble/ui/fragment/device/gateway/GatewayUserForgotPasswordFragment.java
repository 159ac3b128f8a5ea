/*
 * Lets the user request a password reset mail for a gateway account. The confirm click trims the
 * typed mail, shows a toast if checkEmail rejects it, and otherwise sends the forgot-password
 * request. A loading dialog runs while the request is pending. The reply is shown in a confirm
 * dialog on the UI thread, and on success pressing its button closes the hosting activity.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannedex.mesh.ble.AppXLink;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.gateway.GatewayApi;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网关 忘记用户密码
 */
public class GatewayUserForgotPasswordFragment extends BaseGatewayFragment {

    @Bind(R.id.fragment_gateway_forgot_password_mail)
    EditText ettMail;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_user_forgot_password;
    }

    @OnClick({R.id.fragment_gateway_forgot_password_confirm})
    public void onClickFragmentGatewayForgotPasswordConfirm(View view) {
        switch (view.getId()) {
            case R.id.fragment_gateway_forgot_password_confirm:
                String mail = ettMail.getText().toString().trim();
                if (!checkEmail(mail)) {
                    mBaseActivity.showShortToast(R.string.account_mail_format_error);
                    return;
                }
                forget(mail);
                break;
        }
    }

    private void reset(String mail) {
        AppXLink.resetPassword(mail, new Callback<GatewayApi.EmailResetPasswordResponse>() {
            @Override
            public void onResponse(Call<GatewayApi.EmailResetPasswordResponse> call, Response<GatewayApi.EmailResetPasswordResponse> response) {
                LogUtils.i("1111111111111");
            }

            @Override
            public void onFailure(Call<GatewayApi.EmailResetPasswordResponse> call, Throwable t) {
                LogUtils.i("222222222222222");
            }
        });
    }

    private void forget(String userEmail) {
        mLoadingDialog.start();
        // OkHttp delivers this callback on a worker thread, which is why the dialogs go through
        // runOnUiThread. isSuccessful covers codes 200 to 299, so a 404, for example, shows the
        // unknown-error message.
        AppXLink.forgotPassword(userEmail, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                hideDiglog();
                showConfirmDialog(R.string.title_user_forgot_password,R.string.error_unknown,null);
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                hideDiglog();
                // If the fragment is detached by the time the reply comes, getActivity() is null
                // and nothing is shown.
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
     * Posts the loading dialog's stop to the UI thread, and is skipped when no activity is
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
}
