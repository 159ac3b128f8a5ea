/*
 * Gateway event fixed to GW_SUBSCRIBE_DEVICE, built through the matching EventGateway constructor.
 * Given an address and sub-state, tag stays null; given a device, its MAC is the address; given an
 * XLinkCoreException or Throwable, the sub-state becomes ERROR.
 */
package com.lannedex.mesh.ble.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;

public class EventGatewaySubscribeDevice extends EventGateway {

    public EventGatewaySubscribeDevice(String address, EVEN_GATEWAY even_gateway) {
        super(address, EVENT.GW_SUBSCRIBE_DEVICE, even_gateway);
    }

    public EventGatewaySubscribeDevice(EVEN_GATEWAY even_gateway, XDevice device) {
        super(EVENT.GW_SUBSCRIBE_DEVICE, even_gateway, device);
    }

    public EventGatewaySubscribeDevice(String address, XLinkCoreException exception) {
        super(address, EVENT.GW_SUBSCRIBE_DEVICE, exception);
    }

    public EventGatewaySubscribeDevice(String address, Throwable throwable) {
        super(address, EVENT.GW_SUBSCRIBE_DEVICE, throwable);
    }
}
