/*
 * Listens for local connection state changes reported by the core SDK and passes them to the
 * device manager for devices it already holds. Each report first merges the core device data into
 * the inner device's holder. CONNECTED then reruns local-state handling, DISCONNECTED hands the
 * device to disconnectDeviceLocalAndWaitingReconnect, and any other state only updates the data.
 * Null arguments and unknown tags are ignored.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkCoreLocalConnectionState;

class LocalConnectStateImp extends XLinkCoreSDK.SimpleListener {
    static final String TAG = "LocalConnectStateImp";

    @Override
    public void onDeviceConnectionStateChanged(XLinkCoreLocalConnectionState state, XLinkCoreDevice device) {
        if (device == null || state == null) return;

        String deviceTag = device.getDeviceTag();
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(deviceTag);
        if (innerDevice != null) {
            XLog.d(TAG, "device info obtained:" + deviceTag + ",state=" + state);
            // Merging comes first so that both handlers below work with the data just reported.
            innerDevice.getDeviceHolder().mergeWithCoreDevice(device);
            if (state == XLinkCoreLocalConnectionState.CONNECTED) {
                XLog.d(TAG, "device handle local state changed");
                XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(deviceTag);
            } else if (state == XLinkCoreLocalConnectionState.DISCONNECTED) {
                //handle disconnect
                XLog.d(TAG, "device state changed to DISCONNECTED");
                XLinkDeviceManager.getInstance().disconnectDeviceLocalAndWaitingReconnect(innerDevice);
            }

        }
    }

}
