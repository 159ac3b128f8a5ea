/*
 * Asks a gateway device over MQTT for the sub-devices in one category and delivers them as a list
 * of CategoryDeviceInfo. provideRequest serializes a request packet carrying this task's message
 * id and the category id, and publishes it to the device's "$r/" topic. The base task listens on
 * the "$s/" topic given by responseTopic. onResponse parses each reply, drops replies whose
 * message id differs, and sets either the device list or an error built from the reply's ret
 * value. onRetry stops retrying once the error is an XLinkCoreException.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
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

/**
 * 查某个类别下的所有子设备
 */

public class XLinkGatewayCloudCategoryGetDeviceListTask extends XLinkCloudModulePassthroughMQTTTask<List<CategoryDeviceInfo>> {

    private static final String TAG = "XLinkGatewayCategoryGetDeviceListTask";

    /**
     * Drawn once per task instance so the request and its reply share one id. It is sent truncated
     * to a short and compared with the reply as an unsigned 16-bit value, so matching relies on
     * the id fitting in 16 bits.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId(); // 当前的消息ID，用于匹配回复

    private int mCategoryId;

    private XLinkGatewayCloudCategoryGetDeviceListTask(Builder builder) {
        super(builder);
        mCategoryId = builder.mCategoryId;
    }

    @Override
    protected short responseTopicType() {
        return 68;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // 构建payload
        CategoryGetDeviceRequestPacket packet = CategoryGetDeviceRequestPacket.newBuilder()
                .setPacketType((short) 67)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .build();

        // A serialization failure is printed, and null is returned in place of a request.
        byte[] payload;
        try {
            payload = CategoryGetDeviceRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request req = new XLinkMQTTRepReqTask.Request();
        req.qos = MQTTQoS.AT_LEAST_ONCE;
        req.retain = false;
        req.topic = ProtocolConstant.buildDeviceTopic("$r/{device_id}", getCoreDevice().getDeviceId());
        req.payload = payload;

        return req;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] payload) {
        // 校验payload
        CategoryGetDeviceResponsePacket respPacket;
        try {
            respPacket = CategoryGetDeviceResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The reply's msgId comes back as a signed short, so masking with 0xffff restores the
        // unsigned value: an id of 40000 is sent as -25536 and reads back as 40000. Replies to
        // other requests, and replies that fail to parse, are ignored without setting a result or
        // an error.
        if ((respPacket.msgId & 0xffff) != mCurMsgId) {
            return;
        }

        if (respPacket.isSuccess()) {
            setResult(respPacket.devices);
        } else {
            // A failed reply becomes an error built from the constant 6 and the reply's ret code.
            setSimpleError(6, (short) respPacket.ret, "CategoryGetDeviceResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<List<CategoryDeviceInfo>> result) {
        // Any XLinkCoreException ends retrying, including the one raised for a failed reply. Other
        // errors and successful results defer to the base retry policy.
        if(result.error != null && (result.error instanceof XLinkCoreException)) {
            ((XLinkCoreException) result.error).getErrorCode();
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<
            XLinkGatewayCloudCategoryGetDeviceListTask,
            Builder,
            List<CategoryDeviceInfo>> {

        private int mCategoryId;

        private Builder() {}

        public Builder setCategoryId(int categoryId) {
            this.mCategoryId = categoryId;
            return this;
        }

        @Override
        public XLinkGatewayCloudCategoryGetDeviceListTask build() {
            return new XLinkGatewayCloudCategoryGetDeviceListTask(this);
        }
    }
}
