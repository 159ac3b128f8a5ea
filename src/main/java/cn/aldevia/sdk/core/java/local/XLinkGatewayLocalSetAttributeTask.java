/*
 * Writes a list of attributes to a gateway sub-device over a local encrypted MQTT session and, on
 * success, returns the task's own core device. provideRequest turns each XLinkDeviceAttribute into
 * an OptionFrame and packs the frames into a type-28 packet with this task's message id. It
 * publishes that packet to the session's subdevice topic. onResponse parses type-29 results from
 * the session result topic and acts only on those whose message id matches. The session id and the
 * encryption key both come from the gateway's device tag.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.OptionFrame;
import cn.aldevia.sdk.core.java.model.gateway.SetAttributeRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.SetAttributeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.SetAttributeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.SetAttributeResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.model.XLinkDeviceAttribute;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalSetAttributeTask extends XLinkLocalEncryptMQTTTask<XLinkCoreDevice> {

    private static final String TAG = "XLinkGatewayLocalSetAttributeTask";

    private List<XLinkDeviceAttribute> mAttributes;
    /**
     * Message id fixed for the life of the task; it is sent as a short and matched against
     * responses masked to 16 bits, so only values in 0..65535 can match.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayLocalSetAttributeTask(Builder builder) {
        super(builder);
        this.mAttributes = builder.mAttributes;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // An unset or empty attribute list yields a packet with no attribute frames rather than an
        // error.
        List<OptionFrame> frameList = packAttributes(mAttributes);
        SetAttributeRequestPacket packet = SetAttributeRequestPacket.newBuilder()
                .setPacketType((short) 28)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setAttributes(frameList)
                .build();
        byte[] payload;
        try {
            payload = SetAttributeRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // When serialising fails, null is returned in place of a request.
            return null;
        }
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/subdevice", sessionId);
        request.payload = payload;
        return request;
    }

    /**
     * Maps each attribute one to one onto an OptionFrame, narrowing type to byte and len to short.
     * A type of 200 keeps its low eight bits (0xC8, read as -56), and a len above 32767 wraps to a
     * negative value. A null or empty input gives an immutable empty list.
     */
    private List<OptionFrame> packAttributes(List<XLinkDeviceAttribute> mAttributes) {
        if (mAttributes == null || mAttributes.size() == 0) {
            return Collections.emptyList();
        }
        List<OptionFrame> frameList = new ArrayList<>();
        for (XLinkDeviceAttribute attribute : mAttributes) {
            frameList.add(new OptionFrame((byte) attribute.type, (short) attribute.len, attribute.value));
        }
        return frameList;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", DeviceHelper.getSessionId(getCoreDevice().getDeviceTag()));
    }

    @Override
    protected void onResponse(byte[] payload) {
        SetAttributeResponsePacket packet;
        try {
            packet = SetAttributeResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload is dropped without setting a result or an error.
            return;
        }
        // ignore responses that belong to another request
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // Success carries nothing further to decode, so the result is the same core device the
            // task was built for.
            setResult(getCoreDevice());
        } else {
            // Failure is reported with code 6 and the packet's ret value as a short.
            setSimpleError(6, (short) packet.ret, "SetAttributeResponsePacket is invalid");
        }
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
    public boolean onRetry(Task.Result<XLinkCoreDevice> mResult) {
        // An XLinkCoreException is final; every other outcome goes to the base retry rule.
        if (mResult.error != null && mResult.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(mResult);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalSetAttributeTask, Builder, XLinkCoreDevice> {

        private List<XLinkDeviceAttribute> mAttributes;

        private Builder() {
        }

        /**
         * Copies the given list, so later changes by the caller do not reach the task; a null
         * argument throws NullPointerException from the ArrayList constructor.
         */
        public Builder setAttributes(List<XLinkDeviceAttribute> attributes) {
            mAttributes = new ArrayList<>(attributes);
            return this;
        }

        @Override
        public XLinkGatewayLocalSetAttributeTask build() {
            return new XLinkGatewayLocalSetAttributeTask(this);
        }

    }

    @Override
    protected short responseTopicType() {
        // Response packet type this task expects, one above the request type 28.
        return 29;
    }
}
