/*
 * Bridges cloud gateway callbacks, which arrive keyed by session id, to
 * XLinkGatewayDataDispatcher. Each callback maps the session to the tag of the device that opened
 * it, looks up the inner device and forwards that device's own tag, passing 1 as the from value.
 * Callbacks whose session resolves to no known device are dropped without notice.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.java.XLinkCoreSDKInterfaceJavaImpl;
import cn.aldevia.sdk.core.java.cloud.XLinkGatewayCloudDataInterceptor;
import cn.aldevia.sdk.core.model.XLinkGatewayEvent;
import cn.aldevia.sdk.core.model.XLinkPassThrough;

import java.util.List;

public class XLinkGatewayCloudDataListenerImpl implements XLinkGatewayCloudDataInterceptor.Listener {

    @Override
    public void onHandlePassThrough(int sessionId, List<XLinkPassThrough> passThroughs) {
        String openSessionTag = XLinkCoreSDKInterfaceJavaImpl.getInstance().getCloudOpenSessionDeviceTag(sessionId);
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(openSessionTag);
        // Forwards the tag read back from the device object rather than openSessionTag itself.
        if (innerDevice != null) {
            String deviceTag = innerDevice.getDeviceTag();
            XLinkGatewayDataDispatcher.getInstance().handlePassthrough(deviceTag, passThroughs, 1);
        }
    }

    @Override
    public void onHandleGatewayEvent(int sessionId, List<XLinkGatewayEvent> events) {
        String openSessionTag = XLinkCoreSDKInterfaceJavaImpl.getInstance().getCloudOpenSessionDeviceTag(sessionId);
        XLinkInnerDevice innerDevice = XLinkDeviceManager.getInstance().getInnerDevice(openSessionTag);
        if (innerDevice != null) {
            String deviceTag = innerDevice.getDeviceTag();
            XLinkGatewayDataDispatcher.getInstance().handleGatewayEvent(deviceTag, events, 1);
        }
    }

}
