/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 PUBCOMP (QoS 2, complete), the message id alone. */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

public class MqttPubComp extends MqttMessage {
    public MqttPubComp() {
        msgType = 7;
    }

    @Override
    public byte[] toBytes() {
        return idPacket(0x70);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        msgId = in.u16();
    }
}
