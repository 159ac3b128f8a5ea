/*
 * Asks a gateway over MQTT for tickets covering a list of its sub-devices and yields the ticket
 * list from the reply. provideRequest wraps each target device's MAC and product id into one
 * request packet and publishes it to the $q/{device_id} topic of the task's core device.
 * onResponse parses messages arriving on $s/{device_id}, keeps only the one whose message id
 * equals mCurMsgId, and sets either the result or an error. onRetry stops retrying once the error
 * is an XLinkCoreException, and instances are made only through Builder.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.gateway.GetSubDeviceTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.GetSubDeviceTicketResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.SubDeviceTicketInfo;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetSubDeviceTicketRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetSubDeviceTicketResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

public class XLinkGatewayCloudGetSubDeviceTicketTask extends XLinkCloudDevicePassthroughMQTTTask<List<SubDeviceTicketInfo>> {

    private static final String TAG = "CloudGetSubDeviceTicketTask";

    /**
     * A value callers can pass to Builder.setTicketType; if setTicketType is never called, the
     * ticket type stays at the byte default 0.
     */
    public static final byte TICKET_TYPE_SUBSCRIBE_DEVICE = 0x01;

    private byte mTicketType;
    private List<XLinkCoreDevice> mTargetDevices;
    /**
     * Drawn once when the task is created, so every request this instance builds carries the same
     * id, and onResponse matches replies against it.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayCloudGetSubDeviceTicketTask(Builder builder) {
        super(builder);
        mTicketType = builder.mTicketType;
        mTargetDevices = builder.mTargetDevices;
    }

    @Override
    protected short responseTopicType() {
        // Reply packet type expected by the base class; it is one above the request packet type
        // 0x0023 set in provideRequest.
        return 0x0024;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // Each target device becomes one CategoryDeviceInfo entry with type byte 0x01, in list
        // order; an empty target list yields a request with no entries.
        List<CategoryDeviceInfo> deviceInfos = new ArrayList<>();
        for (XLinkCoreDevice device : mTargetDevices) {
            CategoryDeviceInfo deviceInfo = CategoryDeviceInfo.newBuilder()
                    .setType((byte) 0x01)
                    .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                            .setMac(device.getMac())
                            .setPid(device.getProductId().getBytes())
                            .build())
                    .build();
            deviceInfos.add(deviceInfo);
        }

        // The message id is narrowed to a short here and onResponse masks the reply id with
        // 0xFFFF, so an id of 40000 goes out as -25536 and still compares equal when it comes
        // back.
        GetSubDeviceTicketRequestPacket packet = GetSubDeviceTicketRequestPacket.newBuilder()
                .setPacketType((short) 0x0023)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setTicketType(mTicketType)
                .setDeviceInfo(deviceInfos)
                .build();
        byte[] request = null;
        // A serialization failure is printed and null is returned instead of throwing.
        try {
            request = GetSubDeviceTicketRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request mqttRequest = new XLinkMQTTRepReqTask.Request();
        mqttRequest.qos = MQTTQoS.AT_LEAST_ONCE;
        mqttRequest.retain = false;
        // The request goes to the core device's own $q topic; the sub-devices appear only inside
        // the payload.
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
        GetSubDeviceTicketResponsePacket packet = null;
        // If the payload cannot be parsed, the method returns without setting a result or an
        // error.
        try {
            packet = GetSubDeviceTicketResponsePacketPacketParser.parse(data);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Replies for other message ids on the shared $s/{device_id} topic, which the pairing and
        // trigger tasks also read, are skipped here.
        if ((packet.msgId&0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // The ticket list from the packet is handed to setResult as is, without filtering.
            setResult(packet.ticketInfo);
        } else {
            // The packet's ret code, cast to short, is passed along as the error detail.
            setSimpleError(6, (short) packet.ret, "GetSubDeviceTicketResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<List<SubDeviceTicketInfo>> result) {
        // An XLinkCoreException ends retrying at once; no error or any other error type is left to
        // the base class's retry rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudDevicePassthroughMQTTTask.Builder<XLinkGatewayCloudGetSubDeviceTicketTask, Builder, List<SubDeviceTicketInfo>> {

        private byte mTicketType;
        private List<XLinkCoreDevice> mTargetDevices;

        private Builder() {
        }

        public Builder setTicketType(byte ticketType) {
            mTicketType = ticketType;
            return this;
        }

        /**
         * The list is stored by reference and read when provideRequest runs, so it must be set
         * before the task sends.
         */
        public Builder setTargetDevices(List<XLinkCoreDevice> targetDevices) {
            mTargetDevices = targetDevices;
            return this;
        }

        @Override
        public XLinkGatewayCloudGetSubDeviceTicketTask build() {
            return new XLinkGatewayCloudGetSubDeviceTicketTask(this);
        }
    }
}
