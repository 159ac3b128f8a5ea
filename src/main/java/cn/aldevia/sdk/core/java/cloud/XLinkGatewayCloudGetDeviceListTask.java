/*
 * Asks a gateway over MQTT for its sub-devices and returns them as XLinkCoreDevice objects.
 * provideRequest serialises a type-33 packet carrying only the type, a timestamp and this task's
 * message id, and publishes it at least once to the device's "$q" topic. The type-34 reply on the
 * "$s" topic reaches onResponse, which ignores other message ids and hands the reply's device
 * records, with the gateway's device tag, to XLinkGatewayDeviceHelper. The message id is fixed at
 * construction, so retries reuse it.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.GetDeviceListRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.GetDeviceListResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetDeviceListRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetDeviceListResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

import java.util.List;

public class XLinkGatewayCloudGetDeviceListTask extends XLinkCloudDevicePassthroughMQTTTask<List<XLinkCoreDevice>> {
    private static final String TAG = "XLinkGatewayCloudGetDeviceListTask";

    /**
     * Drawn once per task, so each send, retries included, uses this id and a matching reply to
     * any of them completes the task.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayCloudGetDeviceListTask(Builder builder) {
        super(builder);
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        GetDeviceListRequestPacket packet = GetDeviceListRequestPacket.newBuilder()
                .setPacketType((short) 33)
                .setTimestamp((int)(System.currentTimeMillis()))
                .setMsgId((short) mCurMsgId)
                .build();
        byte[] payload;
        try {
            payload = GetDeviceListRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialisation failure is printed and the caller gets a null request instead of an
            // exception.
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
    protected short responseTopicType() {
        return 34;
    }

    @Override
    protected void onResponse(byte[] payload) {
        GetDeviceListResponsePacket packet;
        try {
            packet = GetDeviceListResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A reply with another id is ignored without result or error, so the task keeps waiting;
        // e.g. id 40000 goes out as -25536 and -25536 & 0xffff gives 40000 back.
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // The gateway's device tag is passed along with the raw device records, so the helper
            // builds each sub-device from both.
            setResult(XLinkGatewayDeviceHelper.parseSubDevicePacket(getCoreDevice().getDeviceTag(), packet.devices));
        } else {
            setSimpleError(6, (short) packet.ret, "SearchDeviceResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<List<XLinkCoreDevice>> lastTurn) {
        // An XLinkCoreException in the last turn stops retrying; any other outcome is decided by
        // the parent.
        if (lastTurn.error != null && lastTurn.error instanceof XLinkCoreException) {
            ((XLinkCoreException)lastTurn.error).getErrorCode();
            return false;
        }
        return super.onRetry(lastTurn);
    }

    public static class Builder extends XLinkCloudDevicePassthroughMQTTTask.Builder<XLinkGatewayCloudGetDeviceListTask, Builder, List<XLinkCoreDevice>> {
        private Builder() {}

        @Override
        public XLinkGatewayCloudGetDeviceListTask build() {
            return new XLinkGatewayCloudGetDeviceListTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
