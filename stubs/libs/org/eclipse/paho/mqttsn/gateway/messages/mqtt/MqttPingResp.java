/* Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 PINGRESP, which has no body. */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

public class MqttPingResp extends MqttMessage {
    public MqttPingResp() {
        msgType = 13;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{(byte) 0xD0, 0};
    }
}
