/*
 * Event whose payload is a MeshDeviceGroup, with the kind supplied by the caller.
 */
package com.lannedex.mesh.ble.bean.event;

import com.lannedex.mesh.ble.bean.MeshDeviceGroup;

public class EventGroup extends EventAbs<MeshDeviceGroup> {

    public EventGroup(EVENT event, MeshDeviceGroup tag) {
        this.event = event;
        this.tag = tag;
    }
}
