/*
 * Asks a gateway, through the cloud, to remove a trigger identified by an integer id. A type-85
 * request carries the trigger id and a message id taken when the task is created. It is published
 * to the device's $r topic, and onResponse parses type-86 replies that arrive on the $s topic.
 * Only a reply echoing the same message id is accepted. On success the reply's ret becomes the
 * result, and on failure an error is raised with ret as its code. XLinkCoreException errors end
 * retrying, and all other outcomes go to the base class.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.TriggerRemoveRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerRemoveResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerRemoveRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerRemoveResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

public class XLinkGatewayCloudRemoveTriggerTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {
    private static final String TAG = XLinkGatewayCloudRemoveTriggerTask.class.getSimpleName();
    /**
     * Drawn from the default TaskConfig at creation, so every resend carries the same id that
     * replies are checked against.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private int mTriggerId;

    private XLinkGatewayCloudRemoveTriggerTask(XLinkGatewayCloudRemoveTriggerTask.Builder builder) {
        super(builder);
        mTriggerId = builder.mTriggerId;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        TriggerRemoveRequestPacket packet = TriggerRemoveRequestPacket.newBuilder()
                .setPacketType((short) 85)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setTriggerId(mTriggerId)
                .build();

        byte[] payload;
        try {
            payload = TriggerRemoveRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            // A serialization failure is logged and no request is produced.
            e.printStackTrace();
            return null;
        }
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // The placeholder is replaced with the device id; requests use $r and replies come back on
        // $s.
        String topic = "$r/{device_id}";
        request.topic = ProtocolConstant.buildDeviceTopic(topic, getCoreDevice().getDeviceId());
        request.payload = payload;

        return request;
    }

    @Override
    protected short responseTopicType() {
        // Packet type of the matching removal reply.
        return 86;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] payload) {
        TriggerRemoveResponsePacket packet;
        try {
            packet = TriggerRemoveResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The id is read as unsigned, and replies to other messages are dropped without setting a
        // result or error.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // ret is boxed unchanged.
            setResult(Integer.valueOf(packet.ret));
        } else {
            setSimpleError(6, (short) packet.ret, "TriggerRemoveResponsePacket is invalid");
        }
    }


    public int getMsgId() {
        return mCurMsgId;
    }


    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // A core exception stops further attempts; any other error, or none, is decided by the
        // base retry policy.
        if (result.error != null) {
            if (result.error instanceof XLinkCoreException) {
                int errCode = ((XLinkCoreException) result.error).getErrorCode();
                return false;
            }
        }
        return super.onRetry(result);
    }

    public static XLinkGatewayCloudRemoveTriggerTask.Builder newBuilder() {
        return new XLinkGatewayCloudRemoveTriggerTask.Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudRemoveTriggerTask, XLinkGatewayCloudRemoveTriggerTask.Builder, Integer> {
        private int mTriggerId;

        private Builder() {
        }

        /**
         * If this is never called, the trigger id stays at the int default of 0.
         */
        public XLinkGatewayCloudRemoveTriggerTask.Builder setTriggerId(int triggerId) {
            mTriggerId = triggerId;
            return this;
        }

        @Override
        public XLinkGatewayCloudRemoveTriggerTask build() {
            return new XLinkGatewayCloudRemoveTriggerTask(this);
        }
    }
}
