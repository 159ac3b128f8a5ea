/*
 * Event carrying a MeshDevice; the one-argument constructor delegates with kind ADD, the
 * two-argument one sets both fields.
 */
package com.lannedex.mesh.ble.bean.event;

import com.lannedex.mesh.ble.bean.MeshDevice;

public class EventScan extends EventAbs<MeshDevice> {

    public EventScan(MeshDevice device) {
        this(EVENT.ADD, device);
    }

    public EventScan(EVENT event, MeshDevice tag) {
        this.event = event;
        this.tag = tag;
    }
}
