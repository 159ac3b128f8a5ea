/*
 * Lets a cloud task travel through a proxy topic. The outgoing payload is wrapped in a TLV packet
 * whose type and topic come from passThroughRequestInfo. The reply is expected on the topic and
 * type from passThroughResponseInfo. When the base task records the real response topic and type,
 * they are stashed and the proxy values are passed on instead. interceptResponse puts the real
 * ones back and unwraps the TLV value before the subclass parses it.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.java.model.TLVPacket;
import cn.aldevia.sdk.core.java.model.parse.model.TLVPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;

abstract class XLinkCloudPassthroughMQTTTask<T> extends XLinkCloudMQTTTask<T> {

    private static final String TAG = "XLinkCloudPassthroughMQTTTask";

    /**
     * Pairs a proxy topic with the TLV packet type used on it.
     */
    protected static final class PassThroughInfo {
        public String topic;
        public short topicType;
        public PassThroughInfo(String topic, short topicType) {
            this.topic = topic;
            this.topicType = topicType;
        }
    }

    /**
     * Hold the real response topic and type while the proxy ones are active. They are restored in
     * interceptResponse.
     */
    private String mTargetPendingTopic;
    private short mTargetPendingTopicType;

    protected XLinkCloudPassthroughMQTTTask(Builder builder) {
        super(builder);
    }

    @Override
    protected Request interceptRequest(Request oRequest) {
        PassThroughInfo passthroughInfo = passThroughRequestInfo();
        // With no request or no passthrough info, the request passes to the base unchanged.
        if (oRequest != null && passthroughInfo != null) {
            TLVPacket packet = TLVPacket.newBuilder()
                    .setPacketType(passthroughInfo.topicType)
                    .setPacketValue(oRequest.payload)
                    .build();
            byte[] tlvBytes = null;
            try {
                tlvBytes = TLVPacketPacketParser.toBytes(packet);
            } catch (Exception e) {
                XLog.d(TAG,null,e);
                e.printStackTrace();
                // A request that cannot be wrapped yields null here rather than an unwrapped
                // request.
                return null;
            }

            // The request is redirected only after wrapping succeeds, so a serialization failure
            // leaves its topic and payload as they were.
            oRequest.topic = passthroughInfo.topic;
            oRequest.payload = tlvBytes;
        }
        return super.interceptRequest(oRequest);
    }

    @Override
    protected byte[] interceptResponse(byte[] oResponse) {
        //restore topic before unpack proxy topic
        super.setPendingResponseTopic(mTargetPendingTopic);
        super.setPendingResponseTopicType(mTargetPendingTopicType);
        // If the reply cannot be parsed as a TLV packet, the raw bytes are passed on as received.
        byte[] tlvBytes = oResponse;
        try {
            TLVPacket packet = TLVPacketPacketParser.parse(oResponse);
            tlvBytes = packet.packetValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.interceptResponse(tlvBytes);
    }

    @Override
    protected void setPendingResponseTopic(String pendingResponseTopic) {
        // The subclass is asked again on each call, so the choice follows whatever it returns at
        // that moment.
        PassThroughInfo passthroughInfo = passThroughResponseInfo();
        if (passthroughInfo != null) {
            mTargetPendingTopic = pendingResponseTopic;
            // set proxy topic before unpack real topic
            super.setPendingResponseTopic(passthroughInfo.topic);
        } else {
            super.setPendingResponseTopic(pendingResponseTopic);
        }
    }

    @Override
    protected void setPendingResponseTopicType(short pendingResponseTopicType) {
        // Mirrors setPendingResponseTopic, holding back the real type while the proxy type is
        // passed to the base.
        PassThroughInfo passthroughInfo = passThroughResponseInfo();
        if (passthroughInfo != null) {
            mTargetPendingTopicType = pendingResponseTopicType;
            // set proxy topic type before unpack real topic type
            super.setPendingResponseTopicType(passthroughInfo.topicType);
        } else {
            super.setPendingResponseTopicType(pendingResponseTopicType);
        }
    }

    /**
     * Returning null sends the request on its own topic without a TLV wrapper.
     */
    protected abstract PassThroughInfo passThroughRequestInfo();

    protected abstract PassThroughInfo passThroughResponseInfo();

    public static abstract class Builder<T extends XLinkCloudPassthroughMQTTTask<V>,B extends Builder,V>
            extends XLinkCloudMQTTTask.Builder<T,B,V> {

    }
}
