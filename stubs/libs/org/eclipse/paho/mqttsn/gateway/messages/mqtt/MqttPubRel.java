/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 PUBREL (QoS 2, release), the message id alone. */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

public class MqttPubRel extends MqttMessage {
    public MqttPubRel() {
        msgType = 6;
    }

    @Override
    public byte[] toBytes() {
        return idPacket(0x62);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        msgId = in.u16();
    }
}
