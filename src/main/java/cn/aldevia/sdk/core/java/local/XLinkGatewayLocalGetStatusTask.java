/*
 * Reads a gateway's status over local MQTT. The request packet, type 30, carries a timestamp and
 * message id. It goes to the same session subdevice topic as the device list and ticket tasks, and
 * the reply is expected on the session result topic as type 31. Payloads are handled by the
 * encrypting base task using the session key from DeviceHelper. A reply with a matching msgId and
 * success status is copied into an XLinkDeviceStatus, and a failure status becomes an error
 * carrying its return code.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.GetStatusRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.GetStatusResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetStatusRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.GetStatusResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkDeviceStatus;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

/**
 * 本地获取网关状态
 */
public class XLinkGatewayLocalGetStatusTask extends XLinkLocalEncryptMQTTTask<XLinkDeviceStatus> {

    private static final String TAG = "XLinkGatewayLocalGetStatusTask";

    /**
     * Drawn once per task from the default task config; written into the request and checked
     * against each reply's msgId.
     */
    private int mCurMsgId;

    private XLinkGatewayLocalGetStatusTask(Builder builder) {
        super(builder);
        mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The timestamp is the millisecond clock cast to int, so only its low 32 bits are sent.
        GetStatusRequestPacket requestPacket = GetStatusRequestPacket.newBuilder()
                .setPacketType((short) 30)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .build();

        byte[] payload;
        try {
            payload = GetStatusRequestPacketPacketParser.toBytes(requestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // If the packet cannot be serialised the trace is printed and no request is returned.
            return null;
        }

        // The session id is found by the gateway's device tag; responseTopic and getEncryptorKey
        // use the same tag.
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
        // Matches request type 30; replies of other types on the shared result topic are not meant
        // for this task.
        return 31;
    }

    @Override
    protected void onResponse(byte[] payload) {
        GetStatusResponsePacket response;
        try {
            response = GetStatusResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The 0xFFFF mask undoes sign extension, e.g. a short of -25536 compares as 40000.
        int responseMsgId = response.msgId & 0xFFFF;
        if (responseMsgId != mCurMsgId) {
            return;
        }

        if (response.isSuccess()) {
            XLinkDeviceStatus status = handleResponsePacket(response);
            setResult(status);
        } else {
            // Error code 6 with the reply's ret narrowed to short describes any unsuccessful
            // status.
            setSimpleError(6, (short) response.ret,
                    "GetStatusResponsePacket is invalid");
        }
    }

    /**
     * Copies the mode, connection state and paired client fields from the reply unchanged, in that
     * order.
     */
    private XLinkDeviceStatus handleResponsePacket(GetStatusResponsePacket response) {
        return new XLinkDeviceStatus(
                response.mode,
                response.connectionState,
                response.pairedClient);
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
    public boolean onRetry(Task.Result<XLinkDeviceStatus> result) {
        // XLinkCoreException errors end the task without retry; other outcomes are decided by the
        // base task.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalGetStatusTask, Builder,
            XLinkDeviceStatus> {

        private Builder() {
        }

        @Override
        public XLinkGatewayLocalGetStatusTask build() {
            return new XLinkGatewayLocalGetStatusTask(this);
        }
    }

}
