/*
 * Sends a target time and timezone to a gateway through its MQTT session topics and reports the
 * gateway device back once the gateway accepts them. The session id is looked up from the device
 * tag through DeviceHelper each time a topic is built, both for the
 * $xlink/gateway/{session_id}/module request topic and for the matching result topic. onResponse
 * accepts only the reply whose message id equals mCurMsgId. Success yields getCoreDevice() itself,
 * and failure yields an error carrying the reply's ret code. Timezone and target timestamp come
 * from Builder.
 */
package cn.aldevia.sdk.core.java.cloud;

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

public class XLinkGatewayCloudNTPTask extends XLinkCloudModulePassthroughMQTTTask<XLinkCoreDevice> {

    private static final String TAG = "XLinkGatewayLocalNTPTask";
    private byte mTimezone;
    private long mTimestamp;
    /**
     * One id per task; it goes out cast to short and is compared with the reply id masked to 16
     * bits.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayCloudNTPTask(Builder builder) {
        super(builder);
        mTimezone = builder.mTimezone;
        mTimestamp = builder.mTimestamp;
    }

    @Override
    protected short responseTopicType() {
        // Expected reply packet type, one above the request type 0x006c.
        return 0x006d;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The header timestamp is the current clock cast to int and is separate from the caller's
        // target timestamp sent in the body.
        GatewayNTPRequestPacket packet = GatewayNTPRequestPacket.newBuilder()
                .setPacketType((short) 0x006c)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setTimezone(mTimezone)
                .setTargetTimestamp(mTimestamp)
                .build();
        byte[] request = null;
        try {
            request = GatewayNTPRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The session id is resolved from the device tag at send time, so the topic follows
        // whatever session DeviceHelper returns at that moment.
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        XLinkMQTTRepReqTask.Request mqttRequest = new XLinkMQTTRepReqTask.Request();
        mqttRequest.qos = MQTTQoS.AT_LEAST_ONCE;
        mqttRequest.retain = false;
        mqttRequest.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        mqttRequest.payload = request;
        return mqttRequest;
    }

    @Override
    protected String responseTopic() {
        // Replies come on a result topic under the same session id as the request's module topic.
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", DeviceHelper.getSessionId(getCoreDevice().getDeviceTag()));
    }

    @Override
    protected void onResponse(byte[] data) {
        GatewayNTPResponsePacket packet = null;
        try {
            // No result or error is set when parsing fails.
            packet = GatewayNTPResponsePacketPacketParser.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if ((packet.msgId&0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // The result is the task's own core device; nothing from the reply is copied into it.
            setResult(getCoreDevice());
        } else {
            setSimpleError(6, (short) packet.ret, "GatewayNTPResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<XLinkCoreDevice> result) {
        // An XLinkCoreException ends retrying; other results use the base class's rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudNTPTask, Builder, XLinkCoreDevice> {

        /**
         * Sent as the timezone when setTimezone is never called.
         */
        private byte mTimezone = -128;
        /**
         * Stays 0 unless setTimestamp is called.
         */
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
        public XLinkGatewayCloudNTPTask build() {
            return new XLinkGatewayCloudNTPTask(this);
        }
    }
}
