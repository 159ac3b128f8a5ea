/*
 * Receives the result of opening a device's local session for the device named by devTag. Success
 * clears mOpenCallback, marks the device CONNECTED with LOCAL as the source and reruns local-state
 * handling. Failure marks the device DISCONNECTED and, instead of handling it at once, passes 5000
 * to retryHandleLocalStateChangedLater. For six listed error codes, the device's pairing session
 * and session are deleted first, so they are gone before that retry. Tags the manager no longer
 * holds are skipped.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;

class LocalOpenSessionCallback implements XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult> {
    static final String TAG = "LocalOpenSessionCallback";
    String devTag;

    protected void setDevTag(@NotNull String tag) {
        this.devTag = tag;
    }

    @Override
    public void onSuccess(XLinkCoreOpenLocalSessionResult data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "open local session success and changed to CONNECTED:" + innerDevice.getDeviceTag());
            innerDevice.mOpenCallback = null;
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.CONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
        }
    }

    @Override
    public void onFail(XLinkCoreException error) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            // Codes outside the list keep the stored sessions and go straight to the common
            // failure steps below.
            switch (error.getErrorCode()) {
                case 400304:
                case 400305:
                case 100901:
                case 100902:
                case 100903:
                case 100904:
                    //当打开sessionLocal端失败 更换密钥 认证重新走一次
                    int errorCode = error.getErrorCode();
                    XLog.d(TAG, "try repair with errorCode=" + errorCode + ",srcException=" + error.toString());


                    // The pairing session is keyed by MAC address and the session by device tag,
                    // so both keys are used to clear the device.
                    XLinkCoreDeviceManager.getInstance().deletePairingSession(innerDevice.getMacAddress());
                    XLinkCoreDeviceManager.getInstance().deleteSession(innerDevice.getDeviceTag());


                    break;
            }
            XLog.d(TAG, "device " + devTag + " open session for connection fail,changed to DISCONNECTED");
            // These steps run for every failure code, including the listed ones after their break.
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().retryHandleLocalStateChangedLater(devTag, 5000);

        }
    }
}
