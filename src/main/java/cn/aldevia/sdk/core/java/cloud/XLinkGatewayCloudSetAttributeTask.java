/*
 * Sets attributes on a device through the cloud over MQTT. provideRequest packs the builder's
 * attribute list into option frames, serializes a type-28 packet stamped with the task's message
 * id, and publishes it at QoS 1 to the device's $q topic. onResponse parses replies from the $s
 * topic and skips any that carry another message id. It ends with the device on success, or with
 * the reply's ret code as an error.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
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

/**
 * 这里是网关下属子设备的设置属性
 */
public class XLinkGatewayCloudSetAttributeTask extends XLinkCloudDevicePassthroughMQTTTask<XLinkCoreDevice> {
    private static final String TAG = "XLinkGatewayCloudSetAttributeTask";

    /**
     * Holds the builder's copy of the list. It stays null if setAttributes was never called, and
     * packAttributes turns that into an empty frame list.
     */
    private List<XLinkDeviceAttribute> mAttributes;
    /**
     * Taken once per task from the default config, so every request this instance builds reuses
     * it. It is sent as a short and compared against the reply's masked 16-bit id, so a reply can
     * only match while it lies in 0..65535.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayCloudSetAttributeTask(Builder builder) {
        super(builder);
        mAttributes = builder.mAttributes;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        List<OptionFrame> attributeOptionFrames = packAttributes(mAttributes);
        // The int cast keeps only the low 32 bits of the millisecond clock. The msgId cast keeps
        // the low 16 bits: id 40000 goes out as -25536 and reads back as 40000 after the mask in
        // onResponse.
        SetAttributeRequestPacket gatewayCloudSetAttributeRequestPacket = SetAttributeRequestPacket.newBuilder()
                .setPacketType((short) 28)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setAttributes(attributeOptionFrames)
                .build();
        byte[] packetBytes;
        try {
            packetBytes = SetAttributeRequestPacketPacketParser.toBytes(gatewayCloudSetAttributeRequestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure yields no request instead of an exception, and the printed
            // stack trace is the only record of the cause.
            return null;
        }

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$q/{device_id}", getCoreDevice().getDeviceId());
        request.payload = packetBytes;
        return request;
    }

    @Override
    protected short responseTopicType() {
        // Packet type handed to the base class for the reply, alongside the 28 used for the
        // request.
        return 29;
    }

    private List<OptionFrame> packAttributes(List<XLinkDeviceAttribute> attributes) {
        // Null and empty lists both give an immutable empty list, so the packet carries no
        // attribute frames.
        if (attributes == null || attributes.size() == 0) {
            return Collections.emptyList();
        }

        List<OptionFrame> attributeOptionFrames = new ArrayList<>();
        for (XLinkDeviceAttribute attribute : attributes) {
            // Builds one frame per attribute in list order. Type and len are cast to byte and
            // short, and value is passed through unchanged.
            attributeOptionFrames.add(new OptionFrame((byte) attribute.type, (short) attribute.len, attribute.value));
        }
        return attributeOptionFrames;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] bytes) {
        SetAttributeResponsePacket packet;
        try {
            packet = SetAttributeResponsePacketPacketParser.parse(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Masking reads the reply id as unsigned, so only a reply to this task's own id goes on.
        // Other replies return without setting a result or an error.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }

        if (packet.isSuccess()) {
            setResult(getCoreDevice());
        } else {
            // A failure reports error code 6 with the reply's ret cast to short.
            setSimpleError(6, (short) packet.ret, "SetAttributeResponsePacket is invalid");
        }
    }

    @Override
    public boolean onRetry(Task.Result<XLinkCoreDevice> result) {
        // Any XLinkCoreException result ends retries, since every error code falls to the default
        // branch. Other errors defer to the base class.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            XLinkCoreException exception = (XLinkCoreException) result.error;
            switch (exception.getErrorCode()) {
                default:
                    return false;
            }
        } else {
            return super.onRetry(result);
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudDevicePassthroughMQTTTask.Builder<XLinkGatewayCloudSetAttributeTask, Builder, XLinkCoreDevice> {

        private List<XLinkDeviceAttribute> mAttributes;

        private Builder() {
        }

        public Builder setAttributes(List<XLinkDeviceAttribute> attributes) {
            // Copies the list, so later changes to the caller's list don't reach the task. A null
            // argument throws NullPointerException.
            mAttributes = new ArrayList<>(attributes);
            return this;
        }

        @Override
        public XLinkGatewayCloudSetAttributeTask build() {
            return new XLinkGatewayCloudSetAttributeTask(this);
        }
    }

}
