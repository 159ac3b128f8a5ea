/*
 * Event whose payload is a MeshAlarm, with the kind chosen by the caller.
 */
package com.lannedex.mesh.ble.bean.event;

import com.lannedex.mesh.ble.bean.alarm.MeshAlarm;

public class EventAlarm extends EventAbs<MeshAlarm> {

    public EventAlarm(EVENT event, MeshAlarm tag) {
        this.event = event;
        this.tag = tag;
    }
}
