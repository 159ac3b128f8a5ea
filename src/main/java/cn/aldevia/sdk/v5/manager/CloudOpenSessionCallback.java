/*
 * Receives the result of opening a device's cloud session for the device named by devTag, set
 * beforehand through setDevTag. On success it clears the device's mCloudOpenCallback, schedules
 * the cloud online ping and reruns cloud-state handling. On failure it unschedules that ping and
 * reruns the handling. Neither branch sets the device state itself, and tags the manager no longer
 * holds are skipped.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;

import org.jetbrains.annotations.NotNull;

class CloudOpenSessionCallback implements XLinkCoreSDK.Callback<XLinkCoreDevice> {
    static final String TAG = "CloudOpenSessionCallback";
    String devTag;

    protected void setDevTag(@NotNull String tag) {
        this.devTag = tag;
    }

    @Override
    public void onSuccess(XLinkCoreDevice data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "open cloud session success and changed to CONNECTED:" + devTag);
            // The device drops its reference to this callback once the open has succeeded.
            innerDevice.mCloudOpenCallback = null;
            XLinkDeviceManager.getInstance().scheduleDeviceCloudOnlinePing(innerDevice);
            XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(devTag);
        }
    }

    @Override
    public void onFail(XLinkCoreException error) {
        XLog.d(TAG, "device " + devTag + " open cloud session for connection fail:" + error.getMessage());
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLinkDeviceManager.getInstance().unscheduleDeviceCloudOnlinePing(innerDevice);
            XLinkDeviceManager.getInstance().handleDeviceCloudStateChanged(devTag);
        }
    }
}
