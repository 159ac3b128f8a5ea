/*
 * Event with an Integer payload; the Integer-only constructor sets the kind to ADD, and the
 * EVENT-only one leaves tag null.
 */
package com.lannedex.mesh.ble.bean.event;

public class EventCommon extends EventAbs<Integer> {
    public EventCommon(EVENT event) {
        this.event = event;
    }

    public EventCommon(Integer tag) {
        this(EVENT.ADD, tag);
    }

    public EventCommon(EVENT event, Integer tag) {
        this.event = event;
        this.tag = tag;
    }

}
