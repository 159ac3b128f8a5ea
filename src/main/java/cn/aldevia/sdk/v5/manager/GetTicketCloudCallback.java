/*
 * Receives the cloud ticket requested for pairing the device named by devTag. On success the
 * ticket bytes are stored on the inner device as mTicketForPairing and the pending mTicketCallback
 * is cleared, both before the interceptor's localPairing is called, so the ticket is in place when
 * pairing starts. On failure the device is marked DISCONNECTED with LOCAL as the source, and
 * local-state handling reruns. Tags the manager no longer holds are skipped.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;

class GetTicketCloudCallback implements XLinkCoreSDK.Callback<byte[]> {
    static final String TAG = "GetTicketCloudCallback";
    String devTag;

    protected void setDevTag(@NotNull String tag) {
        this.devTag = tag;
    }

    @Override
    public void onSuccess(byte[] data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "get ticket cloud success try pairing:" + innerDevice.getDeviceTag());
            innerDevice.mTicketForPairing = data;
            innerDevice.mTicketCallback = null;
            XLinkDeviceManager.getInstance().interceptor.localPairing(innerDevice);
        }
    }

    @Override
    public void onFail(XLinkCoreException error) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "device " + devTag + " get cloud ticket for connection fail");
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
        }
    }

}
