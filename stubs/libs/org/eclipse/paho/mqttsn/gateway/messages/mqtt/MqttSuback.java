/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 SUBACK for one topic filter. */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

import java.io.ByteArrayOutputStream;

public class MqttSuback extends MqttMessage {
    private int grantedQoS;

    public MqttSuback() {
        msgType = 9;
    }

    public int getGrantedQoS() {
        return grantedQoS;
    }

    public void setGrantedQoS(int grantedQoS) {
        this.grantedQoS = grantedQoS;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putShort(body, msgId);
        body.write(grantedQoS);
        return packet(0x90, body);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        msgId = in.u16();
        grantedQoS = in.u8();
    }
}
