/*
 * Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 CONNECT. Encoded with protocol "MQTT"
 * level 4 and a clean session; on decoding, the will, user name and password that may follow the
 * client id are not used and are skipped.
 */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

import java.io.ByteArrayOutputStream;

public class MqttConnect extends MqttMessage {
    private String clientId;
    private int keepAlive;

    public MqttConnect() {
        msgType = 1;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /** Seconds. */
    public int getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putString(body, "MQTT");
        body.write(4);
        body.write(0x02);
        putShort(body, keepAlive);
        putString(body, clientId);
        return packet(0x10, body);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        in.string();
        in.u8();
        in.u8();
        keepAlive = in.u16();
        clientId = in.string();
        in.rest();
    }
}
