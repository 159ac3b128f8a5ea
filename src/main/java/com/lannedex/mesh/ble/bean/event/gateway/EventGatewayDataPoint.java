/*
 * Gateway event fixed to GW_DATA_POINT; each constructor forwards to the matching EventGateway
 * constructor, so the exception forms get sub-state ERROR. No constructor assigns list, which
 * stays null until set directly.
 */
package com.lannedex.mesh.ble.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;
import cn.aldevia.sdk.v5.model.XLinkDataPoint;

import java.util.List;

public class EventGatewayDataPoint extends EventGateway {

    /**
     * Filled only by direct assignment; null after construction.
     */
    public List<XLinkDataPoint> list;

    public EventGatewayDataPoint(String adress, EVEN_GATEWAY even_gateway) {
        super(adress, EVENT.GW_DATA_POINT, even_gateway);
    }

    public EventGatewayDataPoint(EVEN_GATEWAY even_gateway, XDevice device) {
        super(EVENT.GW_DATA_POINT, even_gateway, device);
    }

    public EventGatewayDataPoint(String adress, XLinkCoreException exception) {
        super(adress, EVENT.GW_DATA_POINT, exception);
    }

    public EventGatewayDataPoint(String adress, Throwable throwable) {
        super(adress, EVENT.GW_DATA_POINT, throwable);
    }
}
