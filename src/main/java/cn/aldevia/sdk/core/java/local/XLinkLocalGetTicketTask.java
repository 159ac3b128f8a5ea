/*
 * Fetches a ticket of a caller-chosen type from a device over its encrypted local session and
 * returns the raw ticket bytes. The session id and session key are both looked up from the device
 * tag, and the request and response topics are built from that id. A reply is accepted only when
 * it carries this task's message id. A missing session fails with 400312, which onRetry treats as
 * final, while other errors fall back to the base class retry rules.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.local.GetTicketRequestPacket;
import cn.aldevia.sdk.core.java.model.local.GetTicketResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.local.GetTicketRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.GetTicketResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

/**
 * Description:
 * 获取票据
 */

public class XLinkLocalGetTicketTask extends XLinkLocalEncryptMQTTTask<byte[]> {

    private static final String logTag = "XLinkLocalGetTicketTask";

    /**
     * Set once in the constructor, so retries of this task share one id.
     */
    private int messageId;
    private byte ticketType;

    private XLinkLocalGetTicketTask(Builder builder) {
        super(builder);
        // The builder field defaults to 0 when setTicketType is never called.
        ticketType = builder.ticketType;
        messageId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        if (StringUtil.isEmpty(sessionId)) {
            setError(new XLinkCoreException("local session is empty", 400312));
            return null;
        }
        // The timestamp is the millisecond clock cast to int, keeping only its low 32 bits;
        // ticketType is copied from the builder unchanged.
        GetTicketRequestPacket requestPacket = GetTicketRequestPacket.newBuilder()
                .setPacketType((short) 16)
                .setMsgId((short) messageId)
                .setTicketType(ticketType)
                .setTimestamp((int) System.currentTimeMillis())
                .build();
        byte[] payload = GetTicketRequestPacketPacketParser.toBytes(requestPacket);
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/ticket/get", sessionId);
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        if (StringUtil.isEmpty(sessionId)) {
            setError(new XLinkCoreException("local session is empty", 400312));
            return null;
        }
        return ProtocolConstant.buildSessionTopic("$xlink/device/{session_id}/ticket/get/result", sessionId);
    }

    @Override
    protected void onResponse(byte[] bytes) {
        // A null or empty payload is only logged: no result or error is set here.
        if (bytes == null || bytes.length <= 0) {
            XLog.d(logTag, "response data is null or empty");
            return;
        }

        GetTicketResponsePacket getTicketResponsePacket = GetTicketResponsePacketPacketParser.parse(bytes);
        // Masking with 0xFFFF compares the id as unsigned 16 bits, so an id above 32767 sent as a
        // negative short still matches.
        if ((getTicketResponsePacket.msgId & 0xFFFF) != messageId) {
            return;
        }

        if (getTicketResponsePacket.isSuccess()) {
            // The device MAC is hex-encoded only for this log line.
            XLog.d(logTag, "get ticket success: device=" + ByteUtil.bytesToHex(getCoreDevice().getMac()));
            setResult(getTicketResponsePacket.ticket);
        } else {
            // The error code combines the fixed arguments 1 and 17 with the reply's ret value
            // narrowed to a short.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(1,
                    (short) 17, (short) getTicketResponsePacket.ret);
            XLog.d(logTag, "get ticket fail");
            setError(new XLinkCoreException("GetResponsePacket is invalid", errorCode));
        }
    }

    @Override
    public boolean onRetry(Result<byte[]> prev) {
        // A null prev or an error that is not an XLinkCoreException skips the check and goes
        // straight to the base class rules.
        if (prev != null && prev.error != null) {
            if (prev.error instanceof XLinkCoreException) {
                XLinkCoreException exception = (XLinkCoreException) prev.error;
                // session id empty
                if (exception.getErrorCode() == 400312) {
                    // Retrying cannot help while no session exists, since each attempt would fail
                    // the same way in provideRequest.
                    return false;
                }
            }
        }
        return super.onRetry(prev);
    }

    public int getMsgId() {
        return messageId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return logTag;
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkLocalGetTicketTask, Builder, byte[]> {

        /**
         * Public and read directly by the task constructor; the setter is the chained alternative.
         */
        public byte ticketType;

        private Builder() { }

        public Builder setTicketType(byte ticketType) {
            this.ticketType = ticketType;
            return this;
        }

        @Override
        public XLinkLocalGetTicketTask build() {
            return new XLinkLocalGetTicketTask(this);
        }
    }
}
