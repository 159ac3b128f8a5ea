/*
 * Writes data point values to a device through the cloud over MQTT and, on success, returns the
 * device itself. The data points given to the builder are packed into a set packet with a message
 * id drawn at construction. The packet is published on the "$7" topic. The reply on the "$8" topic
 * is matched on message id. It either completes with the core device or fails with an error built
 * from the reply's ret code.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.CommonUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.model.cloud.SetRequestPacket;
import cn.aldevia.sdk.core.java.model.cloud.SetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.cloud.SetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.SetResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.List;

public class XLinkCloudSetTask extends XLinkCloudMQTTTask<XLinkCoreDevice> {

    private static final String TAG = "XLinkCloudSetTask";

    /**
     * Taken from the builder when the task is built. The list is packed only when provideRequest
     * runs.
     */
    private List<? extends XLinkCoreDataPoint> dataPoints;
    private int msgId;

    private XLinkCloudSetTask(Builder builder) {
        super(builder);
        this.dataPoints = builder.dataPoints;
        this.msgId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    public void onStart(Task<XLinkCoreDevice> task) {
        super.onStart(task);
    }

    @Override
    protected Request provideRequest() {
        // Packed before the packet is built, so the payload and the has-data-point flag both come
        // from the same list.
        byte[] payload = XLinkCoreDataPoint.packetDataPoints(dataPoints);
        SetRequestPacket packet = SetRequestPacket.newBuilder()
                .setPacketType((short) 0x07)
                .setMsgId((short) msgId)
                .setHasDataPoint(!CommonUtil.isEmpty(dataPoints))
                .setDataPointNoneTemplate(true)//Use DataPointNoneTemplate Packet Type
                .setPayload(payload).build();
        byte[] requestBytes = SetRequestPacketPacketParser.toBytes(packet);

        Request request = new Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$7/{device_id}", getCoreDevice().getDeviceId());
        request.payload = requestBytes;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$8/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] response) {
        SetResponsePacket packet = SetResponsePacketPacketParser.parse(response);
        // Uses the same unsigned 16-bit match as the other tasks: an id of 50000 is sent as
        // (short) -15536 and read back here as 50000.
        int receiveMsgId = packet.msgId & 0xFFFF;
        if (receiveMsgId != msgId) {
            return;
        }

        if (packet.isSuccess()) {
            // A success carries no data, so the result is the device the task was built for.
            setResult(getCoreDevice());
        } else {
            // The error code combines 2, 8 and the reply's ret code through XLinkErrorCodeHelper.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(2, (short) 8, (short) packet.ret);
            setError(new XLinkCoreException("SetResponsePacket is invalid", errorCode));
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends XLinkCloudMQTTTask.Builder<XLinkCloudSetTask,Builder, XLinkCoreDevice> {

        private List<? extends XLinkCoreDataPoint> dataPoints;

        private Builder() {
        }

        /**
         * Stores the list reference, which is not copied here.
         */
        public Builder setDataPoints(List<? extends XLinkCoreDataPoint> dataPoints) {
            this.dataPoints = dataPoints;
            return this;
        }

        @Override
        public XLinkCloudSetTask build() {
            return new XLinkCloudSetTask(this);
        }
    }
}
