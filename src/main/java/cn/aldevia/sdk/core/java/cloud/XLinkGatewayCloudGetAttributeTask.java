/*
 * Reads a device's attributes over MQTT and returns them as a list of XLinkDeviceAttribute.
 * provideRequest serialises a type-26 packet holding the requested attribute type and this task's
 * message id and publishes it at least once to the device's "$q" topic. The type-27 reply on the
 * "$s" topic reaches onResponse, which ignores replies for other message ids and converts a
 * successful one through handleResponsePacket. The message id is fixed at construction, so retries
 * reuse it.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.GetAttributeRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.GetAttributeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetAttributeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetAttributeResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkDeviceAttribute;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XLinkGatewayCloudGetAttributeTask extends XLinkCloudDevicePassthroughMQTTTask<List<XLinkDeviceAttribute>> {
    private static final String TAG = "XLinkGatewayGetAttributeTask";

    /**
     * Drawn once per task and shared by provideRequest and onResponse, so a reply to any send of
     * this task, retries included, is accepted.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private int mAttributeType;

    private XLinkGatewayCloudGetAttributeTask(Builder builder) {
        super(builder);
        mAttributeType = builder.mAttributeType;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        GetAttributeRequestPacket packet = GetAttributeRequestPacket.newBuilder()
                .setPacketType((short) 26)
                .setTimestamp((int)(System.currentTimeMillis()))
                .setMsgId((short)mCurMsgId)
                .setType((byte)mAttributeType)
                .build();
        byte[] payload;
        try {
            payload = GetAttributeRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // Serialisation failure is printed and yields a null request instead of throwing.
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
    protected void onResponse(byte[] payload) {
        GetAttributeResponsePacket packet = null;
        try {
            packet = GetAttributeResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Replies with another id are ignored without result or error, leaving the task waiting;
        // e.g. id 40000, sent as short -25536, comes back as -25536 & 0xffff = 40000 and matches.
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            setResult(handleResponsePacket(packet));
        } else {
            setSimpleError(6, (short)packet.ret, "GetAttributeResponsePacket is invalid");
        }
    }

    @Override
    protected short responseTopicType() {
        return 27;
    }

    /**
     * Builds one attribute per OptionFrame from its type, length and value, keeping the frames'
     * order.
     */
    private List<XLinkDeviceAttribute> handleResponsePacket(GetAttributeResponsePacket packet) {
        // A reply reporting zero attributes yields the immutable empty list, so callers must not
        // add to the result.
        if (packet == null || packet.attrCount == 0) {
            return Collections.emptyList();
        }
        List<XLinkDeviceAttribute> deviceAttributeList = new ArrayList<>();
        // The loop walks the parsed frames, not attrCount, so the list length follows the frames
        // actually present.
        for (OptionFrame frame: packet.attributes) {
            deviceAttributeList.add(new XLinkDeviceAttribute(frame.packetType, frame.packetLen, frame.packetValue));
        }
        return deviceAttributeList;
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<List<XLinkDeviceAttribute>> lastTurn) {
        // An XLinkCoreException in the last turn stops retrying; other outcomes are left to the
        // parent.
        if (lastTurn.error != null && lastTurn.error instanceof XLinkCoreException) {
            ((XLinkCoreException)lastTurn.error).getErrorCode();
            return false;
        }
        return super.onRetry(lastTurn);
    }

    public static class Builder extends XLinkCloudDevicePassthroughMQTTTask.Builder<XLinkGatewayCloudGetAttributeTask, Builder, List<XLinkDeviceAttribute>> {
        /**
         * Used when setAttributeType is never called.
         */
        private int mAttributeType = 255;

        private Builder() {

        }

        public Builder setAttributeType(int attributeType) {
            mAttributeType = attributeType;
            return this;
        }

        @Override
        public XLinkGatewayCloudGetAttributeTask build() {
            return new XLinkGatewayCloudGetAttributeTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
