/*
 * Sends a time-setting request to a gateway, carrying a timezone byte and a target timestamp
 * chosen through the Builder. The task completes with the gateway's own core device once the
 * gateway acknowledges the request. The request is encrypted with the gateway session key and sent
 * to the session module topic. Replies arrive on the session result topic and are matched by
 * message id in onResponse. Errors raised as XLinkCoreException are not retried; other failures
 * follow the base retry rule.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.GatewayNTPRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.GatewayNTPResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.GatewayNTPRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.GatewayNTPResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

/**
 * 网关的子设备授时接口
 */
public class XLinkGatewayLocalNTPTask extends XLinkLocalEncryptMQTTTask<XLinkCoreDevice> {
    private static final String TAG = "XLinkGatewayLocalNTPTask";

    /**
     * Drawn once per instance from the default task config, then sent as a short and compared
     * unsigned against each reply.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private byte mTimezone;
    private long mTimestamp;

    /**
     * Copies the builder's primitive values, so later builder changes do not affect a task that is
     * already built.
     */
    private XLinkGatewayLocalNTPTask(Builder builder) {
        super(builder);
        this.mTimezone = builder.mTimezone;
        this.mTimestamp = builder.mTimestamp;
    }

    @Override
    protected short responseTopicType() {
        return 109;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The target timestamp is sent as the full long, while the packet timestamp is the
        // millisecond clock cut down to an int.
        GatewayNTPRequestPacket gatewayNTPRequestPacket = GatewayNTPRequestPacket.newBuilder()
                .setPacketType((short) 108)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setTimezone(mTimezone)
                .setTargetTimestamp(mTimestamp)
                .build();
        byte[] payload = null;
        try {
            payload = GatewayNTPRequestPacketPacketParser.toBytes(gatewayNTPRequestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // Serialization failure returns a null request rather than throwing.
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
        GatewayNTPResponsePacket responsePacket = null;
        try {
            responsePacket = GatewayNTPResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload is dropped without setting a result or an error.
            return;
        }

        // 处理的消息的msgId必须与原来的一致
        if ((responsePacket.msgId & 0xffff) != mCurMsgId) {
            // Replies to other requests on the shared result topic end up here and are ignored.
            return;
        }

        if (responsePacket.isSuccess()) {
            // Nothing from the reply beyond its success flag is used; the result is the gateway
            // core device itself.
            setResult(getCoreDevice());
        } else {
            // The gateway's ret code becomes the error detail.
            setSimpleError(6, (short)responsePacket.ret, "GatewayNTPResponsePacket is invalid");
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
    public boolean onRetry(Task.Result<XLinkCoreDevice> result) {
        // A core exception ends the task with no retry; any other error, or none, is left to the
        // base rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalNTPTask, Builder, XLinkCoreDevice> {
        /**
         * Unless setTimezone is called, Byte.MIN_VALUE is sent as the timezone; an unset timestamp
         * is sent as 0.
         */
        private byte mTimezone = Byte.MIN_VALUE;
        private long mTimestamp;

        private Builder() {
        }

        public Builder setTimezone(byte timezone) {
            mTimezone = timezone;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            mTimestamp = timestamp;
            return this;
        }

        @Override
        public XLinkGatewayLocalNTPTask build() {
            return new XLinkGatewayLocalNTPTask(this);
        }
    }
}
