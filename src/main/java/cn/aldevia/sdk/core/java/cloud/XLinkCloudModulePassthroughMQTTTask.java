package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.protocol.GatewayProtocol;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;

/**
 * A request to the gateway module itself (categories, triggers, time, passthrough data) through
 * the cloud: wrapped in a module-passthrough packet (type 27) on $r/{device_id}, answered wrapped
 * in a passthrough response (type 28) on $s/{device_id}.
 */
public abstract class XLinkCloudModulePassthroughMQTTTask<T> extends XLinkCloudPassthroughMQTTTask<T> {

    protected XLinkCloudModulePassthroughMQTTTask(Builder builder) {
        super(builder);
    }

    @Override
    protected PassThroughInfo passThroughRequestInfo() {
        return new PassThroughInfo(ProtocolConstant.buildDeviceTopic(GatewayProtocol.PACKET_GATEWAY_TOPIC_CLOUD_PASSTHROUGH_MODULE_REQUEST,
                getCoreDevice().getDeviceId()), GatewayProtocol.PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_MODULE_REQUEST);
    }

    @Override
    protected PassThroughInfo passThroughResponseInfo() {
        return new PassThroughInfo(ProtocolConstant.buildDeviceTopic(GatewayProtocol.PACKET_GATEWAY_TOPIC_CLOUD_PASSTHROUGH_RESPONSE,
                getCoreDevice().getDeviceId()), GatewayProtocol.PACKET_TYPE_GATEWAY_CLOUD_PASSTHROUGH_RESPONSE);
    }

    public static abstract class Builder<T extends XLinkCloudModulePassthroughMQTTTask<V>, B extends Builder, V>
            extends XLinkCloudPassthroughMQTTTask.Builder<T, B, V> {
    }
}
