/*
 * Part of the Paho MQTT-SN gateway stand-in: an event about a client rather than a packet; type
 * KEEP_ALIVE_TIMEOUT (1) makes the gateway drop the client.
 */
package org.eclipse.paho.mqttsn.gateway.messages.control;

public class ControlMessage {
    public static final int KEEP_ALIVE_TIMEOUT = 1;

    private int msgType;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
