/*
 * Shows one mesh gateway's detail screen: the user-center login state, the gateway's cloud
 * connection state, and entries for network settings and for binding sub-devices. initView
 * resolves the MeshDevice argument to a Gateway through meshBle and fills the labels. Clicks then
 * open other pages or start a device-list sync, and most of them require a login first. Results
 * come back later as events: login events go to Login, while gateway and state events go to
 * connectDevice and cloudConnect, and both paths end in stopDialog. The fields userGateway and
 * gateway are shared by all handlers, and the event handlers read gateway without a null check, so
 * they depend on initView having resolved it.
 */
package com.lannedex.mesh.ble.ui.fragment.device.gateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.listener.XLinkTaskListener;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.module.main.XLinkSDK;
import cn.aldevia.sdk.v5.module.subscription.XLinkGatewayAddSubDeviceTask;

import com.lannedex.mesh.ble.AppXLink;
import com.lannedex.mesh.ble.R;
import com.lannedex.mesh.ble.bean.MeshDevice;
import com.lannedex.mesh.ble.bean.event.EventAbs;
import com.lannedex.mesh.ble.bean.event.gateway.EventGateway;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayDataPoint;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayLogin;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayScanLocalDevice;
import com.lannedex.mesh.ble.bean.event.gateway.EventGatewayState;
import com.lannedex.mesh.ble.bean.gateway.Gateway;
import com.lannedex.mesh.ble.bean.gateway.UserGateway;
import com.lannedex.mesh.ble.ui.SingleBackActivity;
import com.lannedex.mesh.ble.ui.SingleBackFragment;
import com.lannedex.mesh.ble.ui.SingleBackPage;
import com.lannedex.mesh.ble.ui.widgets.SelectGuideView2;
import com.lidroid.xutils.util.LogUtils;

import java.util.Locale;

public class GatewayDetailFragment extends BaseGatewayFragment {

    /**
     * The device passed in the arguments under "MeshDevice". It is renamed in place and handed
     * back to the caller in onBackPressed.
     */
    private MeshDevice meshDevice;

    /**
     * Request codes passed to showSimpleBackForResult so that onActivityResult can tell which page
     * returned.
     */
    private static final int REQUEST_CODE_FOR_USER_CENTER = 43;
    private static final int REQUEST_CODE_FOR_NET_SETTING = 44;

    @Bind(R.id.fragment_gateway_detail_user_center)
    SelectGuideView2 userCenter;
    @Bind(R.id.fragment_gateway_detail_setting_network)
    SelectGuideView2 settingNetwork;
    @Bind(R.id.fragment_gateway_detail_gateway_server)
    SelectGuideView2 gatewayServer;
    @Bind(R.id.fragment_gateway_detail_bind_device)
    SelectGuideView2 gatewayBindDevice;

    /**
     * Login state as last read from meshBle. isLogin and Login read and write its flag, and a null
     * value counts as logged out.
     */
    private UserGateway userGateway = null;
    /**
     * When true, a failed login shows an error dialog in onEventLogin; stopDialog sets it back to
     * false.
     */
    private boolean progress = false;

    /**
     * The gateway that matches meshDevice's gateway mac. Event handlers compare incoming addresses
     * against its mac.
     */
    private Gateway gateway = null;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * When the user-center page returns RESULT_OK, the login may have changed there, so the state
     * is read again from meshBle instead of using the old field. After a successful login the
     * gateway's device list is synced. Any other result or request code leaves the screen
     * unchanged.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_FOR_USER_CENTER:
                if (resultCode == Activity.RESULT_OK) {
                    userGateway = meshBle.getUserGateway();
                    boolean isLogin = userGateway != null ? userGateway.isLogin() : false;
                    Login(isLogin);
                    if (isLogin) {
                        meshBle.syncDeviceList(gateway.getMac());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * If the device argument or its gateway cannot be resolved, the host activity is finished and
     * the method returns before any view is filled. The server label starts from gateway.connect()
     * only when a userGateway exists; after that, events keep it current.
     */
    @Override public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            meshDevice = (MeshDevice) bundle.getSerializable("MeshDevice");
            if (meshDevice == null) {
                getActivity().finish();
                return;
            } else {
                gateway = meshBle.getGateway(meshDevice.getGatewayMac());
                if (gateway == null) {
                    getActivity().finish();
                    return;
                }
            }
        }

        tagActivity.tvTitle.setText(meshDevice.getName());

        userGateway = meshBle.getUserGateway();
        if (userGateway != null) {
            Login(userGateway.isLogin());
            gatewayServer.setGuideTip(
                    getString(gateway.connect() ? R.string.connect : R.string.unconnect));
            gateway.isLoading();
        }

        // On the dialog's positive button, the new name goes first to the mesh by short address,
        // then to the in-memory device and then to the database. Any other button discards the
        // input.
        modifyTitle(meshDevice.getName(getActivity()), R.drawable.btn_edit_press, true,
                9, new SingleBackFragment.ModifyListener() {
                    @Override public void onModify(String string, int option) {
                        if (option == DialogInterface.BUTTON_POSITIVE) {
                            meshBle.updateName(meshDevice.getShortAddr(), string);
                            meshDevice.setName(string);
                            appDb.updateMeshDeviceName(meshDevice);
                        }
                    }
                }

        );

    }

    /**
     * The user-center row always opens its page. The network, server and bind-device rows show a
     * login-first toast when logged out, and the logout row has no such check.
     */
    @OnClick({
            R.id.fragment_gateway_detail_user_center,
            R.id.fragment_gateway_detail_setting_network,
            R.id.fragment_gateway_detail_gateway_server,
            R.id.fragment_gateway_detail_bind_device,

            R.id.fragment_gateway_detail_loginout,

    }) public void onClickGatewayDetail(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.fragment_gateway_detail_user_center: {
                bundle.putParcelable("UserGateway", userGateway);
                SingleBackActivity.showSimpleBackForResult(this, REQUEST_CODE_FOR_USER_CENTER,
                        SingleBackPage.GATEWAY_USER_CENTER, bundle);
            }
            break;
            case R.id.fragment_gateway_detail_setting_network: {
                if (!isLogin()) {
                    mBaseActivity.showShortToast(R.string.error_login_first);
                    return;
                }

                // The six gateway mac bytes become twelve uppercase hex digits with no separators.
                // Masking with 0xff makes a negative byte such as -85 print as AB instead of a
                // sign-extended value, so the bytes 01 23 45 67 89 AB give "0123456789AB". The
                // array must have at least six entries.
                byte[] bs = meshDevice.getGatewayMacAddress();
                bundle.putString("gateway_mac",
                        String.format(Locale.getDefault(), "%02X%02X%02X%02X%02X%02X",
                                bs[0] & 0xff,
                                bs[1] & 0xff,
                                bs[2] & 0xff,
                                bs[3] & 0xff,
                                bs[4] & 0xff,
                                bs[5] & 0xff));
                SingleBackActivity.showSimpleBackForResult(this, REQUEST_CODE_FOR_NET_SETTING,
                        SingleBackPage.GATEWAY_NET_SETTING, bundle);
            }
            break;
            case R.id.fragment_gateway_detail_gateway_server: {
                if (!isLogin()) {
                    mBaseActivity.showShortToast(R.string.error_login_first);
                    return;
                }

                // Tapping the server row while the gateway is connected does nothing. Otherwise it
                // asks meshBle to sync this gateway's device list, and the resulting START and
                // COMPLETE events drive the loading dialog and the label in onEventGateway.
                if (gateway.connect()) {
                    return;
                }

                meshBle.syncDeviceList(gateway.getMac());
            }
            break;
            case R.id.fragment_gateway_detail_bind_device: {
                if (!isLogin()) {
                    mBaseActivity.showShortToast(R.string.error_login_first);
                    return;
                }

                if (!gateway.connect()) {
                    mBaseActivity.showShortToast(R.string.error_device_unconnect);
                    return;
                }

                // The bind-device page gets the gateway mac under "x_device". It is opened without
                // a request code, so nothing comes back to onActivityResult.
                bundle.putString("x_device", gateway.getMac());
                SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.GATEWAY_BIND_DEVICE,
                        bundle);
            }
            break;
            case R.id.fragment_gateway_detail_loginout: {
                // Only the SDK call is made here. The login label changes when onEventLogin
                // receives GW_LOGIN_OUT with flag 1.
                XLinkSDK.logoutAndStop();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Calls gateway.clear(), skipping a null gateway; it runs whenever connectDevice shows the
     * gateway as disconnected.
     */
    private void stopAllTask() {
        if (gateway != null) {
            gateway.clear();
        }
    }

    /**
     * Starts the loading dialog only when the dialog exists and is not already showing, so
     * repeated START events do not restart it.
     */
    private void startDialog() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing() && gateway != null) {
            mLoadingDialog.start();
        }
    }

    /**
     * Hides the loading dialog on the main thread, posting to it when called from another thread;
     * if the fragment has no activity by then, nothing is posted. A nonzero title or message also
     * shows a confirm dialog, while (0, 0) only hides the loading dialog.
     */
    private void stopDialog(final int titleId, final int messageId) {
        progress = false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mLoadingDialog.stop();
            if (!(titleId == 0 && messageId == 0)) {
                showConfirmDialog(titleId, messageId, null);
            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        mLoadingDialog.stop();
                        if (!(titleId == 0 && messageId == 0)) {
                            showConfirmDialog(titleId, messageId, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the login state on userGateway when one exists, and shows either the account mail or
     * the not-logged-in text. On logout it also marks the gateway as disconnected through
     * connectDevice. With no userGateway, a successful login shows an empty string.
     */
    private void Login(boolean login) {
        if (userGateway != null) {
            userGateway.setLogin(login);
        }
        String string = userGateway != null ? userGateway.getMail() : "";
        userCenter.setGuideTip(!login ? getString(R.string.unlogin) : string);
        if (!login) {
            connectDevice(false);
        }
    }

    /**
     * connected says whether the operation has finished and the dialog should close; connect is
     * the state shown on the server label.
     */
    private void cloudConnect(boolean connected, boolean connect) {
        connectDevice(connect);
        if (connected) {
            stopDialog(0, 0);
        }
    }

    /**
     * Updates the server label. On disconnect it also ends the gateway's loading state and calls
     * stopAllTask, while a connect leaves both unchanged.
     */
    private void connectDevice(boolean connect) {
        gatewayServer.setGuideTip(getString(connect ? R.string.connect : R.string.unconnect));
        if (!connect) {
            gateway.setLoading(false);
            stopAllTask();
        }
    }

    private boolean isLogin() {
        return userGateway != null ? userGateway.isLogin() : false;
    }

    /**
     * On GW_LOGIN_IN, flag 1 means success and flag 2 means failure. On failure the tag is cast to
     * XLinkCoreException to build the message, which is shown only while progress is set. Any
     * other flag is ignored, and a logout takes effect only with flag 1.
     */
    @Override public void onEventLogin(EventGatewayLogin event) {
        super.onEventLogin(event);
        switch (event.event) {
            case GW_LOGIN_IN: {
                switch (event.flag) {
                    case 1:
                        Login(true);
                        break;
                    case 2:
                        Login(false);
                        if (progress) {
                            stopDialog(R.string.title_user_center,
                                    getErrorMessage((XLinkCoreException) event.tag));
                        }
                        break;
                }
            }
            break;
            case GW_LOGIN_OUT:
                if (event.flag == 1) {
                    Login(false);
                }
                break;
        }
    }

    /**
     * Subscribes child devices one at a time. Each completion removes the finished child from the
     * gateway's pending collection and starts the one now at index 0, so the chain ends when the
     * collection is empty or when a task fails, since onError only logs.
     */
    private void subscribeChildrenDevice(XDevice parent, XDevice child) {
//                    用户订阅子设备
        AppXLink.startTask(XLinkGatewayAddSubDeviceTask.newBuilder()
                .setXDevice(parent)
                .setTargetDevice(child)
                .setTimeout(40000)
                .setNeedSubscription(true)
                .setListener(new XLinkTaskListener<XDevice>() {
                    @Override public void onStart() {
                        LogUtils.i("subscribeChildrenDevice-onStart");
                    }

                    @Override public void onComplete(XDevice device) {
                        LogUtils.i("subscribeChildrenDevice-onComplete " + device.getMacAddress());
                        gateway.removeSubscribeChildDevice(device);

                        int size = gateway.getArraySubscribeChildDevice().size();

                        if (size > 0) {
                            XDevice device1 = gateway.getArraySubscribeChildDevice().valueAt(0);
                            subscribeChildrenDevice(gateway.getDevice(), device1);
                        }
                    }

                    @Override public void onError(XLinkCoreException e) {
                        LogUtils.i("subscribeChildrenDevice-onError");
                    }

                })
                .build());
    }

    /**
     * Closes any loading dialog, then returns the device to the caller with RESULT_OK before
     * finishing, including any name changed on this screen.
     */
    @Override public void onBackPressed() {
        stopDialog(0, 0);
        Intent intent = new Intent();
        intent.putExtra("MeshDevice", meshDevice);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    /**
     * START events show the loading dialog, and COMPLETE or ERROR events hide it.
     */
    @Override public void onEventGateway(EventGateway event) {
        super.onEventGateway(event);
        switch (event.event) {
            case GW_DATA_POINT: {
                // Events for other gateways are ignored. The same mac check guards each branch
                // below, except the local scan branch, which filters on the gateway product id.
                if (!gateway.getMac().equals(event.address)) {
                    return;
                }
                gateway.setLoading(false);
                switch (event.eventGateway) {
                    case COMPLETE:
                        stopDialog(0, 0);
                        break;
                }
            }
            break;
            case GW_SYNC_DEVICE_LIST:
            case GW_SUBSCRIBE_DEVICE: {
                if (!gateway.getMac().equals(event.address)) {
                    return;
                }
                switch (event.eventGateway) {
                    case START:
                        startDialog();
                        break;
                    case COMPLETE:
                        // A sync completion never changes the label; only a subscribe completion
                        // whose tag is this gateway sets it from the tag's cloud connection state.
                        if (event.event == EventAbs.EVENT.GW_SUBSCRIBE_DEVICE
                                && event.tag != null
                                && gateway.getMac().equals(event.tag.getMacAddress())) {
                            connectDevice(event.tag.getCloudConnectionState()
                                    .equals(XDevice.State.CONNECTED));
                        }
                        stopDialog(0, 0);
                        break;
                    case ERROR:
                        gateway.setLoading(false);
                        stopDialog(0, 0);
                        break;
                    default:
                        break;
                }
            }
            break;
            case GW_SCAN_LOCAL_DEVICE: {
                EventGatewayScanLocalDevice event1 = (EventGatewayScanLocalDevice) event;
                if (!event1.address.equals(AppXLink.GATEWAY_PRODUCT_ID)) {
                    return;
                }
                switch (event1.eventGateway) {
                    case START:
                        startDialog();
                        break;
                    case ERROR:
                        gateway.setLoading(false);
                        stopDialog(0, 0);
                        break;
                    // Unlike the other branches, a scan completion updates the label but leaves
                    // the loading dialog open.
                    case COMPLETE:
                        if (event1.tag != null && gateway.getMac().equals(event1.tag.getMacAddress())) {
                            connectDevice(event1.tag.getCloudConnectionState()
                                    .equals(XDevice.State.CONNECTED));
                        }
                        break;
                }
            }
            break;
        }
    }

    /**
     * Reads the gateway device's connection state and treats a missing gateway or device as
     * disconnected. It always closes the dialog through cloudConnect.
     */
    private void checkConnect() {
        boolean connect = false;

        if (gateway != null && gateway.getDevice() != null) {
            XDevice device = gateway.getDevice();
            connect = device.getConnectionState().equals(XDevice.State.CONNECTED);
        }
        cloudConnect(true, connect);
    }

    /**
     * Only a change to CONNECTED for this gateway is handled; other states leave the label
     * unchanged. The tag must be non-null, because its mac is read before any check.
     */
    @Override public void onEventGatewayState(EventGatewayState event) {
        super.onEventGatewayState(event);
        if (!event.tag.getMacAddress().equals(gateway.getMac())) {
            return;
        }
        if (XDevice.State.CONNECTED.equals(event.state)) {
            cloudConnect(true, true);
        }
    }
    @Override public int getLayoutId() {
        return R.layout.fragment_gateway_detail;
    }

    public void onEventDataPoint(EventGatewayDataPoint event) {
    }
}
