/*
 * Asks a gateway over MQTT for its stored trigger list and turns the reply into XLinkTrigger
 * objects. The base task takes the encrypted request from provideRequest and publishes it to the
 * gateway session's module topic. It then hands each payload from the session result topic to
 * onResponse, which keeps only the reply carrying this task's message id. Both topics and the
 * encryption key come from the gateway's session, looked up by its device tag, so that session
 * must exist before the task runs.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.TriggerGetRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerGetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerGetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerGetResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.java.util.XLinkTriggerUtil;
import cn.aldevia.sdk.core.model.XLinkTrigger;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 从网关获取触发器配置
 */
public class XLinkGatewayLocalGetTriggerTask extends XLinkLocalEncryptMQTTTask<List<XLinkTrigger>> {
    private static final String TAG = "XLinkGatewayLocalGetTriggerTask";

    /**
     * Fixed once per task instance, so the send and every reply check use the same id; it goes out
     * as a 16-bit short.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayLocalGetTriggerTask(Builder builder) {
        super(builder);
    }

    @Override
    protected short responseTopicType() {
        return 90;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The packet timestamp keeps only the low 32 bits of the millisecond clock, because the
        // long is cast to int.
        TriggerGetRequestPacket dataPointWriteRequestPacket = TriggerGetRequestPacket.newBuilder()
                .setPacketType((short) 89)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .build();
        byte[] payload = null;
        try {
            payload = TriggerGetRequestPacketPacketParser.toBytes(dataPointWriteRequestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // A packet that cannot be serialized yields a null request instead of an exception.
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
        TriggerGetResponsePacket responsePacket = null;
        try {
            responsePacket = TriggerGetResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // A payload that fails to parse sets neither a result nor an error.
            return;
        }

        // 处理的消息的msgId必须与原来的一致
        if ((responsePacket.msgId & 0xffff) != mCurMsgId) {
            // Several gateway tasks build this same result topic, so replies are matched by id.
            // The mask reads the sent short as unsigned: id 40000 goes out as -25536 and masks
            // back to 40000.
            return;
        }

        if (responsePacket.isSuccess()) {
            // The raw trigger array from the reply is converted by XLinkTriggerUtil into the list
            // returned as the task result.
            List<XLinkTrigger> xLinkTriggerList = XLinkTriggerUtil.parseTriggerPacket(responsePacket.triggerArray);
            setResult(xLinkTriggerList);
        } else {
            // The reply's ret code is passed on as the error detail.
            setSimpleError(6, (short)responsePacket.ret, "TriggerGetResponsePacket is invalid");
        }
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        // May be null; the key is the gateway's session key, the same one used by every request in
        // this package.
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalGetTriggerTask, Builder, List<XLinkTrigger>> {

        private Builder() {
        }

        @Override
        public XLinkGatewayLocalGetTriggerTask build() {
            return new XLinkGatewayLocalGetTriggerTask(this);
        }
    }
}
