/*
 * Sends a pass-through payload to a gateway module over MQTT and turns the gateway's reply into an
 * integer result. The builder carries an XLinkPassThrough. Its type and bytes go into a type-104
 * request packet, tagged with a message id taken when the task is built. provideRequest publishes
 * that packet to the gateway module topic, and onResponse accepts only a reply on the session
 * result topic that echoes the same id. A successful reply yields the low byte of its ret field, a
 * failed one an error carrying ret, and XLinkCoreException errors stop retries.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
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

public class XLinkGatewayCloudPassThroughTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {
    private XLinkGatewayCloudPassThroughTask.Builder mBuilder;
    /**
     * Taken once at construction, so every send of this task, retries included, carries the same
     * id, and replies are matched against it.
     */
    private int mCurrentMsgId;

    private XLinkGatewayCloudPassThroughTask(XLinkGatewayCloudPassThroughTask.Builder builder) {
        super(builder);
        mBuilder = builder;
        mCurrentMsgId = TaskConfig.getInstance().getMessageId();
    }

    @Override
    public void onStart(Task<Integer> owner) {
        // A missing builder or payload is reported as an error before the base start logic runs.
        if ((mBuilder == null) || (mBuilder.mData == null)) {
            setError(new NullPointerException("XLinkGatewayCloudPassThroughTask builder or builder data can not be null"));
        }
        super.onStart(owner);
    }


    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        PassThroughS2GRequestPacket packet = PassThroughS2GRequestPacket.newBuilder()
                .setPacketType((short) 104)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurrentMsgId)
                .setPayloadType((byte) mBuilder.mData.getType())
                .setPayload(mBuilder.mData.getPayloadBytes())
                .build();

        byte[] payload;
        try {
            payload = PassThroughS2GRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            // A serialization failure is logged and no request is produced.
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.payload = payload;
        // The device-id placeholder is filled with this device's id.
        request.topic = ProtocolConstant.buildDeviceTopic("$xlink/gateway/{device_id}/module", getCoreDevice().getDeviceId());

        return request;
    }

    @Override
    protected void onResponse(byte[] payload) {
        PassThroughS2GResponsePacket packet;
        try {
            packet = PassThroughS2GResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Replies for other messages on the shared result topic are dropped without setting a
        // result or error.
        if ((packet.msgId & 0xFFFF) != mCurrentMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // Only the low 8 bits of ret are kept, so 0x1FF gives 255 and a byte value of -1 also
            // gives 255.
            setResult(packet.ret & 0xFF);
        } else {
            setSimpleError(6, (short) packet.ret, "gateway cloud pass through response fail");
        }
    }

    @Override
    protected short responseTopicType() {
        // Packet type expected on the response topic, paired with the request's 104.
        return 105;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$xlink/gateway/session/{device_id}/result", getCoreDevice().getDeviceId());
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // An XLinkCoreException ends retrying; a missing result, a missing error or any other
        // error is left to the base retry policy.
        if (result == null || result.error == null) {
            return super.onRetry(result);
        } else {
            if (result.error instanceof XLinkCoreException) {
                return false;
            } else {
                return super.onRetry(result);
            }
        }
    }

    public int getMsgId() {
        return mCurrentMsgId;
    }

    public static XLinkGatewayCloudPassThroughTask.Builder newBuilder() {
        return new XLinkGatewayCloudPassThroughTask.Builder();
    }

    /**
     * Collects the pass-through payload for the task; the remaining settings come from the base
     * builder.
     */
    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudPassThroughTask, XLinkGatewayCloudPassThroughTask.Builder, Integer> {

        private XLinkPassThrough mData;

        private Builder() {
        }

        public XLinkGatewayCloudPassThroughTask.Builder setXLinkPassThrough(XLinkPassThrough data) {
            mData = data;
            return this;
        }

        @Override
        public XLinkGatewayCloudPassThroughTask build() {
            return new XLinkGatewayCloudPassThroughTask(this);
        }
    }
}
