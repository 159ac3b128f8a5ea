/*
 * Asks a gateway over its local MQTT session to unpair one sub-device and yields that device on
 * success. provideRequest identifies the target by its MAC and the bytes of its product id string,
 * then publishes to the session's subdevice topic. The encrypting base class applies the session
 * key to both the request and the reply. onResponse ignores replies with a different message id;
 * otherwise it returns mTargetDevice or records the reply's ret code as an error.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.UnpairDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.UnpairDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.UnpairDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.UnpairDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalUnpairDeviceTask extends XLinkLocalEncryptMQTTTask<XLinkCoreDevice> {

    private static final String TAG = "XLinkGatewayLocalUnpairDeviceTask";

    private XLinkCoreDevice mTargetDevice;
    /**
     * Fixed for the life of the instance, so repeated sends reuse it. getMsgId exposes it.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayLocalUnpairDeviceTask(XLinkGatewayLocalUnpairDeviceTask.Builder builder) {
        super(builder);
        mTargetDevice = builder.mTargetDevice;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // mTargetDevice must be set on the builder because it is dereferenced here. The product id
        // is encoded with String.getBytes(), which uses the platform default charset.
        final UnpairDeviceRequestPacket packet = UnpairDeviceRequestPacket.newBuilder()
                .setPacketType((short) 0x18)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                        .setMac(mTargetDevice.getMac())
                        .setPid(mTargetDevice.getProductId().getBytes())
                        .build())
                .build();

        byte[] packetBytes;
        try {
            packetBytes = UnpairDeviceRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // Serialization failure returns a null request without setting an error here.
            return null;
        }
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        final XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Uses the subdevice topic, unlike the module topic used by the trigger and category
        // tasks.
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/subdevice", sessionId);
        request.payload = packetBytes;
        return request;
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", sessionId);
    }

    @Override
    protected short responseTopicType() {
        return 0x19;
    }

    @Override
    protected void onResponse(byte[] payload) {
        UnpairDeviceResponsePacket packet = null;
        try {
            packet = UnpairDeviceResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that fails to parse is dropped without setting a result or error.
            return;
        }
        // The id was sent as a short, so the reply id is masked to its unsigned 16-bit value
        // before comparing with mCurMsgId.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // On success the result is the same device object given to the builder, not data read
            // from the reply.
            setResult(mTargetDevice);
        } else {
            // The reply's ret is narrowed to short and becomes the error code.
            setSimpleError(6, (short) packet.ret, "UnpairResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(this.getCoreDevice().getDeviceTag());
    }

    public XLinkCoreDevice getTargetDevice() {
        return mTargetDevice;
    }

    @Override
    public boolean onRetry(Task.Result<XLinkCoreDevice> result) {
        // Any XLinkCoreException ends retries, which also covers the encrypt and decrypt failures
        // recorded by the base class.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    /**
     * The Builder constructor is private, so this is the only way to get one.
     */
    public static XLinkGatewayLocalUnpairDeviceTask.Builder newBuilder() {
        return new XLinkGatewayLocalUnpairDeviceTask.Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalUnpairDeviceTask, XLinkGatewayLocalUnpairDeviceTask.Builder, XLinkCoreDevice> {

        private XLinkCoreDevice mTargetDevice;

        private Builder() {
        }

        public XLinkGatewayLocalUnpairDeviceTask.Builder setTargetDevice(XLinkCoreDevice device) {
            this.mTargetDevice = device;
            return this;
        }

        @Override
        public XLinkGatewayLocalUnpairDeviceTask build() {
            return new XLinkGatewayLocalUnpairDeviceTask(this);
        }

    }

}
