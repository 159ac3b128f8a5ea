/*
 * Gateway event fixed to GW_SUBSCRIBE_CHILD_DEVICE. Each constructor forwards to the EventGateway
 * constructor with the same trailing arguments: an address with a sub-state, a device supplying
 * both tag and address, or an address with a failure cause that sets the sub-state to ERROR.
 */
package com.lannedex.mesh.ble.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;

public class EventGatewaySubscribeChildDevice extends EventGateway {

    public EventGatewaySubscribeChildDevice(String address, EVEN_GATEWAY even_gateway) {
        super(address, EVENT.GW_SUBSCRIBE_CHILD_DEVICE, even_gateway);
    }

    public EventGatewaySubscribeChildDevice(EVEN_GATEWAY even_gateway, XDevice device) {
        super(EVENT.GW_SUBSCRIBE_CHILD_DEVICE, even_gateway, device);
    }

    public EventGatewaySubscribeChildDevice(String address, XLinkCoreException exception) {
        super(address, EVENT.GW_SUBSCRIBE_CHILD_DEVICE, exception);
    }

    public EventGatewaySubscribeChildDevice(String address, Throwable throwable) {
        super(address, EVENT.GW_SUBSCRIBE_CHILD_DEVICE, throwable);
    }
}
