/*
 * Reads attributes from a gateway over locally encrypted MQTT and returns them as a list of
 * XLinkDeviceAttribute. provideRequest serializes a request packet carrying an attribute type and
 * this task's message id and publishes it to the session's "subdevice" topic. The base class waits
 * on the session's result topic for packet type 0x1B and passes payloads to onResponse. onResponse
 * drops responses whose message id differs from this task's, then either converts the packet's
 * option frames into attributes or records the gateway's ret code as an error. The session id and
 * key come from DeviceHelper for the task's device.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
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

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalGetAttributeTask extends XLinkLocalEncryptMQTTTask<List<XLinkDeviceAttribute>> {
    private static final String TAG = "XLinkGatewayLocalGetAttributeTask";

    private int mAttributeType;
    /**
     * Fixed when the task is created, so every retry sends the same id and a reply to any attempt
     * is accepted.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();


    private XLinkGatewayLocalGetAttributeTask(Builder builder) {
        super(builder);
        mAttributeType = builder.mAttributeType;
    }




    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // Only the low 8 bits of the attribute type are sent, so the builder default 255 goes out
        // as byte -1 (0xFF).
        GetAttributeRequestPacket packet = GetAttributeRequestPacket.newBuilder()
                .setPacketType((short) 0x1A)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setType((byte) mAttributeType)
                .build();

        byte[] payload;
        try {
            payload = GetAttributeRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());

        final XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Requests go to the "subdevice" topic, unlike the trigger and category tasks, which use
        // "module"; replies still come on the shared session result topic.
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/subdevice", session);
        request.payload = payload;
        return request;
    }

    @Override
    protected short responseTopicType() {
        return (short) 0x1B;
    }

    @Override
    protected String responseTopic() {
        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", session);
    }

    @Override
    protected void onResponse(byte[] payload) {
        GetAttributeResponsePacket packet;
        try {
            packet = GetAttributeResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Masking with 0xFFFF reads the 16-bit id unsigned, e.g. short -32768 becomes 32768,
        // before comparing it with mCurMsgId.
        int msgId = packet.msgId & 0xFFFF;
        if (msgId != mCurMsgId) {
            // Another request's response on the same topic is skipped without setting a result or
            // an error.
            return;
        }

        if (packet.isSuccess()) {
            // A successful packet whose attrCount is 0 yields an empty list rather than an error.
            setResult(handleResponsePacket(packet));
        } else {
            setSimpleError(6, (short) packet.ret, "GetAttributeResponsePacket is invalid");
        }
    }

    private List<XLinkDeviceAttribute> handleResponsePacket(GetAttributeResponsePacket packet) {
        // The emptiness check uses attrCount, not the attributes list, so when the count is 0 the
        // list is never read.
        if (packet == null || packet.attrCount == 0) {
            return Collections.emptyList();
        }

        List<XLinkDeviceAttribute> list = new ArrayList<>();
        // Each option frame keeps its type, length and raw value, in the order they arrive in the
        // packet.
        for (OptionFrame frame : packet.attributes) {
            XLinkDeviceAttribute attribute = new XLinkDeviceAttribute(
                    frame.packetType,
                    frame.packetLen,
                    frame.packetValue
            );
            list.add(attribute);
        }
        return list;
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
    public boolean onRetry(Task.Result<List<XLinkDeviceAttribute>> result) {
        // XLinkCoreException errors are final; other errors fall through to the superclass's retry
        // decision.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalGetAttributeTask, XLinkGatewayLocalGetAttributeTask.Builder, List<XLinkDeviceAttribute>> {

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
        public XLinkGatewayLocalGetAttributeTask build() {
            return new XLinkGatewayLocalGetAttributeTask(this);
        }
    }
}
