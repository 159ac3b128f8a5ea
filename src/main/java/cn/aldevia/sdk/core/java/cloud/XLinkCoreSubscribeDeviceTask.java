/*
 * Sends one device's subscribe request over the cloud MQTT connection and turns the matching reply
 * into an XLinkCoreSubscribeResult. provideRequest encodes the device's MAC, product id and ticket
 * with this task's message id and targets a device topic. responseTopic names the app topic where
 * replies are expected. onResponse accepts only replies carrying the same message id. Success
 * writes the assigned device id into the core device; failure becomes an XLinkCoreException, which
 * onRetry does not retry.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreConfig;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.model.cloud.SubscribeRequestPacket;
import cn.aldevia.sdk.core.java.model.cloud.SubscribeResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.cloud.SubscribeRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.cloud.SubscribeResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreSubscribeResult;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

public class XLinkCoreSubscribeDeviceTask extends XLinkCloudMQTTTask<XLinkCoreSubscribeResult> {
    private static final String TAG = "XLinkCoreSubscribeDeviceTask";

    private byte[] ticket;
    private int msgId;

    public XLinkCoreSubscribeDeviceTask(Builder builder) {
        super(builder);
        this.ticket = builder.ticket;
        // The id is taken once from the shared TaskConfig when the task is built, so every request
        // this task builds uses the same value.
        this.msgId = TaskConfig.defaultConfig().getMessageId();
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        XLog.d(TAG, "create subscribed device request with ticket = " + ByteUtil.bytesToHex(ticket));

        // The id is truncated to a short for the wire, and packet type 15 marks the request.
        SubscribeRequestPacket packet = SubscribeRequestPacket.newBuilder()
                .setMsgId((short) msgId)
                .setMac(getCoreDevice().getMac())
                .setPid(getCoreDevice().getProductId().getBytes())
                .setPacketType((short) 15)
                .setTicket(ticket)
                .build();
        byte[] requestBytes = SubscribeRequestPacketPacketParser.toBytes(packet);

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        // Published at least once and not retained, so the broker keeps no copy for later
        // subscribers.
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Both topics are built from the configured source type; the reply topic keeps its
        // "{app_id}" placeholder for ProtocolConstant to fill.
        request.topic = ProtocolConstant.buildDeviceTopic("$f", XLinkCoreConfig.getInstance().getSourceType());
        request.payload = requestBytes;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildAppTopic("$g/{app_id}", XLinkCoreConfig.getInstance().getSourceType());
    }

    @Override
    protected void onResponse(byte[] payload) {
        SubscribeResponsePacket packet = SubscribeResponsePacketPacketParser.parse(payload);
        // For example, msgId 40000 goes out as the short -25536; masking with 0xFFFF turns it back
        // into 40000, which matches. Non-matching replies are ignored without setting a result or
        // an error.
        int recMsgId = packet.msgId & 0XFFFF;//服务器的msgid是用short传的
        if (recMsgId != msgId) {
            return;
        }

        if (packet.isSuccess()) {
            XLinkCoreSubscribeResult subscribeResult = new XLinkCoreSubscribeResult();
            subscribeResult.setMsgId(packet.msgId);
            subscribeResult.setDeviceId(packet.deviceId);
            subscribeResult.setResult(packet.ret);

            // The same id is written into the core device, so holders of that device object see it
            // without reading the result.
            getCoreDevice().setDeviceId(packet.deviceId);

            XLog.d(TAG, "subscribe device success:" + getCoreDevice());

            setResult(subscribeResult);
        } else {
            // XLinkErrorCodeHelper folds the server's ret value, together with 2 and 16, into an
            // SDK error code.
            int code = XLinkErrorCodeHelper.generateErrorCode(2,
                    (short) 16, (short) packet.ret);
            setError(new XLinkCoreException("subscribe device fail", code));
        }
    }

    @Override
    public boolean onRetry(Result<XLinkCoreSubscribeResult> result) {
        // Every XLinkCoreException, including the failure built in onResponse, ends retrying at
        // once. Other errors follow the base task's rule.
        if(result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public int getMsgId() {
        return msgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends XLinkCloudMQTTTask.Builder<XLinkCoreSubscribeDeviceTask, Builder, XLinkCoreSubscribeResult> {
        private byte[] ticket;

        private Builder() {
        }

        public Builder setTicket(byte[] ticket) {
            this.ticket = ticket;
            return this;
        }

        @Override
        public XLinkCoreSubscribeDeviceTask build() {
            return new XLinkCoreSubscribeDeviceTask(this);
        }
    }

}
