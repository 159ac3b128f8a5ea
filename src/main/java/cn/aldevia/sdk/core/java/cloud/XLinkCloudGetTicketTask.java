/*
 * Requests a ticket for a device from the cloud over MQTT and returns the raw ticket bytes. The
 * request packet carries a message id taken from the task config at construction. It is published
 * on the device's "$l" topic, and the reply is awaited on the "$m" topic. onResponse ignores
 * replies with another message id. It returns the ticket on success and otherwise raises an error
 * built from the reply's ret code.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.model.cloud.GetTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.cloud.GetTicketResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.cloud.GetTicketRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.GetTicketResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.TaskConfig;

public class XLinkCloudGetTicketTask extends XLinkCloudMQTTTask<byte[]> {

    private static final String TAG = "XLinkCloudGetTicketTask";

    private int msgId;

    private XLinkCloudGetTicketTask(Builder builder) {
        super(builder);
        msgId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    protected Request provideRequest() {
        GetTicketRequestPacket packet = GetTicketRequestPacket.newBuilder()
                .setPacketType((short) 21)
                .setMsgId((short) msgId)
                .build();
        byte[] requestBytes = GetTicketRequestPacketPacketParser.toBytes(packet);

        Request request = new Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$l/{device_id}", getCoreDevice().getDeviceId());
        request.payload = requestBytes;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$m/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] response) {
        GetTicketResponsePacket packet = GetTicketResponsePacketPacketParser.parse(response);
        // The id is compared as unsigned 16 bits because it was sent cast to short. A mismatched
        // reply belongs to another request and sets neither a result nor an error.
        int receiveMsgId = packet.msgId & 0xFFFF;
        if (receiveMsgId != msgId) {
            return;
        }

        if (packet.isSuccess()) {
            // The ticket array from the parsed packet is passed on as the result.
            setResult(packet.ticket);
        } else {
            // Uses the same error-code scheme as the other cloud tasks, with 22 as the
            // request-specific value.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(2, (short) 22, (short) packet.ret);
            setError(new XLinkCoreException("GetResponsePacket is invalid", errorCode));
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Reports TAG as the task name.
     */
    @Override
    public String getTaskName() {
        return TAG;
    }

    public static class Builder extends XLinkCloudMQTTTask.Builder<XLinkCloudGetTicketTask,Builder,byte[]> {

        private Builder() {
        }

        @Override
        public XLinkCloudGetTicketTask build() {
            return new XLinkCloudGetTicketTask(this);
        }
    }
}
