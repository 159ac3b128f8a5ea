/*
 * Event pairing an XDevice payload with its XDevice.State; the constructor assigns only tag and
 * state.
 */
package com.lannedex.mesh.ble.bean.event.gateway;

import cn.aldevia.sdk.v5.model.XDevice;

import com.lannedex.mesh.ble.bean.event.EventAbs;

public class EventGatewayState extends EventAbs<XDevice> {
    public XDevice.State state;

    public EventGatewayState(XDevice tag, XDevice.State state) {
        this.tag = tag;
        this.state = state;
    }

}
