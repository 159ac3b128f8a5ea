/*
 * Exposes topic, payload bytes, QoS level and retain flag through getters only; getPayload returns
 * the stored array, not a copy.
 */
package cn.aldevia.sdk.core.model;

/**
 * A message to publish on the local broker.
 */
public class XLinkCoreMQTTMessage {
    private String topic;
    private byte[] payload;
    private int qos;
    private boolean retain;

    public String getTopic() {
        return topic;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getQos() {
        return qos;
    }

    public boolean isRetain() {
        return retain;
    }
}
