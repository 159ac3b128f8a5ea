/*
 * Provides an email registration screen: the user enters an email and a password twice, and
 * tapping register checks the inputs before sending one registration request. The view fields are
 * filled by the generated binder, and the click handler runs the checks in order, stopping at the
 * first failure with a toast. The request's success, HTTP error and transport failure each end in
 * a confirm dialog. Only the success dialog closes the hosting activity when confirmed.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import cn.aldevia.restful.api.app.UserAuthApi;

import com.lannedex.mesh.ble.AppXLink;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.gateway.GatewayErrorResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GatewayUserRegisterFragment extends BaseGatewayFragment {

    @Bind(R.id.fragment_gateway_user_register_account_mail)
    EditText ettAccountMail;
    @Bind(R.id.fragment_gateway_user_register_account_password)
    EditText ettAccountPassword;
    @Bind(R.id.fragment_gateway_user_register_account_password_again)
    EditText ettAccountPasswordAgain;
    @Bind(R.id.fragment_gateway_user_register)
    Button btnRegister;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    private void enableLogin() {
        String account = ettAccountMail.getText().toString().trim();
        String password = ettAccountPassword.getText().toString().trim();
        String passwordAgain = ettAccountPasswordAgain.getText().toString().trim();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gateway_user_register;
    }

    @OnClick(R.id.fragment_gateway_user_register)
    public void onClickGatewayUserRegister(View v) {
        // The switch only acts on the register button id; any other view id is ignored.
        switch (v.getId()) {
            case R.id.fragment_gateway_user_register:
                // All three inputs are trimmed before checking and sending, so leading or trailing
                // spaces never become part of the account or password.
                String account = ettAccountMail.getText().toString().trim();
                if (!checkEmail(account)) {
                    mBaseActivity.showShortToast(R.string.account_mail_format_error);
                    return;
                }
                String password = ettAccountPassword.getText().toString().trim();
                if (!checkPassword(password)) {
                    mBaseActivity.showShortToast(R.string.account_password_format_error);
                    return;
                }
                // The second password goes through the same format check but with its own message,
                // so the user learns which field is wrong.
                String passwordAgain = ettAccountPasswordAgain.getText().toString().trim();
                if (!checkPassword(passwordAgain)) {
                    mBaseActivity.showShortToast(R.string.account_password_again_format_error);
                    return;
                }
                // Equality is checked after trimming: " abc " and "abc" both become "abc" and
                // pass.
                if (!passwordAgain.equals(password)) {
                    mBaseActivity.showShortToast(R.string.account_password_again_differ_from_password);
                    return;
                }

                // No request is sent unless every check above passed, since each failure returns
                // early.
                AppXLink.register(account, password, new Callback<UserAuthApi.EmailRegisterResponse>() {
                    @Override
                    public void onResponse(Call<UserAuthApi.EmailRegisterResponse> call, Response<UserAuthApi.EmailRegisterResponse> response) {
                        // isSuccessful is true for HTTP 2xx; only then is the success dialog
                        // shown, and confirming it finishes the activity.
                        if (response.isSuccessful()) {
                            showConfirmDialog(R.string.register_success, R.string.register_success_tip, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mBaseActivity.finish();
                                }
                            });
                        } else {
                            // For non-2xx responses the error body is read as JSON into
                            // GatewayErrorResponse.
                            Gson gson = new Gson();
                            GatewayErrorResponse errorResponse = null;
                            try {
                                // A body that is not valid JSON throws JsonParseException, which
                                // is caught so that errorResponse stays null rather than crashing
                                // the callback.
                                errorResponse = gson.fromJson(response.errorBody().charStream(), GatewayErrorResponse.class);
                            } catch (JsonParseException e) {
                                errorResponse = null;
                            }
                            // getErrorMessage is passed the parsed error, or null when parsing
                            // failed; the dialog has no click action, so the user stays on the
                            // form.
                            showConfirmDialog(R.string.register_fail, getErrorMessage(errorResponse), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserAuthApi.EmailRegisterResponse> call, Throwable t) {
                        // Network or other transport failures have no server message and fall back
                        // to the generic unknown-error text.
                        showConfirmDialog(R.string.register_fail, R.string.error_unknown, null);
                    }
                });

                break;
            default:
                break;
        }
    }

}
