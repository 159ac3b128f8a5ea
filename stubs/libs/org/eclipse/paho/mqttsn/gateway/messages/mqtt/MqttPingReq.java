/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 PINGREQ, which has no body. */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

public class MqttPingReq extends MqttMessage {
    public MqttPingReq() {
        msgType = 12;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) 0xC0, 0};
    }
}
