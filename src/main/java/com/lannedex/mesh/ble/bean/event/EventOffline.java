/*
 * Event with a Boolean payload and a caller-chosen kind.
 */
package com.lannedex.mesh.ble.bean.event;

public class EventOffline extends EventAbs<Boolean> {

    public EventOffline(EVENT event, Boolean tag) {
        this.event = event;
        this.tag = tag;
    }

}
