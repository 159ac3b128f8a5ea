/*
 * HEART_BEAT event whose tag holds rssi and whose delays field holds the second argument.
 */
package com.lannedex.mesh.ble.bean.event;

public class EventHeart extends EventAbs<Integer> {

    public int delays;//延迟检测

    public EventHeart(int rssi, int delays) {
        this.event = EVENT.HEART_BEAT;
        this.tag = rssi;
        this.delays = delays;
    }
}
