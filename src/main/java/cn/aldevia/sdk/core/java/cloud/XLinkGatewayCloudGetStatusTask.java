/*
 * Reads a device's status over MQTT and returns it as one XLinkDeviceStatus. provideRequest
 * serialises a type-30 packet holding only the type, a timestamp and this task's message id, and
 * publishes it at least once to the device's "$q" topic. The type-31 reply on the "$s" topic
 * reaches onResponse, which ignores replies for other message ids and builds the status from a
 * successful one. The message id is fixed at construction, so retries reuse it.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.GetStatusRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.GetStatusResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetStatusRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetStatusResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkDeviceStatus;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

public class XLinkGatewayCloudGetStatusTask extends XLinkCloudDevicePassthroughMQTTTask<XLinkDeviceStatus> {
    private static final String TAG = "XLinkGatewayCloudGetStatusTask";
    /**
     * Drawn once per task and read by both provideRequest and onResponse, so a reply to any send
     * of this task, retries included, matches.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayCloudGetStatusTask(Builder builder) {
        super(builder);
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        GetStatusRequestPacket packet = GetStatusRequestPacket.newBuilder()
                .setPacketType((short) 30)
                .setTimestamp((int)(System.currentTimeMillis()))
                .setMsgId((short)mCurMsgId)
                .build();
        byte[] payload;
        try {
            payload = GetStatusRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialisation failure is printed and yields a null request rather than an
            // exception.
            return null;
        }
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$q/{device_id}", getCoreDevice().getDeviceId());
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected short responseTopicType() {
        return 31;
    }

    @Override
    protected void onResponse(byte[] payload) {
        GetStatusResponsePacket packet;
        try {
            packet = GetStatusResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A reply with another id belongs to a different request on the shared topic; returning
        // sets neither result nor error, so the task keeps waiting.
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            setResult(handleResponsePacket(packet));
        } else {
            setSimpleError(6, (short)packet.ret, "GetStatusResponsePacket is invalid");
        }
    }

    private XLinkDeviceStatus handleResponsePacket(GetStatusResponsePacket packet) {
        // Copies the reply's mode, connection state and paired client into the status unchanged.
        XLinkDeviceStatus deviceStatus = new XLinkDeviceStatus(packet.mode, packet.connectionState, packet.pairedClient);
        return deviceStatus;
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<XLinkDeviceStatus> lastTurn) {
        // An XLinkCoreException in the last turn ends retrying; other errors, or none, go to the
        // parent's retry rule.
        if (lastTurn.error != null && lastTurn.error instanceof XLinkCoreException) {
            ((XLinkCoreException)lastTurn.error).getErrorCode();
            return false;
        }
        return super.onRetry(lastTurn);
    }

    public static class Builder extends XLinkCloudDevicePassthroughMQTTTask.Builder<XLinkGatewayCloudGetStatusTask, Builder, XLinkDeviceStatus> {
        private Builder() {}

        @Override
        public XLinkGatewayCloudGetStatusTask build() {
            return new XLinkGatewayCloudGetStatusTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
