/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 UNSUBACK, the message id alone. */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

public class MqttUnsuback extends MqttMessage {
    public MqttUnsuback() {
        msgType = 11;
    }

    @Override
    public byte[] toBytes() {
        return idPacket(0xB0);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        msgId = in.u16();
    }
}
