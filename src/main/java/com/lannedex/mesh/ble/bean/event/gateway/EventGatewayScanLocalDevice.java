/*
 * Gateway event fixed to GW_SCAN_LOCAL_DEVICE, built through the matching EventGateway
 * constructor. Given an address and sub-state, tag stays null; given a device, its MAC is the
 * address; given an exception or Throwable, the sub-state becomes ERROR.
 */
package com.lannedex.mesh.ble.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;

public class EventGatewayScanLocalDevice extends EventGateway {

    public EventGatewayScanLocalDevice(String address, EVEN_GATEWAY even_gateway) {
        super(address, EVENT.GW_SCAN_LOCAL_DEVICE, even_gateway);
    }

    public EventGatewayScanLocalDevice(EVEN_GATEWAY even_gateway, XDevice device) {
        super(EVENT.GW_SCAN_LOCAL_DEVICE, even_gateway, device);
    }

    public EventGatewayScanLocalDevice(String address, XLinkCoreException exception) {
        super(address, EVENT.GW_SCAN_LOCAL_DEVICE, exception);
    }

    public EventGatewayScanLocalDevice(String address, Throwable throwable) {
        super(address, EVENT.GW_SCAN_LOCAL_DEVICE, throwable);
    }
}
