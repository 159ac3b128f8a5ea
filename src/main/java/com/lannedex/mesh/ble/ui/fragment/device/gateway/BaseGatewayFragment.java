/*
 * Holds what the gateway and cloud account pages share: a loading dialog for each view, a confirm
 * dialog run on the main thread, input checks for email and password, and a mapping from SDK codes
 * and cloud error bodies to string resources. The fragment is an EventBus subscriber from onCreate
 * to onDestroy. The three handlers do nothing here, and subclasses override them to react to
 * login, gateway task and gateway connection events.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodes;

import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.event.gateway.EventGateway;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayLogin;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayState;
import com.lannedex.mesh.ble.bean.gateway.GatewayErrorResponse;
import com.lannedex.mesh.ble.ui.SingleBackFragmentEx;
import com.lannedex.mesh.ble.ui.widgets.LoadingDialog;
import com.lannedex.mesh.ble.utils.DialogHelp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the gateway and cloud account pages: a loading dialog, a confirm dialog that may be
 * asked for from any thread, the account input rules, error messages for cloud failures, and the
 * gateway events (login, gateway tasks, gateway connection) on the main thread while the page
 * lives.
 */
public abstract class BaseGatewayFragment extends SingleBackFragmentEx {

    /**
     * Shortest password the cloud takes.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    /**
     * Longest password accepted. Together with the minimum, lengths 6 to 16 inclusive pass.
     */
    private static final int PASSWORD_MAX_LENGTH = 16;

    /**
     * Made in initView, so it is null before then. onDestroy dismisses it if it is still showing.
     */
    protected LoadingDialog mLoadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so events can arrive before initView has
        // run and after the view is gone. Handlers must allow for fields that are not yet set.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mLoadingDialog = new LoadingDialog(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing here keeps a dialog that is still showing from outliving the page.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Shows a dialog with one confirm button; listener (may be null) hears the click. Safe to call
     * from a network thread: the dialog is shown on the main thread, and not at all once the page
     * has gone.
     */
    public void showConfirmDialog(final int titleRes, final int messageRes, final DialogInterface.OnClickListener listener) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) return;
                DialogHelp.getDialog(getActivity(), titleRes, messageRes, R.string.confirm, 0, 0, listener).show();
            }
        });
    }

    public boolean checkEmail(String mail) {
        // Null gives false. Otherwise the whole string must match Android's email pattern, not
        // just a part of it.
        return mail != null && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    public boolean checkPassword(String password) {
        // Counts chars: "abcde" (5) fails, any string of 6 to 16 chars passes, and one of 17
        // fails. Null fails.
        return password != null && password.length() >= PASSWORD_MIN_LENGTH && password.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * Maps an SDK failure to a string resource. The three timeout codes give the timeout text and
     * the two not-connected codes give the device-unconnected text. Any other code goes on to the
     * account error table, and a null exception gives the unknown text.
     */
    public int getErrorMessage(XLinkCoreException e) {
        if (e == null) return R.string.error_unknown;
        switch (e.getErrorCode()) {
            case XLinkErrorCodes.TASK_TIMEOUT:
            case XLinkErrorCodes.TASK_DEPENDENCE_TIMEOUT:
            case XLinkErrorCodes.ERROR_SOCKET_TIMEOUT:
                return R.string.error_timeout;
            case XLinkErrorCodes.DEVICE_FAIL_LOCAL_NOT_CONNECTED:
            case XLinkErrorCodes.DEVICE_FAIL_CLOUD_NOT_CONNECTED:
                return R.string.error_device_unconnect;
            default:
                return getErrorMessage(e.getErrorCode());
        }
    }

    public int getErrorMessage(GatewayErrorResponse response) {
        // A missing response or error body gives the unknown text. Otherwise its code uses the
        // same account table as the SDK failures.
        return response == null || response.error == null ? R.string.error_unknown : getErrorMessage(response.error.code);
    }

    /**
     * The cloud's account errors (as in its error bodies) the pages tell apart.
     */
    private int getErrorMessage(int code) {
        // Any code not listed here, including the timeout codes, gives the unknown text.
        switch (code) {
            case XLinkErrorCodes.ERROR_API_ACCOUNT_PASSWORD_ERROR:
                return R.string.error_account_password;
            case XLinkErrorCodes.ERROR_API_USER_NOT_EXISTS:
                return R.string.error_account_not_exists;
            case XLinkErrorCodes.ERROR_API_REGISTER_EMAIL_EXISTS:
                return R.string.error_account_mail_registered;
            default:
                return R.string.error_unknown;
        }
    }

    /**
     * EventBus's register needs at least one subscriber method, and these provide it. The
     * reflective call reaches a subclass override, which keeps the main-thread delivery declared
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(EventGatewayLogin event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGateway(EventGateway event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGatewayState(EventGatewayState event) {
    }
}
