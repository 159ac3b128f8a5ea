/*
 * Asks a gateway over MQTT to pair one sub-device, identified by MAC and product id, and returns
 * that device with the id the gateway assigns. provideRequest publishes to the gateway's
 * $q/{device_id} topic. onResponse reads $s/{device_id}, ignores replies whose message id differs
 * from mCurMsgId, and on success writes packet.deviceId into the target device before setting it
 * as the result. The object passed to Builder is the one that gets updated, so the caller sees the
 * new id through its own reference or through getTargetDevice().
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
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

public class XLinkGatewayCloudPairDeviceTask extends XLinkCloudDevicePassthroughMQTTTask<XLinkCoreDevice> {

    private static final String TAG = XLinkGatewayCloudPairDeviceTask.class.getSimpleName();
    private XLinkCoreDevice mTargetDevice;
    /**
     * Set once per task; sent as a short and matched against the reply id masked with 0xFFFF.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayCloudPairDeviceTask(Builder builder) {
        super(builder);
        mTargetDevice = builder.mTargetDevice;
    }

    @Override
    protected short responseTopicType() {
        // Expected reply packet type, one above the request type 0x0014.
        return 0x0015;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The target device must be set on the builder, since its MAC and product id are read
        // here.
        PairDeviceRequestPacket packet = PairDeviceRequestPacket.newBuilder()
                .setPacketType((short) 0x0014)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                        .setMac(mTargetDevice.getMac())
                        .setPid(mTargetDevice.getProductId().getBytes())
                        .build())
                .build();
        byte[] request = null;
        try {
            // A failed serialization is printed and reported as a null request.
            request = PairDeviceRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request mqttRequest = new XLinkMQTTRepReqTask.Request();
        mqttRequest.qos = MQTTQoS.AT_LEAST_ONCE;
        mqttRequest.retain = false;
        // The topic is built from the gateway's device id; the sub-device appears only inside the
        // payload.
        mqttRequest.topic = ProtocolConstant.buildDeviceTopic("$q/{device_id}", getCoreDevice().getDeviceId());
        mqttRequest.payload = request;
        return mqttRequest;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] data) {
        PairDeviceResponsePacket packet = null;
        try {
            // Unparseable data ends the call without a result or error.
            packet = PairDeviceResponsePacketPacketParser.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Skips replies for other requests on the shared $s topic.
        if ((packet.msgId&0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // The id is stored before setResult so the result object already holds the new id.
            mTargetDevice.setDeviceId(packet.deviceId);
            setResult(mTargetDevice);
        } else {
            // The reply's ret value is passed, cast to short, as the error detail.
            setSimpleError(6, (short) packet.ret, "PairDeviceResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    /**
     * After a successful reply this device carries the device id taken from the reply.
     */
    public XLinkCoreDevice getTargetDevice() {
        return mTargetDevice;
    }

    @Override
    public boolean onRetry(Task.Result<XLinkCoreDevice> result) {
        // XLinkCoreException errors end retrying whatever their code; other cases go to the base
        // class.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            int code = ((XLinkCoreException) result.error).getErrorCode();
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudDevicePassthroughMQTTTask.Builder<XLinkGatewayCloudPairDeviceTask, Builder, XLinkCoreDevice> {

        private XLinkCoreDevice mTargetDevice;

        private Builder() {
        }

        public Builder setTargetDevice(XLinkCoreDevice targetDevice) {
            mTargetDevice = targetDevice;
            return this;
        }

        @Override
        public XLinkGatewayCloudPairDeviceTask build() {
            return new XLinkGatewayCloudPairDeviceTask(this);
        }
    }
}
