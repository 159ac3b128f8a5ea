/*
 * Asks the cloud over MQTT for a device's data points and returns them as a list. provideRequest
 * builds a get packet tagged with a message id, which is drawn from the task config when the task
 * is built. It publishes the packet on the device's "$9" topic, and the reply is expected on the
 * "$a" topic. onResponse drops replies that carry another message id. It turns a successful reply
 * into data points and a failed one into an error code.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.model.cloud.GetRequestPacket;
import cn.aldevia.sdk.core.java.model.cloud.GetResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.cloud.GetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.GetResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

public class XLinkCloudGetTask extends XLinkCloudMQTTTask<List<XLinkCoreDataPoint>> {

    private static final String TAG = "XLinkCloudProbeTask";

    /**
     * Drawn once per task. It is cast to short for the packet and compared as an unsigned 16-bit
     * value in onResponse, so a reply can match only when this id lies in 0..65535.
     */
    private int msgId;

    private XLinkCloudGetTask(Builder builder) {
        super(builder);
        msgId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    protected Request provideRequest() {
        GetRequestPacket packet = GetRequestPacket.newBuilder()
                .setPacketType((short) 9)
                .setDataPointNoneTemplate(true)
                .setMsgId((short) msgId)
                .build();
        byte[] requestBytes = GetRequestPacketPacketParser.toBytes(packet);

        Request request = new Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$9/{device_id}", getCoreDevice().getDeviceId());
        request.payload = requestBytes;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$a/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] response) {
        GetResponsePacket packet = GetResponsePacketPacketParser.parse(response);
        // Masking undoes the sign extension of the short: an id of 40000 is sent as (short) -25536
        // and comes back as 40000 here. A reply for another request returns without setting a
        // result or an error.
        int receiveMsgId = packet.msgId & 0xFFFF;
        if (receiveMsgId != msgId) {
            return;
        }

        if (packet.isSuccess()) {
            List<XLinkCoreDataPoint> dataPoints = new ArrayList<>();
            // A success without data point info still yields an empty list, not null.
            if (packet.hasDataPointInfo()) {
                dataPoints = XLinkCoreDataPoint.parseDataPoints(packet.payload,1);
            }
            setResult(dataPoints);
        } else {
            // The reply's ret code is folded into the SDK error code together with the fixed
            // values 2 and 10.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(2, (short) 10, (short) packet.ret);
            setError(new XLinkCoreException("ProbeResponsePacket is invalid", errorCode));
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudMQTTTask.Builder<XLinkCloudGetTask,Builder,List<XLinkCoreDataPoint>> {

        private Builder() {
        }

        @Override
        public XLinkCloudGetTask build() {
            return new XLinkCloudGetTask(this);
        }
    }
}
