/*
 * Event whose payload is a MeshDevice, with the kind supplied by the caller.
 */
package com.lannedex.mesh.ble.bean.event;

import com.lannedex.mesh.ble.bean.MeshDevice;

public class EventDevice extends EventAbs<MeshDevice> {
    public EventDevice(EVENT event, MeshDevice tag) {
        this.event = event;
        this.tag = tag;
    }
}
