/*
 * Removes a list of triggers from a gateway by id over a local encrypted MQTT session and returns
 * the gateway's status code on success. provideRequest packs the Builder's ids into a type-95
 * packet with this task's message id and publishes it on the session's module topic. onResponse
 * parses type-96 results from the session result topic and ignores any that carry another message
 * id. It then either sets the ret value as the result or reports it as an error.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.TriggerRemoveResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerRemoveResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.model.TriggerListRemoveRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.TriggerListRemoveRequestPacket;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalTriggerBatchRemoveTask extends XLinkLocalEncryptMQTTTask<Integer>{

    private static final String TAG = "XLinkGatewayLocalRemoveTriggerTask";

    private Builder mBuilder;

    /**
     * Message id sent as a short and compared with responses masked to 16 bits, so only values in
     * 0..65535 can match.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayLocalTriggerBatchRemoveTask(Builder builder) {
        super(builder);
        this.mBuilder = builder;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The id list is read from the Builder each time a request is built, so it reflects the
        // list as it stands at that moment.
        TriggerListRemoveRequestPacket packet = new TriggerListRemoveRequestPacket.Builder()
                .setPacketType((short) 95)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setTriggerIds(mBuilder.mTriggerIds)
                .build();
        byte[] payload;
        try {
            payload = TriggerListRemoveRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // When serialising fails, null is returned in place of a request.
            return null;
        }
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
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", DeviceHelper.getSessionId(getCoreDevice().getDeviceTag()));
    }

    @Override
    protected void onResponse(byte[] payload) {
        TriggerRemoveResponsePacket packet;
        try {
            packet = TriggerRemoveResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload is dropped without setting a result or an error.
            return;
        }
        // ignore responses that belong to another request
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // On success the result is the ret value itself, boxed as an Integer.
            setResult(Integer.valueOf(packet.ret));
        } else {
            // Failure is reported with code 6 and the ret value narrowed to short.
            setSimpleError(6, (short) packet.ret, "TriggerRemoveResponsePacket is invalid");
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
    public boolean onRetry(Task.Result<Integer> mResult) {
        // An XLinkCoreException is final; every other outcome goes to the base retry rule.
        if (mResult.error != null && mResult.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(mResult);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalTriggerBatchRemoveTask, Builder, Integer> {

        private List<Integer> mTriggerIds;

        private Builder() {
        }

        /**
         * Stored by reference, without copying.
         */
        public Builder setTriggerIds(List<Integer> triggerIds) {
            this.mTriggerIds = triggerIds;
            return this;
        }

        @Override
        public XLinkGatewayLocalTriggerBatchRemoveTask build() {
            return new XLinkGatewayLocalTriggerBatchRemoveTask(this);
        }

    }

    @Override
    protected short responseTopicType() {
        // Response packet type this task expects, one above the request type 95.
        return 96;
    }
}
