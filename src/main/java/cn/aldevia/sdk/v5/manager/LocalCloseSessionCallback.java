/*
 * Receives the result of closing a device's local session for the device named by devTag. Both
 * outcomes mark the device DISCONNECTED with LOCAL as the source and then rerun local-state
 * handling, so a failed close still leaves the device recorded as disconnected. Only success also
 * clears the device's mCloseCallback. The result data, typed as the core SDK's open-session
 * result, is not read. Devices that the manager no longer holds are skipped.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCoreOpenLocalSessionResult;
import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;

class LocalCloseSessionCallback implements XLinkCoreSDK.Callback<XLinkCoreOpenLocalSessionResult> {
    static final String TAG = "LocalCloseSessionCallback";
    String devTag;

    void setDevTag(@NotNull String devTag) {
        this.devTag = devTag;
    }

    @Override
    public void onSuccess(XLinkCoreOpenLocalSessionResult data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "close local session success and changed to DISCONNECTED:" + innerDevice.getDeviceTag());
            innerDevice.mCloseCallback = null;
            // The state is changed before handleDeviceLocalStateChanged runs, so the handler sees
            // DISCONNECTED.
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
        }
    }

    @Override
    public void onFail(XLinkCoreException error) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "device " + devTag + " close session for connection fail");
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
        }
    }
}
