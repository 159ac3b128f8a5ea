/*
 * Event carrying a MeshOneKey; the one-argument constructor fixes the kind to ADD, the other takes
 * it from the caller.
 */
package com.lannedex.mesh.ble.bean.event;

import com.lannedex.mesh.ble.bean.MeshOneKey;

public class EventOnekey extends EventAbs<MeshOneKey> {

    public EventOnekey(MeshOneKey tag) {
        this.event = EVENT.ADD;
        this.tag = tag;
    }

    public EventOnekey(EVENT event, MeshOneKey tag) {
        this.event = event;
        this.tag = tag;
    }
}
