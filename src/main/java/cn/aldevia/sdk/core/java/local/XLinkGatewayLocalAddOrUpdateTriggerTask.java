/*
 * Adds or updates a gateway trigger over the local encrypted MQTT channel in one task class. The
 * HandleTriggerAction given to the builder picks the branch for building the request, for the
 * expected reply type (84 for add, 88 for update) and for parsing the reply. Both branches convert
 * the trigger's conditions and actions into option frames with XLinkTriggerUtil. They then build a
 * packet of type 83 for add, or 87 for update with the trigger id included, and publish it
 * at-least-once on the session's gateway module topic. Replies are matched by the message id fixed
 * at task creation: an add writes the new id back into the trigger and yields it, while an update
 * yields the reply's ret code.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.TriggerAddRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerAddResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerUpdateRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerUpdateResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerAddRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerAddResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerUpdateRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerUpdateResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.java.util.XLinkTriggerUtil;
import cn.aldevia.sdk.core.model.XLinkTrigger;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;
import cn.aldevia.sdk.v5.module.gateway.HandleTriggerAction;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalAddOrUpdateTriggerTask extends XLinkLocalEncryptMQTTTask<Integer> {

    private static final String TAG = "XLinkGatewayLocalAddOrUpdateTriggerTask";
    /**
     * Fixed for the life of the task and sent cast to short; the reply handlers compare it with
     * the masked 16-bit msgId.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    /**
     * The builder stores the caller's trigger reference, so the id written by handleAddResponse is
     * visible through the caller's own object.
     */
    private XLinkTrigger mTrigger;
    /**
     * Only ADD and UPDATE are handled. With any other value, provideRequest and responseTopic
     * return null, responseTopicType returns -1 and onResponse ignores replies. A null value makes
     * each switch throw.
     */
    private HandleTriggerAction mAction;

    private XLinkGatewayLocalAddOrUpdateTriggerTask(Builder builder) {
        super(builder);
        this.mTrigger = builder.mTrigger;
        this.mAction = builder.mAction;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        XLinkMQTTRepReqTask.Request request = null;
        // The request type must agree with responseTopicType and onResponse, which switch on the
        // same field.
        switch (mAction) {
            case ADD:
                request = genAddRequest();
                break;
            case UPDATE:
                request = genUpdateRequest();
                break;
        }
        return request;
    }

    private XLinkMQTTRepReqTask.Request genAddRequest() {
        // XLinkTriggerUtil returns null for conditions or actions it cannot pack, which leads to
        // the invalid-parameter branch.
        List<OptionFrame> conditionFrames = XLinkTriggerUtil.packetConditionFrames(mTrigger.getConditions());
        List<OptionFrame> actionFrames = XLinkTriggerUtil.packetActionFrames(mTrigger.getActions());

        // Both frame lists are required; if either is null, no packet is built.
        if (conditionFrames != null && actionFrames != null) {
            // The timestamp keeps only the low 32 bits of currentTimeMillis, and the name bytes
            // use the platform default charset.
            TriggerAddRequestPacket packet = TriggerAddRequestPacket.newBuilder()
                    .setPacketType((short) 83)
                    .setTimestamp((int) System.currentTimeMillis())
                    .setMsgId((short) mCurMsgId)
                    .setEnable((byte) (mTrigger.isEnable() ? 1 : 0))
                    .setName(mTrigger.getName().getBytes())
                    .setExtendData(mTrigger.getExtendData())
                    .setActions(actionFrames)
                    .setConditions(conditionFrames)
                    .build();

            byte[] payload;
            try {
                // A serialisation failure is logged and gives a null request without setting an
                // error, unlike the parameter check below.
                payload = TriggerAddRequestPacketPacketParser.toBytes(packet);
            } catch (Exception e) {
                XLog.d(TAG, null, e);
                e.printStackTrace();
                return null;
            }

            // The topic is built from the session id current for the device tag at the moment the
            // request is made.
            final String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
            String topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
            XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
            request.qos = MQTTQoS.AT_LEAST_ONCE;
            request.retain = false;
            request.topic = topic;
            request.payload = payload;
            return request;
        } else {
            // Error 400315 is an XLinkCoreException, so onRetry refuses to retry it; bad trigger
            // parameters therefore fail once.
            setError(new XLinkCoreException("conditions or actions params is invalid", 400315));
            return null;
        }
    }

    /**
     * Mirrors genAddRequest but uses packet type 87 and also sends mTrigger.getId(), so the
     * trigger must already carry the id the gateway assigned.
     */
    private XLinkMQTTRepReqTask.Request genUpdateRequest() {
        List<OptionFrame> conditionFrames = XLinkTriggerUtil.packetConditionFrames(mTrigger.getConditions());
        List<OptionFrame> actionFrames = XLinkTriggerUtil.packetActionFrames(mTrigger.getActions());

        // As with add, a null frame list from XLinkTriggerUtil selects the invalid-parameter
        // branch.
        if (conditionFrames != null && actionFrames != null) {
            TriggerUpdateRequestPacket packet = TriggerUpdateRequestPacket.newBuilder()
                    .setPacketType((short) 87)
                    .setTimestamp((int) System.currentTimeMillis())
                    .setMsgId((short) mCurMsgId)
                    .setTriggerId(mTrigger.getId())
                    .setEnable((byte) (mTrigger.isEnable() ? 1 : 0))
                    .setName(mTrigger.getName().getBytes())
                    .setExtendData(mTrigger.getExtendData())
                    .setActions(actionFrames)
                    .setConditions(conditionFrames)
                    .build();

            byte[] payload;
            try {
                // Failing to serialise the update packet logs the exception and returns a null
                // request without an error.
                payload = TriggerUpdateRequestPacketPacketParser.toBytes(packet);
            } catch (Exception e) {
                XLog.d(TAG, null, e);
                e.printStackTrace();
                return null;
            }

            final String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
            String topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
            XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
            request.qos = MQTTQoS.AT_LEAST_ONCE;
            request.retain = false;
            request.topic = topic;
            request.payload = payload;
            return request;
        } else {
            // Uses the same non-retried 400315 error as the add branch.
            setError(new XLinkCoreException("conditions or actions params is invalid", 400315));
            return null;
        }
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        // Add and update share the same result topic; only responseTopicType tells their replies
        // apart.
        switch (mAction) {
            case ADD:
                return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", sessionId);
            case UPDATE:
                return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", sessionId);
            default:
                return null;
        }
    }

    @Override
    protected short responseTopicType() {
        // Each reply type is one above its request type: 83 gives 84 for add, and 87 gives 88 for
        // update.
        switch (mAction) {
            case ADD:
                return 84;
            case UPDATE:
                return 88;
            default:
                return -1;
        }
    }

    @Override
    protected void onResponse(byte[] payload) {
        // Any action other than ADD or UPDATE drops the reply unparsed.
        switch (mAction) {
            case ADD:
                handleAddResponse(payload);
                break;
            case UPDATE:
                handleUpdateResponse(payload);
                break;
        }
    }

    /**
     * A parse failure prints the trace and returns, leaving the task without a result or error.
     */
    private void handleUpdateResponse(byte[] payload) {
        TriggerUpdateResponsePacket packet;
        try {
            packet = TriggerUpdateResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The short msgId is masked to 0..65535; for example, (short) -2 becomes 65534. A reply
        // belonging to another request is ignored.
        int msgId = packet.msgId & 0xFFFF;
        if (msgId != mCurMsgId) {
            return;
        }

        if (packet.isSuccess()) {
            // A successful update yields the reply's ret code, not a trigger id.
            setResult(Integer.valueOf(packet.ret));
        } else {
            // A failure uses error code 6 with the reply's ret cast to short, as in the add
            // branch.
            setSimpleError(6, (short) packet.ret, "TriggerUpdateResponsePacket is invalid");
        }
    }

    private void handleAddResponse(byte[] payload) {
        TriggerAddResponsePacket packet;
        try {
            // As with update, a reply that cannot be parsed is ignored without setting a result or
            // error.
            packet = TriggerAddResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The same 16-bit masking and message-id match as in handleUpdateResponse.
        int msgId = packet.msgId & 0xFFFF;
        if (msgId != mCurMsgId) {
            return;
        }

        if (packet.isSuccess()) {
            // The trigger receives its new id before the result is set, so the shared trigger
            // already holds the id when the task completes.
            mTrigger.setId(packet.triggerId);
            setResult(Integer.valueOf(packet.triggerId));
        } else {
            // A rejected add leaves the trigger id unchanged.
            setSimpleError(6, (short) packet.ret, "TriggerAddResponsePacket is invalid");
        }
    }

    /**
     * 获取本次请求的msgId
     *
     * @return 此次请求的msgId
     */
    public int getMsgId() {
        return mCurMsgId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        // The key is the session key stored for this device tag and may be null.
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // Retries stop for any XLinkCoreException, including error 400315 from request building;
        // other failures go to the base class's rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static XLinkGatewayLocalAddOrUpdateTriggerTask.Builder newBuilder() {
        return new XLinkGatewayLocalAddOrUpdateTriggerTask.Builder();
    }

    /**
     * Both setAction and setTrigger must be called before build(); the task dereferences the
     * trigger and switches on the action without null checks.
     */
    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalAddOrUpdateTriggerTask, XLinkGatewayLocalAddOrUpdateTriggerTask.Builder, Integer> {

        private XLinkTrigger mTrigger;
        private HandleTriggerAction mAction;

        private Builder() {
        }

        public XLinkGatewayLocalAddOrUpdateTriggerTask.Builder setAction(HandleTriggerAction action) {
            this.mAction = action;
            return this;
        }

        public XLinkGatewayLocalAddOrUpdateTriggerTask.Builder setTrigger(XLinkTrigger trigger) {
            this.mTrigger = trigger;
            return this;
        }

        @Override
        public XLinkGatewayLocalAddOrUpdateTriggerTask build() {
            return new XLinkGatewayLocalAddOrUpdateTriggerTask(this);
        }
    }
}
