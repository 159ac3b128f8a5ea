/*
 * Sends a pass-through payload to a gateway over local MQTT and waits for the matching result. The
 * constructor takes a message id from the shared TaskConfig. provideRequest wraps the builder's
 * XLinkPassThrough data into a type-104 packet and publishes it to the session's module topic.
 * onResponse parses type-105 replies from the session result topic. A reply counts only if its
 * message id equals the one sent, and its ret then becomes either the result or an error. Payloads
 * are encrypted with the session key, and XLinkCoreException failures are not retried.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.PassThroughS2GRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.PassThroughS2GResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.PassThroughS2GRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.PassThroughS2GResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkPassThrough;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

/**
 *
 * 主动传递
 */
public class XLinkGatewayLocalPassThroughTask extends XLinkLocalEncryptMQTTTask<Integer> {

    /**
     * Fixed at construction, so each packet this task builds carries the same id that onResponse
     * checks replies against.
     */
    private int mCurrentMsgId;

    /**
     * Kept so that provideRequest can read the pass-through data when the packet is built.
     */
    private Builder mBuilder;
    private XLinkGatewayLocalPassThroughTask(Builder builder) {
        super(builder);
        mBuilder = builder;
        mCurrentMsgId = TaskConfig.getInstance().getMessageId();
    }

    @Override
    public void onStart(Task<Integer> task) {
        // Missing data is reported as an error before the base start runs, because provideRequest
        // dereferences mData directly.
        if(mBuilder == null || mBuilder.mData == null){
            setError(new NullPointerException("XLinkGatewayCloudPassThroughTask builder or builder data can not be null"));
        }
        super.onStart(task);
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The cast to int keeps only the low 32 bits of the millisecond clock.
        PassThroughS2GRequestPacket packet = PassThroughS2GRequestPacket.newBuilder()
                .setPacketType((short) 104)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurrentMsgId)
                .setPayloadType((byte) mBuilder.mData.getType())
                .setPayload(mBuilder.mData.getPayloadBytes())
                .build();
        byte[] payload = null;
        try {
            payload = PassThroughS2GRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.payload = payload;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        return request;
    }

    @Override
    protected void onResponse(byte[] payload) {
        XLog.d("passthrougth:", ByteUtil.bytesToHex(payload));
        PassThroughS2GResponsePacket packet;
        try {
            packet = PassThroughS2GResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The mask reads the reply id as unsigned 0..65535, so a reply carrying 4464 matches only
        // if mCurrentMsgId is 4464. Replies meant for other requests on the shared result topic
        // are ignored and the task keeps waiting.
        if ((packet.msgId & 0xFFFF) != mCurrentMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // The cast happens before the mask, so only the low 8 bits survive: a ret of 0x1FF
            // yields 255.
            setResult((int)packet.ret & 0xff);
        } else {
            setSimpleError(6, (short)packet.ret, "gateway cloud pass through response fail");
        }
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", sessionId);
    }

    @Override
    protected short responseTopicType() {
        return 105;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    /**
     * XLinkCoreException 错误不进行重试
     */
    @Override
    public boolean onRetry(Task.Result<Integer> previousResult) {

        // Null results, results without an error, and other error types all go to the base retry
        // policy.
        if (previousResult == null || previousResult.error == null || !(previousResult.error instanceof XLinkCoreException)) {
            return super.onRetry(previousResult);
        }
        return false;
    }

    public int getMsgId() {
        return this.mCurrentMsgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalPassThroughTask, Builder, Integer> {

        private XLinkPassThrough mData;

        private Builder() {
        }

        public Builder setXLinkPassThrough(XLinkPassThrough data) {
            mData = data;
            return this;
        }

        @Override
        public XLinkGatewayLocalPassThroughTask build() {
            return new XLinkGatewayLocalPassThroughTask(this);
        }
    }
}
