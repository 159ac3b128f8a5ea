/*
 * Asks a gateway over MQTT to run one trigger and yields the integer code it answers with.
 * provideRequest serialises a type-91 packet holding the trigger id and this task's message id and
 * publishes it at least once to the device's "$r" topic. The reply comes back on the "$s" topic as
 * type 92, and onResponse completes the task only when the reply's message id matches. Because the
 * id is fixed when the task is built, each retry resends the same id.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.TriggerExecuteRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerExecuteResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerExecuteRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerExecuteResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

public class XLinkGatewayCloudExecuteTriggerTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {
    private static final String TAG = "XLinkGatewayExecuteTriggerTask";

    /**
     * Drawn once per task, so every send of this task, retries included, carries the same id and
     * any matching reply completes it.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private int mTriggerId;

    private XLinkGatewayCloudExecuteTriggerTask(Builder builder) {
        super(builder);
        mTriggerId = builder.mTriggerId;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        TriggerExecuteRequestPacket packet = TriggerExecuteRequestPacket.newBuilder()
                .setPacketType((short) 91)
                .setTimestamp((int)(System.currentTimeMillis()))
                .setMsgId((short)mCurMsgId)
                .setTriggerId(mTriggerId)
                .build();
        byte[] payload;
        try {
            payload = TriggerExecuteRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialisation failure is only printed, and the caller gets a null request rather
            // than an exception.
            return null;
        }
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$r/{device_id}", getCoreDevice().getDeviceId());
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] payload) {
        TriggerExecuteResponsePacket packet;
        try {
            packet = TriggerExecuteResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A reply with another id belongs to a different request on the shared "$s" topic;
        // returning sets neither result nor error, so the task keeps waiting.
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // On success the result is the reply's ret value itself, boxed.
            setResult(Integer.valueOf(packet.ret));
        } else {
            setSimpleError(6, (short) packet.ret, "TriggerExecuteResponsePacket is invalid");
        }
    }

    @Override
    protected short responseTopicType() {
        return 92;
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<Integer> lastTurn) {
        // An XLinkCoreException in the last turn ends retrying; any other error, or none, is
        // decided by the parent's retry rule.
        if (lastTurn.error != null && lastTurn.error instanceof XLinkCoreException) {
            ((XLinkCoreException)lastTurn.error).getErrorCode();
            return false;
        }
        return super.onRetry(lastTurn);
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudExecuteTriggerTask, Builder, Integer> {
        /**
         * Stays 0 unless setTriggerId is called; no range is checked.
         */
        private int mTriggerId;

        private Builder() {}

        public Builder setTriggerId(int triggerId) {
            mTriggerId = triggerId;
            return this;
        }

        @Override
        public XLinkGatewayCloudExecuteTriggerTask build() {
            return new XLinkGatewayCloudExecuteTriggerTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
