/*
 * Asks a gateway for the devices in one category over an encrypted MQTT request and completes with
 * the parsed device list. provideRequest builds a packet holding only the category id and the
 * message id chosen at construction. The superclass publishes it on the session module topic and
 * feeds payloads from the session result topic to onResponse. onResponse accepts only the reply
 * carrying the same id. Gateway rejections become errors that onRetry refuses to repeat.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.CategoryGetDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryGetDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryGetDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryGetDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalCategoryGetDeviceListTask extends XLinkLocalEncryptMQTTTask<List<CategoryDeviceInfo>> {

    private static final String TAG = "XLinkGatewayLocalCategoryGetDeviceListTask";

    /**
     * Fixed for the task's lifetime, so a reply to any retry of this request still matches.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private int mCategoryId;

    private XLinkGatewayLocalCategoryGetDeviceListTask(Builder builder) {
        super(builder);
        mCategoryId = builder.mCategoryId;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The clock value is cut to its low 32 bits, and the message id is narrowed to 16 bits.
        // The 0xFFFF mask in onResponse restores the id only when it lies in 0..65535.
        CategoryGetDeviceRequestPacket packet = CategoryGetDeviceRequestPacket.newBuilder()
                .setPacketType((short) 0x0043)
                .setTimestamp((int) (System.currentTimeMillis()))
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .build();

        byte[] payload = null;
        try {
            payload = CategoryGetDeviceRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A packet that cannot be serialized is printed, and no request is returned.
            return null;
        }

        // The request and reply topics both embed the session id found from the device tag. The
        // same tag also selects the encryption key.
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        request.payload = payload;

        return request;
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", sessionId);
    }

    @Override
    protected void onResponse(byte[] payload) {
        CategoryGetDeviceResponsePacket packet = null;
        try {
            packet = CategoryGetDeviceResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload is ignored, leaving the task unresolved by that message.
            return;
        }
        // The add, remove and set-data-point tasks reply on this same topic, so packets with other
        // message ids are skipped.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // The device list is handed to the caller exactly as the parser produced it.
            setResult(packet.devices);
        } else {
            // setSimpleError receives the fixed value 6 and the gateway return code narrowed to
            // short.
            setSimpleError(6, (short) packet.ret, "CategoryGetDeviceResponsePacket is invalid");
        }
    }

    @Override
    protected short responseTopicType() {
        return 0x44;
    }

    /**
     * Errors of type XLinkCoreException stop retrying, and anything else is left to the
     * superclass.
     */
    @Override
    public boolean onRetry(Task.Result<List<CategoryDeviceInfo>> result) {
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalCategoryGetDeviceListTask, Builder, List<CategoryDeviceInfo>> {

        private int mCategoryId;

        private Builder() {

        }

        public Builder setCategoryId(int categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        @Override
        public XLinkGatewayLocalCategoryGetDeviceListTask build() {
            return new XLinkGatewayLocalCategoryGetDeviceListTask(this);
        }
    }

}
