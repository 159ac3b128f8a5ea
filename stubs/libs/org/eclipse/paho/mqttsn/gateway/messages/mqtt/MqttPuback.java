/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 PUBACK (QoS 1 acknowledgement), the message id alone. */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

public class MqttPuback extends MqttMessage {
    public MqttPuback() {
        msgType = 4;
    }

    @Override
    public byte[] toBytes() {
        return idPacket(0x40);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        msgId = in.u16();
    }
}
