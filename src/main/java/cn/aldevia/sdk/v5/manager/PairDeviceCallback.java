/*
 * Receives the pairing result for the device named by devTag. Success drops the stored pairing
 * ticket and mPairingCallback, asks the interceptor to open a local session, and then, for a
 * device with a nonzero id, uploads the readable pairing session for its MAC address together with
 * the current user's uid. Failure also drops the ticket, marks the device DISCONNECTED with LOCAL
 * as the source and reruns local-state handling. Tags the manager no longer holds are skipped.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.java.inner.PairingReadable;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.model.StateSource;
import cn.aldevia.sdk.core.model.XLinkCorePairingResult;
import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;

class PairDeviceCallback implements XLinkCoreSDK.Callback<XLinkCorePairingResult> {
    static final String TAG = "PairDeviceCallback";
    String devTag;

    protected void setDevTag(@NotNull String tag) {
        this.devTag = tag;
    }

    @Override
    public void onSuccess(XLinkCorePairingResult data) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            XLog.d(TAG, "pairing success try open session:" + innerDevice.getDeviceTag());
            innerDevice.mTicketForPairing = null;
            innerDevice.mPairingCallback = null;
            // The local session is requested before the upload below and does not depend on it.
            XLinkDeviceManager.getInstance().interceptor.localOpenSession(innerDevice);

            // The upload needs the device id, and an id of 0 skips it, while the session open
            // above has already been requested.
            if(innerDevice.getDeviceId()!=0){
                XLog.d(TAG, "try upload pairing info for device:" + innerDevice.getDeviceTag());
                int uid = XLinkUserManager.getInstance().getUid();
                int deviceId = innerDevice.getDeviceId();
                XLinkCoreDeviceManager coreDeviceManager = XLinkCoreDeviceManager.getInstance();
                PairingReadable pairingSession = coreDeviceManager.getReadablePairingSession(innerDevice.getMacAddress());

                // With no readable pairing session for the MAC address, nothing is uploaded. The
                // request is enqueued with a null callback, so its outcome is not observed here.
                if (null != pairingSession) {
                    //上传pairing信息到云端 不需要再次取消操作
                    XLinkHttpProxy.getInstance().setDeviceSubscribedInfo(uid, deviceId, pairingSession)
                            .enqueue(null);
                }
            }

        }
    }

    @Override
    public void onFail(XLinkCoreException error) {
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(devTag);
        if (innerDevice != null) {
            innerDevice.mTicketForPairing = null;
            XLog.d(TAG, "device " + devTag + " pairing for connection fail");
            XLinkDeviceManager.getInstance().changInnerDevState(innerDevice, XDevice.State.DISCONNECTED, StateSource.LOCAL);
            XLinkDeviceManager.getInstance().handleDeviceLocalStateChanged(devTag);
        }
    }


}
