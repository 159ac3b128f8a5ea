package cn.aldevia.sdk.core.java.mqtt;

/**
 * Receives a publish from the local broker.
 */
public interface PublishListener {
    /**
     * pass the received mqtt message to the callback
     * @param messageId the received message id
     * @param targetId the topic name
     * @param value the message itself
     */
    void onRecvPublishMsg(int messageId, String targetId, byte[] value);
}
