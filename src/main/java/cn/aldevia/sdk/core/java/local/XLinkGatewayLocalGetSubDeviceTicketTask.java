/*
 * Requests tickets for chosen sub devices from a gateway over local MQTT. The builder supplies a
 * ticket type and a list of target devices. provideRequest turns each target into an identifier
 * entry of MAC and product id and packs the list into a type 35 packet. That packet goes to the
 * gateway session's subdevice topic, with the session key given to the encrypting base task. The
 * reply, type 36 on the session result topic, is matched by message id. On success its ticket list
 * becomes the result unchanged, and otherwise an error with its return code is set.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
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

import org.jetbrains.annotations.Nullable;

/**
 * 本地获取子设备ticket
 */
public class XLinkGatewayLocalGetSubDeviceTicketTask extends XLinkLocalEncryptMQTTTask<List<SubDeviceTicketInfo>> {

    private static final String TAG = "LocalGetSubDeviceTicketTask";

    /**
     * Ticket type value 1 for use with setTicketType; a builder that never sets a type leaves it
     * at 0.
     */
    public static final byte TICKET_TYPE_SUBSCRIBE_DEVICE = 1;

    /**
     * Drawn once per task from the default task config and compared with the reply's msgId in
     * onResponse.
     */
    private int mCurMsgId;
    private byte mTicketType;
    /**
     * Taken from the builder as given; it must be set before the request is built, since the loop
     * reads it directly, while an empty list sends no entries.
     */
    private List<XLinkCoreDevice> mTargetDevices;

    private XLinkGatewayLocalGetSubDeviceTicketTask(Builder builder) {
        super(builder);
        mCurMsgId = TaskConfig.defaultConfig().getMessageId();

        mTicketType = builder.mTicketType;
        mTargetDevices = builder.mTargetDevices;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        List<CategoryDeviceInfo> targets = new ArrayList<>();
        for (XLinkCoreDevice device : mTargetDevices) {
            // Each target becomes an entry of type 1 holding the device MAC and its product id
            // encoded with the platform default charset.
            targets.add(CategoryDeviceInfo
                    .newBuilder()
                    .setType((byte) 1)
                    .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                            .setMac(device.getMac())
                            .setPid(device.getProductId().getBytes())
                            .build())
                    .build());
        }
        // Packet type 35 with the int-cast millisecond timestamp, narrowed message id, ticket type
        // and the target entries in list order.
        GetSubDeviceTicketRequestPacket requestPacket = GetSubDeviceTicketRequestPacket.newBuilder()
                .setPacketType((short) 35)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setTicketType(mTicketType)
                .setDeviceInfo(targets)
                .build();

        byte[] payload;
        try {
            payload = GetSubDeviceTicketRequestPacketPacketParser.toBytes(requestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // Serialisation errors are printed and no request is produced.
            return null;
        }

        // Session id comes from the gateway's device tag, matching the result topic and the
        // encryption key lookup.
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
    protected short responseTopicType() {
        // Expected reply type for request type 35 on the shared session result topic.
        return 36;
    }

    @Override
    protected void onResponse(byte[] payload) {
        GetSubDeviceTicketResponsePacket response;
        try {
            response = GetSubDeviceTicketResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Masks the signed short to 0..65535, e.g. -1 reads as 65535, before comparing with
        // mCurMsgId.
        int responseMsgId = response.msgId & 0xFFFF;
        if (responseMsgId != mCurMsgId) {
            return;
        }

        if (response.isSuccess()) {
            // The ticket entries from the reply are passed on as the result list without
            // conversion.
            setResult(response.ticketInfo);
        } else {
            // Error code 6 plus the reply's ret value, narrowed to short, reports a failed ticket
            // request.
            setSimpleError(6, (short) response.ret,
                    "GetSubDeviceTicketResponsePacket is invalid");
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
    public boolean onRetry(Task.Result<List<SubDeviceTicketInfo>> result) {
        // XLinkCoreException errors are final; other errors or none go to the base retry decision.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalGetSubDeviceTicketTask, Builder,
            List<SubDeviceTicketInfo>> {

        /**
         * Left at 0 when setTicketType is not called; TICKET_TYPE_SUBSCRIBE_DEVICE gives the value
         * 1.
         */
        private byte mTicketType;
        private List<XLinkCoreDevice> mTargetDevices;

        private Builder() {
        }

        public Builder setTicketType(byte ticketType) {
            mTicketType = ticketType;
            return this;
        }

        /**
         * Stores the caller's list reference as is; the task reads it when the request is built.
         */
        public Builder setTargetDevices(List<XLinkCoreDevice> coreDevices) {
            mTargetDevices = coreDevices;
            return this;
        }

        @Override
        public XLinkGatewayLocalGetSubDeviceTicketTask build() {
            return new XLinkGatewayLocalGetSubDeviceTicketTask(this);
        }
    }

}
