/*
 * Part of the Paho MQTT-SN gateway stand-in: MQTT 3.1.1 PUBLISH. The message id is on the wire
 * only for QoS 1 and 2.
 */
package org.eclipse.paho.mqttsn.gateway.messages.mqtt;

import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;

import java.io.ByteArrayOutputStream;

public class MqttPublish extends MqttMessage {
    private boolean dup;
    private int qos;
    private boolean retain;
    private String topicName;
    private byte[] payload = new byte[0];

    public MqttPublish() {
        msgType = 3;
    }

    public void setDup(boolean dup) {
        this.dup = dup;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload == null ? new byte[0] : payload;
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        putString(body, topicName);
        if (qos > 0) {
            putShort(body, msgId);
        }
        body.write(payload, 0, payload.length);
        return packet(0x30 | (dup ? 0x08 : 0) | (qos << 1) | (retain ? 0x01 : 0), body);
    }

    @Override
    void decode(Input in, int flags) throws MqttsException {
        dup = (flags & 0x08) != 0;
        qos = (flags >> 1) & 0x03;
        retain = (flags & 0x01) != 0;
        topicName = in.string();
        if (qos > 0) {
            msgId = in.u16();
        }
        payload = in.rest();
    }
}
