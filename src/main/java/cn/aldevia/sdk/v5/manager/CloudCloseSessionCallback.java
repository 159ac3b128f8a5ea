/*
 * Receives the result of closing a device's cloud session for the device named by devTag, which
 * setDevTag must fill before the core SDK calls back. On success the device is marked DISCONNECTED
 * with CLOUD as the source, and then cloud-state handling reruns. On failure only the handling
 * reruns, and the stored state is left as it was. Devices that the manager no longer holds are
 * skipped.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;

class CloudCloseSessionCallback implements XLinkCoreSDK.Callback<XLinkCoreDevice> {
    static final String TAG = "CloudCloseSessionCallback";
    String devTag;

    void setDevTag(@NotNull String devTag) {
        this.devTag = devTag;
    }

    @Override
    public void onSuccess(XLinkCoreDevice data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.CLOUD);
            XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(devTag);
        }
    }

    @Override
    public void onFail(XLinkCoreException error) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(devTag);
        }
    }
}
