/*
 * Asks the cloud, over MQTT, to unpair one target device. The request is addressed to
 * getCoreDevice(), and the target is named by its MAC and product id inside a type-24 packet.
 * provideRequest serializes that packet with the task's message id and publishes it at QoS 1 to
 * the core device's $q topic, while onResponse reads replies from its $s topic. A reply with the
 * same message id completes the task with the target device on success, or with the reply's ret
 * code as an error.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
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

/**
 * 网关解绑子设备的task
 */
public class XLinkGatewayCloudUnpairDeviceTask extends XLinkCloudDevicePassthroughMQTTTask<XLinkCoreDevice> {
    private static final String TAG = "XLinkGatewayCloudUnpairDeviceTask";

    /**
     * Set through the builder. provideRequest dereferences it, so building without setTargetDevice
     * throws NullPointerException once the request is made.
     */
    private XLinkCoreDevice mTargetDevice;
    /**
     * Fixed per instance, so every request and the reply check share one id. See the 16-bit
     * masking in onResponse.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayCloudUnpairDeviceTask(Builder builder) {
        super(builder);
        mTargetDevice = builder.mTargetDevice;
    }

    @Override
    protected short responseTopicType() {
        return 25;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The target is identified by MAC plus the product id's bytes, separately from the core
        // device whose id sets both topics.
        UnpairDeviceRequestPacket unpairDeviceRequestPacket = UnpairDeviceRequestPacket.newBuilder()
                .setPacketType((short) 24)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                        .setMac(mTargetDevice.getMac())
                        .setPid(mTargetDevice.getProductId().getBytes())
                        .build()
                )
                .build();
        byte[] packetBytes;
        try {
            packetBytes = UnpairDeviceRequestPacketPacketParser.toBytes(unpairDeviceRequestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // Null signals that the packet could not be serialized; the cause is only printed.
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
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] bytes) {
        UnpairDeviceResponsePacket packet;
        try {
            packet = UnpairDeviceResponsePacketPacketParser.parse(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //收到的不是自己的请求, 返回
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            // For example, id 50000 is sent as short -15536 and reads back as 50000 after masking,
            // so the reply matches.
            return;
        }

        if (packet.isSuccess()) {
            // The result is the target device, not the core device used for routing.
            setResult(mTargetDevice);
        } else {
            setSimpleError(6, (short) packet.ret, "UnpairResponsePacket is invalid");
        }
    }

    @Override
    public boolean onRetry(Task.Result<XLinkCoreDevice> result) {
        // XLinkCoreException errors always stop retries, because every code falls to the default
        // branch.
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

    public XLinkCoreDevice getTargetDevice() {
        return mTargetDevice;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudDevicePassthroughMQTTTask.Builder<XLinkGatewayCloudUnpairDeviceTask, Builder, XLinkCoreDevice> {

        private XLinkCoreDevice mTargetDevice;

        private Builder() {
        }

        public Builder setTargetDevice(XLinkCoreDevice targetDevice) {
            this.mTargetDevice = targetDevice;
            return this;
        }

        @Override
        public XLinkGatewayCloudUnpairDeviceTask build() {
            return new XLinkGatewayCloudUnpairDeviceTask(this);
        }
    }
}
