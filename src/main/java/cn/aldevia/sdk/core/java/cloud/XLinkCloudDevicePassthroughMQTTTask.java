package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.protocol.GatewayProtocol;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

/**
 * A gateway request about its sub-devices through the cloud: the request goes wrapped in a
 * device-passthrough packet (type 26) on $q/{device_id}, the answer comes back wrapped in a
 * passthrough response (type 28) on $s/{device_id}.
 */
public abstract class XLinkCloudDevicePassthroughMQTTTask<T> extends XLinkCloudPassthroughMQTTTask<T> {

    protected XLinkCloudDevicePassthroughMQTTTask(Builder builder) {
        super(builder);
    }

    @Override
    protected PassThroughInfo passThroughRequestInfo() {
        return new PassThroughInfo(ProtocolConstant.buildDeviceTopic(GatewayProtocol.PACKET_GATEWAY_TOPIC_CLOUD_PASSTHROUGH_DEVICE_REQUEST,
                getCoreDevice().getDeviceId()), GatewayProtocol.PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_DEVICE_REQUEST);
    }

    @Override
    protected PassThroughInfo passThroughResponseInfo() {
        return new PassThroughInfo(ProtocolConstant.buildDeviceTopic(GatewayProtocol.PACKET_GATEWAY_TOPIC_CLOUD_PASSTHROUGH_RESPONSE,
                getCoreDevice().getDeviceId()), GatewayProtocol.PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_RESPONSE);
    }

    public static abstract class Builder<T extends XLinkCloudDevicePassthroughMQTTTask<V>, B extends Builder, V>
            extends XLinkCloudPassthroughMQTTTask.Builder<T, B, V> {
    }
}
