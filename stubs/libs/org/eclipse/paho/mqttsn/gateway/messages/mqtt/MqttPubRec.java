/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 PUBREC (QoS 2, first reply), the message id alone. */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

public class MqttPubRec extends MqttMessage {
    public MqttPubRec() {
        msgType = 5;
    }

    @Override
    public byte[] toBytes() {
        return idPacket(0x50);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        msgId = in.u16();
    }
}
