/*
 * Event whose payload is a private copy of a command's first 20 bytes.
 */
package com.lannedex.mesh.ble.bean.event;

/**
 * @description 发送给蓝牙的指令
 */
public class EventCommand extends EventAbs<byte[]> {
    public EventCommand(EVENT event, byte[] tag) {
        this.event = event;
        this.tag = new byte[20];
        // A source shorter than 20 bytes makes arraycopy throw; bytes past the twentieth are
        // dropped.
        System.arraycopy(tag, 0, this.tag, 0, 20);
    }
}
