/*
 * Gateway event fixed to GW_SYNC_DEVICE_LIST. It has no device constructor, so tag always stays
 * null and the address comes from the caller; the exception forms set the sub-state to ERROR.
 */
package com.lannedex.mesh.ble.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;

public class EventGatewaySyncDeviceList extends EventGateway {

    public EventGatewaySyncDeviceList(String address, EVEN_GATEWAY even_gateway) {
        super(address, EVENT.GW_SYNC_DEVICE_LIST, even_gateway);
    }

    public EventGatewaySyncDeviceList(String address, XLinkCoreException exception) {
        super(address, EVENT.GW_SYNC_DEVICE_LIST, exception);
    }

    public EventGatewaySyncDeviceList(String address, Throwable throwable) {
        super(address, EVENT.GW_SYNC_DEVICE_LIST, throwable);
    }
}
