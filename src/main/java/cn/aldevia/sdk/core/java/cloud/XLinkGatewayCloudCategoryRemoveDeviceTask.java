/*
 * Removes the given bound sub-devices from one category on a gateway over MQTT, and on success
 * yields the reply's ret value as an Integer. provideRequest turns each target device into a
 * CategoryDeviceInfo keyed by its MAC and product id. It wraps these, with the category id and
 * this task's message id, into a request packet and publishes it to the device's "$r/" topic.
 * onResponse parses replies from the "$s/" topic and ignores those with a different message id. It
 * then sets either the result or an XLinkCoreException whose code comes from XLinkErrorCodeHelper.
 * onRetry refuses to retry only for error code 606601.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryRemoveDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryRemoveDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 移除某些类别的已绑定的子设备，移除成功结果为回复包的ret值
 */

public class XLinkGatewayCloudCategoryRemoveDeviceTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {

    private static final String TAG = "XLinkGatewayCloudCategoryRemoveDeviceTask";

    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId(); // 当前的消息ID，用于匹配回复

    private int mCategoryId;
    /**
     * Read only when provideRequest runs, and it must be set through the builder. A null list
     * throws NullPointerException as the loop starts, and an empty list sends a packet with no
     * device entries.
     */
    private List<? extends XLinkCoreDevice> mTargetDevices;

    private XLinkGatewayCloudCategoryRemoveDeviceTask(Builder builder) {
        super(builder);
        mCategoryId = builder.mCategoryId;
        mTargetDevices = builder.mTargetDevices;
    }

    @Override
    protected short responseTopicType() {
        return 66;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // 构建payload
        List<CategoryDeviceInfo> deviceInfoList = new ArrayList<>();
        for (XLinkCoreDevice coreDevice : mTargetDevices) {
            // Every entry is sent with type 1. getBytes() encodes the product id with the platform
            // default charset.
            CategoryDeviceInfo deviceInfo = CategoryDeviceInfo.newBuilder()
                    .setType((byte) 1)
                    .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                            .setMac(coreDevice.getMac()) // mac
                            .setPid(coreDevice.getProductId().getBytes()) // pid
                            .build())
                    .build();
            deviceInfoList.add(deviceInfo);
        }

        CategoryRemoveDeviceRequestPacket packet = CategoryRemoveDeviceRequestPacket.newBuilder()
                .setPacketType((short) 65)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .setDeviceInfo(deviceInfoList)
                .build();

        // Serialization failures are printed, and null is returned in place of a request.
        byte[] payload;
        try {
            payload = CategoryRemoveDeviceRequestPacketPacketParser.toBytes(packet);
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
        CategoryRemoveDeviceResponsePacket respPacket;
        try {
            respPacket = CategoryRemoveDeviceResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Compares as unsigned 16 bits because the id was sent cast to a short. Replies that do
        // not match are dropped with no result or error.
        if ((respPacket.msgId & 0xffff) != mCurMsgId) {
            return;
        }

        if (respPacket.isSuccess()) {
            setResult(Integer.valueOf(respPacket.ret));
        } else {
            // The code combines the constant 6, this task's response topic type (66) and the
            // reply's ret. The same helper family reads it back from the exception in onRetry.
            int errCode = XLinkErrorCodeHelper.generateErrorCode(6, this.responseTopicType(), (short) respPacket.ret);
            setError(new XLinkCoreException("CategoryRemoveDeviceResponsePacket is invalid", errCode));
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        if(result.error != null) {
            // The code is recovered from whatever exception was set. Only 606601 stops retries
            // here; every other error, and every success, falls through to the base policy.
            int errorCode = XLinkErrorCodeHelper.getErrorCodeFromException(result.error);
            if(errorCode == 606601) {
                return false;
            }
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<
            XLinkGatewayCloudCategoryRemoveDeviceTask,
            Builder,
            Integer> {

        private int mCategoryId;
        private List<? extends XLinkCoreDevice> mTargetDevices;

        private Builder() {}

        public Builder setCategoryId(int categoryId) {
            this.mCategoryId = categoryId;
            return this;
        }

        /**
         * The list reference is stored as given and is read only when the request is built, not
         * when build() runs.
         */
        public Builder setTargetDevices(List<? extends XLinkCoreDevice> targetDevices) {
            mTargetDevices = targetDevices;
            return this;
        }

        @Override
        public XLinkGatewayCloudCategoryRemoveDeviceTask build() {
            return new XLinkGatewayCloudCategoryRemoveDeviceTask(this);
        }
    }
}
