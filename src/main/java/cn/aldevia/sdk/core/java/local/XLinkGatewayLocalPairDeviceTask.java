/*
 * Asks a gateway to pair a sub-device identified by its MAC and product id. The task completes
 * with that same sub-device object once the gateway returns a device id for it. The encrypted
 * request goes to the gateway session's subdevice topic. onResponse reads the session result topic
 * and keeps only the reply whose message id matches this task. The session id and the encryption
 * key both belong to the gateway and are looked up by its device tag.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.PairDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.PairDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.PairDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.PairDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

/**
 * 网关配对子设备
 */
public class XLinkGatewayLocalPairDeviceTask extends XLinkLocalEncryptMQTTTask<XLinkCoreDevice> {
    private static final String TAG = "XLinkGatewayLocalPairDeviceTask";

    /**
     * Chosen once per instance and reused for the send and for the reply check.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    /**
     * The device to pair: provideRequest reads its MAC and product id, and a successful reply
     * writes its device id into it.
     */
    private XLinkCoreDevice mTargetDevice;

    private XLinkGatewayLocalPairDeviceTask(Builder builder) {
        super(builder);
        this.mTargetDevice = builder.mTargetDevice;
    }

    @Override
    protected short responseTopicType() {
        return 21;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The product id goes out as its string bytes in the default charset, and the timestamp as
        // the millisecond clock cut to an int.
        PairDeviceRequestPacket pairDeviceRequestPacket = PairDeviceRequestPacket.newBuilder()
                .setPacketType((short) 20)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                    .setMac(mTargetDevice.getMac())
                    .setPid(mTargetDevice.getProductId().getBytes())
                    .build())
                .build();
        byte[] payload = null;
        try {
            payload = PairDeviceRequestPacketPacketParser.toBytes(pairDeviceRequestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // Serialization failure returns a null request rather than throwing.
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

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", DeviceHelper.getSessionId(getCoreDevice().getDeviceTag()));
    }

    @Override
    protected void onResponse(byte[] payload) {
        PairDeviceResponsePacket pairDeviceResponsePacket = null;
        try {
            pairDeviceResponsePacket = PairDeviceResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload sets neither a result nor an error.
            return;
        }

        // 处理的消息的msgId必须与原来的一致
        if ((pairDeviceResponsePacket.msgId & 0xffff) != mCurMsgId) {
            // Replies to other requests on the shared result topic are ignored here; masking with
            // 0xffff reads the sent short as unsigned.
            return;
        }

        if (pairDeviceResponsePacket.isSuccess()) {
            // The caller's device object is changed in place, so anyone holding the same instance
            // sees the new device id.
            mTargetDevice.setDeviceId(pairDeviceResponsePacket.deviceId);
            setResult(mTargetDevice);
        } else {
            // The gateway's ret code is passed on as the error detail.
            setSimpleError(6, (short)pairDeviceResponsePacket.ret, "PairDeviceResponsePacket is invalid");
        }
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    public XLinkCoreDevice getTargetDevice() {
        // Returns the same instance the builder was given, carrying the device id after a
        // successful pairing.
        return mTargetDevice;
    }

    @Override
    public boolean onRetry(Task.Result<XLinkCoreDevice> result) {
        // Core exceptions end the task without a retry; other errors are left to the base rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalPairDeviceTask, Builder, XLinkCoreDevice> {
        private XLinkCoreDevice mTargetDevice;

        private Builder() {
        }

        public Builder setTargetDevice(XLinkCoreDevice targetDevice) {
            mTargetDevice = targetDevice;
            return this;
        }

        @Override
        public XLinkGatewayLocalPairDeviceTask build() {
            return new XLinkGatewayLocalPairDeviceTask(this);
        }
    }
}
