/*
 * Event carrying a MeshTime payload, always with the kind REFRESH.
 */
package com.lannedex.mesh.ble.bean.event;

import com.lannedex.mesh.ble.bean.MeshTime;

public class EventTime extends EventAbs<MeshTime> {

    public EventTime(MeshTime tag) {
        this.event = EVENT.REFRESH;
        this.tag = tag;
    }
}
