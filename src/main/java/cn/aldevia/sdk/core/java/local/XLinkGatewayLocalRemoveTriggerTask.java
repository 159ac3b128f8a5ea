/*
 * Removes a trigger, identified by id, from a gateway reached over the local network. The type-85
 * request carries the trigger id and a message id drawn from the default TaskConfig when the task
 * is built. It is serialized and published with at-least-once delivery to the session's module
 * topic. onResponse parses type-86 replies from the session result topic, filters them by message
 * id, and maps each match to the integer result or an error. The device's session key is returned
 * for encryption, and XLinkCoreException errors are not retried.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.TriggerRemoveRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerRemoveResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerRemoveRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerRemoveResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalRemoveTriggerTask extends XLinkLocalEncryptMQTTTask<Integer> {

    private static final String TAG = XLinkGatewayLocalRemoveTriggerTask.class.getSimpleName();

    /**
     * One id per task instance; it is both written into the request and used to accept the reply.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private int mTriggerId;

    private XLinkGatewayLocalRemoveTriggerTask(Builder builder) {
        super(builder);
        // Copied at construction; a builder without setTriggerId sends trigger id 0.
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
        byte[] payload = null;
        try {
            payload = TriggerRemoveRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        //直连设备的topic {session_id}一定是对应自己id的
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", sessionId);
    }

    @Override
    protected short responseTopicType() {
        return 86;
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
        // The mask undoes sign extension, so a negative 16-bit reply id such as -1 compares as
        // 65535. A mismatch leaves the task waiting for its own reply.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // On success, ret is passed through as the result without masking.
            setResult((int)packet.ret);
        } else {
            // Failures carry ret as the detail code under the fixed code 6.
            setSimpleError(6, (short)packet.ret, "TriggerRemoveResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return this.mCurMsgId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    @Override
    public boolean onRetry(Task.Result<Integer> previousResult) {
        // A core exception stops retries, while any other outcome defers to the base policy.
        if (previousResult.error != null && previousResult.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(previousResult);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalRemoveTriggerTask, Builder, Integer> {

        private int mTriggerId;

        private Builder() {
        }

        public Builder setTriggerId(int value) {
            mTriggerId = value;
            return this;
        }

        @Override
        public XLinkGatewayLocalRemoveTriggerTask build() {
            return new XLinkGatewayLocalRemoveTriggerTask(this);
        }
    }
}
