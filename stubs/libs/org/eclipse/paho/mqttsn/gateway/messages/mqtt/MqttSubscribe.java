/*
 * Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 SUBSCRIBE with one topic filter, as
 * MQTT-SN subscribes; on decoding, filters after the first are skipped.
 */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

import java.io.ByteArrayOutputStream;

public class MqttSubscribe extends MqttMessage {
    private String topicName;
    private int requestedQoS;

    public MqttSubscribe() {
        msgType = 8;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getRequestedQoS() {
        return requestedQoS;
    }

    public void setRequestedQoS(int requestedQoS) {
        this.requestedQoS = requestedQoS;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putShort(body, msgId);
        putString(body, topicName);
        body.write(requestedQoS);
        return packet(0x82, body);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        msgId = in.u16();
        topicName = in.string();
        requestedQoS = in.u8() & 0x03;
        in.rest();
    }
}
