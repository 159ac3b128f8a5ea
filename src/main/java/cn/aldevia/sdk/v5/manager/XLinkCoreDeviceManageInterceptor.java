/*
 * Default DeviceManageInterceptor that leaves connect, disconnect and remove events alone and
 * never takes over local state changes or local connections. It reports device states from the
 * XLinkInnerDevice itself, forcing the cloud state to DISCONNECTED while the app's cloud link is
 * down. The session, ticket and pairing hooks each start the matching XLinkCoreSDK call with a
 * callback stored on the device.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreSDK;
import cn.aldevia.sdk.core.model.XLinkCorePairingOpt;
import cn.aldevia.sdk.v5.model.XDevice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XLinkCoreDeviceManageInterceptor implements DeviceManageInterceptor {
    private static final String TAG = "XLinkDeviceManageInterceptor";
    @Override
    public void connectedDevice(@NotNull String devTag) {

    }

    @Override
    public void disconnectedDevice(@NotNull String devTag) {

    }

    @Override
    public void removeDevice(@NotNull String devTag) {

    }

    @NotNull
    @Override
    public XDevice.State interceptDeviceLocalState(@Nullable XLinkInnerDevice device) {
        // A null device reads as DISCONNECTED.
        return  device!=null?device.getLocalState():XDevice.State.DISCONNECTED;
    }

    @NotNull
    @Override
    public XDevice.State interceptDeviceCloudState(@Nullable XLinkInnerDevice device) {
        // The app-level cloud link is checked first: while it is down, every device reports
        // DISCONNECTED for the cloud, whatever its own cloud state says.
        if(!XLinkCloudConnectionManager.getInstance().isCloudConnected()){
            return XDevice.State.DISCONNECTED;
        }
        return  device!=null?device.getCloudState():XDevice.State.DISCONNECTED;
    }

    @Override
    public boolean handleDeviceLocalStateChanged(@NotNull XLinkInnerDevice device) {
        // Always false, so no local state change is taken over here.
        return false;
    }


    @Override
    public boolean interceptLocalConnection(@NotNull String devTag) {
        // Always false, so no local connection is intercepted.
        return false;
    }

    @Override
    public void localOpenSession(@NotNull XLinkInnerDevice device) {
        final String devTag = device.getDeviceTag();
        // Each callback is created once per device and then reused; only its devTag is refreshed
        // before every call, so results are reported under the device's current tag.
        if (device.mOpenCallback == null) {
            device.mOpenCallback = new LocalOpenSessionCallback();
        }
        device.mOpenCallback.setDevTag(devTag);
        XLog.d(TAG, "start open local session for device:" + devTag);
        XLinkCoreSDK.getInstance().openSessionLocal(device.getDeviceHolder(), device.mOpenCallback);
    }

    @Override
    public void localCloseSession(@NotNull XLinkInnerDevice device) {
        final String devTag = device.getDeviceTag();
        // The close callback follows the same lazy create-and-reuse rule as the open callback.
        if (device.mCloseCallback == null) {
            device.mCloseCallback = new LocalCloseSessionCallback();
        }
        device.mCloseCallback.setDevTag(devTag);
        XLog.d(TAG, "start close local session for device:" + devTag);
        XLinkCoreSDK.getInstance().closeSessionLocal(device.getDeviceHolder(), device.mCloseCallback);
    }

    @Override
    public void localGetCloudTicket(@NotNull XLinkInnerDevice device) {
        final String devTag = device.getDeviceTag();
        // The ticket callback is likewise created once and re-tagged on each request.
        if (device.mTicketCallback == null) {
            device.mTicketCallback = new GetTicketCloudCallback();
        }
        device.mTicketCallback.setDevTag(devTag);
        XLog.d(TAG, "start cloud get ticket for device:" + devTag);
        XLinkCoreSDK.getInstance().getTicketCloud(device.getDeviceHolder(), device.mTicketCallback);
    }

    @Override
    public void localPairing(@NotNull XLinkInnerDevice device) {
        final String devTag = device.getDeviceTag();
        // pairingOpt stays null unless the device carries mTicketForPairing, in which case that
        // ticket is passed in a new XLinkCorePairingOpt.
        XLinkCorePairingOpt pairingOpt = null;
        if (device.mTicketForPairing != null) {
            pairingOpt = new XLinkCorePairingOpt();
            pairingOpt.setTicket(device.mTicketForPairing);
        }
        if (device.mPairingCallback == null) {
            device.mPairingCallback = new PairDeviceCallback();
        }
        device.mPairingCallback.setDevTag(devTag);
        XLog.d(TAG, "start pairing for device:" + devTag);
        XLinkCoreSDK.getInstance().pairDevice(device.getDeviceHolder(), pairingOpt, device.mPairingCallback);
    }

    /**
     * This interceptor holds nothing of its own, so release does nothing.
     */
    @Override
    public void release() {
    }
}
