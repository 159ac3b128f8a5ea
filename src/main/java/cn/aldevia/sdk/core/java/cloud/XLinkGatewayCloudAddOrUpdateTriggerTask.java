/*
 * Adds or updates a scene trigger on a gateway device by MQTT request and reply, choosing the
 * packet by the HandleTriggerAction given to the builder. provideRequest, responseTopicType and
 * onResponse each switch on that action, so for ADD and UPDATE the request packet, the expected
 * reply type and the reply parser agree. The trigger's conditions and actions are first converted
 * to option frames, and if either conversion returns null the task gets an XLinkCoreException
 * before anything is sent. A successful add writes the new id into the caller's XLinkTrigger and
 * returns it, while a successful update returns the reply's ret value.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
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

/**
 * MQTT 添加或更新场景
 */
public class XLinkGatewayCloudAddOrUpdateTriggerTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {
    private static final String TAG = "XLinkGatewayCloudAddOrUpdateTriggerTask";

    /**
     * Both request kinds share this id. It is taken once in the constructor so that replies can be
     * matched against it.
     */
    private int mCurMsgId;

    private HandleTriggerAction mAction;
    /**
     * The trigger is held by reference, not copied, so the setId in handleAddResponse is visible
     * to whoever passed the trigger in.
     */
    private XLinkTrigger mTrigger;

    private XLinkGatewayCloudAddOrUpdateTriggerTask(Builder builder) {
        super(builder);
        mCurMsgId = TaskConfig.defaultConfig().getMessageId();
        mTrigger = builder.mTrigger;
        mAction = builder.mAction;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {

        XLinkMQTTRepReqTask.Request request = null;

        // A null action throws NullPointerException at this switch, and any value other than ADD
        // or UPDATE leaves the request null.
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

    private XLinkMQTTRepReqTask.Request genAddRequest(){
        // 数据处理
        List<OptionFrame> optionFrames = XLinkTriggerUtil.packetConditionFrames(mTrigger.getConditions());
        // If either conversion returns null, the trigger's conditions or actions are treated as
        // invalid.
        List<OptionFrame> actionFrames = XLinkTriggerUtil.packetActionFrames(mTrigger.getActions());
        if (optionFrames == null || actionFrames == null) {
            XLog.d(TAG, "conditions and actions are null");
            // Error 400315 is set before any request exists, and because it is an
            // XLinkCoreException, onRetry refuses to retry it.
            setError(new XLinkCoreException("conditions or actions params is invalid", 400315));
            return null;
        }
        // A null trigger name throws NullPointerException during this chain, since getBytes runs
        // outside any try, and the name is encoded with the platform default charset.
        TriggerAddRequestPacket requestPacket = TriggerAddRequestPacket.newBuilder()
                .setPacketType((short) 83)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setEnable((byte) (mTrigger.isEnable() ? 1 : 0))
                .setName(mTrigger.getName().getBytes())
                .setExtendData(mTrigger.getExtendData())
                .setActions(actionFrames)
                .setConditions(optionFrames)
                .build();
        byte[] payload = null;
        try {
            // Serialization errors are only printed, and null is returned with no error set.
            payload = TriggerAddRequestPacketPacketParser.toBytes(requestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$r/{device_id}", getCoreDevice().getDeviceId());
        request.payload = payload;
        return request;
    }

    /**
     * This mirrors genAddRequest, except that the packet type differs and mTrigger.getId() is
     * included to name the trigger being changed.
     */
    private XLinkMQTTRepReqTask.Request genUpdateRequest(){
        // 数据处理
        List<OptionFrame> optionFrames = XLinkTriggerUtil.packetConditionFrames(mTrigger.getConditions());
        List<OptionFrame> actionFrames = XLinkTriggerUtil.packetActionFrames(mTrigger.getActions());
        if (optionFrames == null || actionFrames == null) {
            setError(new XLinkCoreException("conditions or actions params is invalid", 400315));
            return null;
        }
        TriggerUpdateRequestPacket requestPacket = TriggerUpdateRequestPacket.newBuilder()
                .setPacketType((short) 87)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setTriggerId(mTrigger.getId())
                .setEnable((byte) (mTrigger.isEnable() ? 1 : 0))
                .setName(mTrigger.getName().getBytes())
                .setExtendData(mTrigger.getExtendData())
                .setActions(actionFrames)
                .setConditions(optionFrames)
                .build();
        byte[] payload = null;
        try {
            payload = TriggerUpdateRequestPacketPacketParser.toBytes(requestPacket);
        } catch (Exception e) {
            e.printStackTrace();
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
        String topic = null;
        // Both actions listen on the same "$s" device topic; the two differ only in the value from
        // responseTopicType.
        switch (mAction) {
            case ADD:
                topic = ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
                break;
            case UPDATE:
                topic = ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
                break;
        }
        return topic;
    }

    @Override
    protected short responseTopicType() {
        // -1 remains for any action other than ADD or UPDATE.
        short topic = -1;
        switch (mAction) {
            case ADD:
                topic = 84;
                break;
            case UPDATE:
                topic = 88;
                break;
        }
        return topic;
    }

    @Override
    protected void onResponse(byte[] bytes) {

        // Dispatching on the same action that built the request means the reply is parsed with the
        // matching packet parser.
        switch (mAction) {
            case ADD:
                handleAddResponse(bytes);
                break;
            case UPDATE:
                handleUpdateResponse(bytes);

                break;
        }
    }

    private void handleUpdateResponse(byte[] bytes) {
        TriggerUpdateResponsePacket responsePacket = null;
        try {
            responsePacket = TriggerUpdateResponsePacketPacketParser.parse(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 过滤 MsgId 不相同的
        if ((responsePacket.msgId & 0xFFFF) != mCurMsgId) {
            // The reply id is masked to 16 bits to match the (short) cast applied when the request
            // was built, so ids above 32767 still compare equal before a mismatch is skipped.
            return;
        }
        if (responsePacket.isSuccess()) {
            // The update reply carries no trigger id, so the result is the ret code that isSuccess
            // accepted.
            setResult(Integer.valueOf(responsePacket.ret));
        } else {
            // The device's ret is passed through as a short to build the error, which onRetry then
            // treats as final.
            setSimpleError(6, (short) responsePacket.ret, "TriggerUpdateResponsePacket is invalid");
        }
    }

    private void handleAddResponse(byte[] bytes) {
        TriggerAddResponsePacket addResponsePacket = null;
        try {
            addResponsePacket = TriggerAddResponsePacketPacketParser.parse(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 过滤 MsgId 不相同的
        if ((addResponsePacket.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (addResponsePacket.isSuccess()) {
            // The id is written into the caller's trigger before setResult, so the object already
            // holds it when the task completes.
            mTrigger.setId(addResponsePacket.triggerId);
            setResult(addResponsePacket.triggerId);
        } else {
            setSimpleError(6, (short) addResponsePacket.ret, "TriggerAddResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // Retries are blocked for every XLinkCoreException, including the parameter error from
        // genAddRequest or genUpdateRequest and device-reported failures.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudAddOrUpdateTriggerTask, Builder, Integer> {

        private HandleTriggerAction mAction;
        private XLinkTrigger mTrigger;

        private Builder() {
        }

        /**
         * This must be set, because the constructor copies it without checks and the request,
         * reply type and parser are all chosen from it.
         */
        public Builder setAction(HandleTriggerAction action) {
            this.mAction = action;
            return this;
        }

        public Builder setTrigger(XLinkTrigger trigger) {
            this.mTrigger = trigger;
            return this;
        }

        @Override
        public XLinkGatewayCloudAddOrUpdateTriggerTask build() {
            return new XLinkGatewayCloudAddOrUpdateTriggerTask(this);
        }
    }

}
