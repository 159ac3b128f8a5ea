/*
 * Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 UNSUBSCRIBE with one topic filter; on
 * decoding, filters after the first are skipped.
 */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

import java.io.ByteArrayOutputStream;

public class MqttUnsubscribe extends MqttMessage {
    private String topicName;

    public MqttUnsubscribe() {
        msgType = 10;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putShort(body, msgId);
        putString(body, topicName);
        return packet(0xA2, body);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        msgId = in.u16();
        topicName = in.string();
        in.rest();
    }
}
