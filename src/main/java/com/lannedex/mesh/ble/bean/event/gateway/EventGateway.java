/*
 * Base for gateway events: besides the EVENT kind it records the gateway address, a sub-state from
 * EVEN_GATEWAY and, on failure, an XLinkCoreException or a Throwable, with any XDevice kept in
 * tag. Both exception constructors force the sub-state to ERROR, the address-and-state constructor
 * leaves tag null, and the device constructor takes the address from the device's MAC address.
 */
package com.lannedex.mesh.ble.bean.event.gateway;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.v5.model.XDevice;

import com.lannedex.mesh.ble.bean.event.EventAbs;

public class EventGateway extends EventAbs<XDevice> {

    public enum EVEN_GATEWAY {
        START,
        ERROR,
        RETRY,
        COMPLETE
    }

    public EVEN_GATEWAY eventGateway = EVEN_GATEWAY.START;//分状态

    public String address;
    public XLinkCoreException exception;
    public Throwable throwable;

    /**
     * A bare null third argument matches several of these overloads and won't compile, so callers
     * must cast it.
     */
    public EventGateway(String adress, EVENT event, XLinkCoreException exception) {
        this.address = adress;
        this.event = event;
        this.eventGateway = EVEN_GATEWAY.ERROR;
        this.exception = exception;
    }

    public EventGateway(String adress, EVENT event, Throwable throwable) {
        this.address = adress;
        this.event = event;
        this.eventGateway = EVEN_GATEWAY.ERROR;
        this.throwable = throwable;
    }

    public EventGateway(String adress, EVENT event, EVEN_GATEWAY even_gateway) {
        this.address = adress;
        this.event = event;
        this.eventGateway = even_gateway;
    }

    public EventGateway(EVENT event, EVEN_GATEWAY even_gateway, XDevice device) {
        // device must be non-null, since its MAC address is read first.
        this.address = device.getMacAddress();
        this.event = event;
        this.eventGateway = even_gateway;
        this.tag = device;
    }
}
