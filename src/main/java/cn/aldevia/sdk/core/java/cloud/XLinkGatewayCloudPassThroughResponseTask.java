/*
 * Publishes a PassThroughS2GResponsePacket to a gateway's module topic over MQTT and treats the
 * task as done as soon as the publish succeeds. No reply is awaited: responseTopic returns null,
 * onResponse ignores its data, and the result true is set from onPublishResult. A failed publish
 * sets no result here, and onRetry never allows a retry.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.java.model.gateway.PassThroughS2GResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.PassThroughS2GResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;

public class XLinkGatewayCloudPassThroughResponseTask extends XLinkCloudModulePassthroughMQTTTask<Boolean> {

    /**
     * Starts at 0, so each packet built here is sent with message id 0.
     */
    private int mCurrentMsgId = 0;

    private XLinkGatewayCloudPassThroughResponseTask(Builder builder) {
        super(builder);
    }

    @Override
    protected short responseTopicType() {
        // Required by the base class; this task does not parse replies of this type.
        return 0x0067;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        PassThroughS2GResponsePacket packet = new PassThroughS2GResponsePacket()
                .setMsgId((short) mCurrentMsgId)
                .build();
        byte[] request = null;
        try {
            request = PassThroughS2GResponsePacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request mqttRequest = new XLinkMQTTRepReqTask.Request();
        mqttRequest.qos = MQTTQoS.AT_LEAST_ONCE;
        mqttRequest.retain = false;
        mqttRequest.payload = request;
        // Built from the device id, unlike the session-based module topic the NTP task uses.
        mqttRequest.topic = ProtocolConstant.buildDeviceTopic("$xlink/gateway/{device_id}/module", getCoreDevice().getDeviceId());
        return mqttRequest;
    }

    @Override
    protected void onResponse(byte[] data) {
    }

    @Override
    protected void onPublishResult(boolean success, Throwable error) {
        // Only success sets a result; the error argument is not reported here.
        if (success) {
            setResult(true);
        }
    }

    @Override
    protected String responseTopic() {
        // No reply topic is given, which matches the empty onResponse.
        return null;
    }

    public int getMsgId() {
        return mCurrentMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<Boolean> result) {
       // Failures are final, so the task is never retried.
       return false;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudPassThroughResponseTask, Builder, Boolean> {

        private Builder() {
        }

        @Override
        public XLinkGatewayCloudPassThroughResponseTask build() {
            return new XLinkGatewayCloudPassThroughResponseTask(this);
        }
    }
}
