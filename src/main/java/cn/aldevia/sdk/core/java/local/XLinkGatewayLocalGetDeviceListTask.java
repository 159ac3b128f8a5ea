/*
 * Fetches the list of sub devices attached to a gateway over local MQTT. The request packet, type
 * 33, carries a timestamp and message id. It is published to the subdevice topic of the gateway's
 * session, and the reply is expected on the session result topic as type 34. The session key from
 * DeviceHelper is handed to the encrypting base task through getEncryptorKey. A reply with a
 * matching msgId and success status is turned into core devices tied to the gateway's device tag.
 * A failure status becomes an error carrying the reply's return code.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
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

import org.jetbrains.annotations.Nullable;

/**
 * 本地获取网关关联设备列表
 */
public class XLinkGatewayLocalGetDeviceListTask extends XLinkLocalEncryptMQTTTask<List<XLinkCoreDevice>> {

    private static final String TAG = "XLinkGatewayLocalGetDeviceListTask";

    /**
     * Drawn once per task, so a retry that rebuilds the request reuses the same id; replies with
     * any other id are dropped.
     */
    private int mCurMsgId;

    private XLinkGatewayLocalGetDeviceListTask(Builder builder) {
        super(builder);
        mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The millisecond clock is cast to int, keeping only its low 32 bits as the timestamp.
        GetDeviceListRequestPacket requestPacket = GetDeviceListRequestPacket.newBuilder()
                .setPacketType((short) 33)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .build();

        byte[] payload;
        try {
            payload = GetDeviceListRequestPacketPacketParser.toBytes(requestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialisation failure is printed and null is returned instead of a request.
            return null;
        }

        // Session id and key are both looked up by the gateway's device tag, so request, result
        // topic and encryption key refer to one session.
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
        // Reply packet type paired with request type 33, letting the shared result topic carry
        // answers to several request kinds.
        return 34;
    }

    @Override
    protected void onResponse(byte[] payload) {
        GetDeviceListResponsePacket response;
        try {
            response = GetDeviceListResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Widens the signed short msgId to 0..65535 before comparing, e.g. -1 becomes 65535.
        int responseMsgId = response.msgId & 0xFFFF;
        if (responseMsgId != mCurMsgId) {
            return;
        }

        if (response.isSuccess()) {
            // Sub devices are built from the reply's devices field and tagged with the gateway's
            // device tag.
            List<XLinkCoreDevice> deviceList = XLinkGatewayDeviceHelper.parseSubDevicePacket(getCoreDevice().getDeviceTag(),
                    response.devices);
            setResult(deviceList);
        } else {
            // Error code 6 with the reply's ret value; the message text is the same for every
            // failed ret.
            setSimpleError(6, (short) response.ret,
                    "SearchDeviceResponsePacket is invalid");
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
    public boolean onRetry(Task.Result<List<XLinkCoreDevice>> result) {
        // An XLinkCoreException stops retrying; any other error, or none, is left to the base
        // retry rule.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalGetDeviceListTask, Builder,
            List<XLinkCoreDevice>> {

        private Builder() {
        }

        @Override
        public XLinkGatewayLocalGetDeviceListTask build() {
            return new XLinkGatewayLocalGetDeviceListTask(this);
        }
    }

}
