/*
 * Asks a gateway over locally encrypted MQTT to execute one trigger and yields the gateway's
 * return code. provideRequest serializes a request packet carrying the trigger id and this task's
 * message id and publishes it to the session's "module" topic. responseTopic and responseTopicType
 * tell the base class which result topic and packet type (0x5C) to wait for, and matching payloads
 * reach onResponse. onResponse accepts only a response echoing this task's message id, then sets
 * the result or an error. Both topics and the encryption key come from the session stored for the
 * task's device.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.TriggerExecuteRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerExecuteResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerExecuteRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerExecuteResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalExecuteTriggerTask extends XLinkLocalEncryptMQTTTask<Integer> {
    private static final String TAG = "XLinkGatewayLocalExecuteTriggerTask";

    private int mTriggerId;

    /**
     * Taken once per task instance, so retries of the same task reuse this id and a response to
     * any attempt is accepted.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();


    private XLinkGatewayLocalExecuteTriggerTask(Builder builder) {
        super(builder);
        mTriggerId = builder.mTriggerId;
    }




    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The timestamp keeps only the low 32 bits of the millisecond clock, and the message id is
        // narrowed to 16 bits to fit the packet field.
        TriggerExecuteRequestPacket packet = TriggerExecuteRequestPacket.newBuilder()
                .setPacketType((short) 0x5B)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setTriggerId(mTriggerId)
                .build();

        byte[] payload;
        try {
            payload = TriggerExecuteRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure yields a null request, leaving the base class to handle the
            // missing request.
            return null;
        }

        // The session id is looked up again on every call, so the request topic follows the
        // device's current session.
        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());

        final XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", session);
        request.payload = payload;
        return request;
    }

    @Override
    protected short responseTopicType() {
        return (short) 0x5C;
    }

    @Override
    protected String responseTopic() {
        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", session);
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

        // The packet's short id is widened unsigned, e.g. short -1 becomes 65535, so it can equal
        // mCurMsgId only when that id lies in 0..65535.
        int msgId = packet.msgId & 0xFFFF;
        if (msgId != mCurMsgId) {
            // Responses for other requests share the result topic, so a mismatched id is ignored
            // and the task keeps waiting.
            return;
        }

        if (packet.isSuccess()) {
            // On success the result is the packet's ret value itself.
            setResult(Integer.valueOf(packet.ret));
        } else {
            // The gateway's ret code goes into the error as a short, next to the fixed code 6.
            setSimpleError(6, (short) packet.ret, "TriggerExecuteResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }


    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // XLinkCoreException errors end the task at once; every other error uses the base class's
        // retry rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * setTriggerId should be called before build(); otherwise the trigger id stays 0.
     */
    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalExecuteTriggerTask, XLinkGatewayLocalExecuteTriggerTask.Builder, Integer> {

        private int mTriggerId;

        private Builder() {
        }

        public Builder setTriggerId(int triggerId) {
            this.mTriggerId = triggerId;
            return this;
        }

        @Override
        public XLinkGatewayLocalExecuteTriggerTask build() {
            return new XLinkGatewayLocalExecuteTriggerTask(this);
        }
    }
}
