/*
 * Reads the trigger list stored on a gateway over MQTT and turns the reply into XLinkTrigger
 * objects. provideRequest publishes a packet carrying only its type, timestamp and message id to
 * $r/{device_id}. onResponse parses messages on $s/{device_id}, drops any whose id differs from
 * mCurMsgId, and converts the trigger array with XLinkTriggerUtil before setting the result. An
 * XLinkCoreException error stops retries; every other outcome goes to the base class's retry rule.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.TriggerGetRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.TriggerGetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerGetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.TriggerGetResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.java.util.XLinkTriggerUtil;
import cn.aldevia.sdk.core.model.XLinkTrigger;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.List;

public class XLinkGatewayCloudGetTriggerTask extends XLinkCloudModulePassthroughMQTTTask<List<XLinkTrigger>> {

    private static final String TAG = XLinkGatewayCloudGetTriggerTask.class.getSimpleName();
    /**
     * Fixed for the life of the task; the request sends it cast to short, and onResponse compares
     * the reply id masked to 16 bits, so ids from 0 to 65535 round-trip.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private XLinkGatewayCloudGetTriggerTask(Builder builder) {
        super(builder);
    }

    @Override
    protected short responseTopicType() {
        // Expected reply packet type, one above the request type 0x0059.
        return 0x005a;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        TriggerGetRequestPacket packet = TriggerGetRequestPacket.newBuilder()
                .setPacketType((short) 0x0059)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .build();
        byte[] request = null;
        // Null is returned, not an exception, when the packet cannot be serialized.
        try {
            request = TriggerGetRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request mqttRequest = new XLinkMQTTRepReqTask.Request();
        mqttRequest.qos = MQTTQoS.AT_LEAST_ONCE;
        mqttRequest.retain = false;
        // Unlike the ticket and pairing tasks, this request goes to the $r topic, while the reply
        // still arrives on $s.
        mqttRequest.topic = ProtocolConstant.buildDeviceTopic("$r/{device_id}", getCoreDevice().getDeviceId());
        mqttRequest.payload = request;
        return mqttRequest;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] data) {
        TriggerGetResponsePacket packet = null;
        try {
            // Unparseable data is dropped with no result or error set.
            packet = TriggerGetResponsePacketPacketParser.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Replies carrying other message ids on the same topic are skipped.
        if ((packet.msgId&0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // The raw trigger array is decoded into a list by XLinkTriggerUtil before it becomes
            // the result.
            List<XLinkTrigger> triggers = XLinkTriggerUtil.parseTriggerPacket(packet.triggerArray);
            setResult(triggers);
        } else {
            setSimpleError(6, (short) packet.ret, "TriggerGetResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<List<XLinkTrigger>> result) {
        // Errors of type XLinkCoreException end retrying whatever their code; other outcomes use
        // the base class's rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            int code = ((XLinkCoreException) result.error).getErrorCode();
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudGetTriggerTask, Builder, List<XLinkTrigger>> {

        private Builder() {
        }

        @Override
        public XLinkGatewayCloudGetTriggerTask build() {
            return new XLinkGatewayCloudGetTriggerTask(this);
        }
    }
}
