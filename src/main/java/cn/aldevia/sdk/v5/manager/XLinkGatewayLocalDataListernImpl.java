/*
 * Forwards data arriving on a gateway's local session to XLinkGatewayDataDispatcher. Each callback
 * maps the session ID to a device tag through XLinkCoreDeviceManager and then hands the list over
 * unchanged. Pass-through data goes with a fixed third argument of -1, gateway events with 1.
 */
package cn.aldevia.sdk.v5.manager;

import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.local.XLinkGatewayLocalDataInterceptor;
import cn.aldevia.sdk.core.model.XLinkGatewayEvent;
import cn.aldevia.sdk.core.model.XLinkPassThrough;

import java.util.List;

public class XLinkGatewayLocalDataListernImpl implements XLinkGatewayLocalDataInterceptor.Listener {

    private static final String TAG = "XLinkGatewayLocalDataListernImpl";

    @Override
    public void onHandlePassThrough(String sessionID, List<XLinkPassThrough> dataList) {
        // The tag is whatever the session lookup returns; it is passed on without any check.
        String devTag = XLinkCoreDeviceManager.getInstance().getDeviceTagBySessionId(sessionID);
        XLinkGatewayDataDispatcher.getInstance().handlePassthrough(devTag, dataList, -1);
    }

    @Override
    public void onHandleGatewayEvent(String sessionID, List<XLinkGatewayEvent> list) {
        String devTag = XLinkCoreDeviceManager.getInstance().getDeviceTagBySessionId(sessionID);
        XLinkGatewayDataDispatcher.getInstance().handleGatewayEvent(devTag, list, 1);
    }
}
