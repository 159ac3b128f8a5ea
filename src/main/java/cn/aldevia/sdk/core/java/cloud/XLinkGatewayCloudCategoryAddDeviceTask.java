/*
 * Adds a list of devices to a gateway category by MQTT request and reply. provideRequest turns
 * each target device's MAC and product id into a device info entry, then packs the entries with
 * the category id and a message id fixed at construction. It publishes the packet to the device's
 * "$r" topic. onResponse parses replies from "$s", keeps only those with the same message id, and
 * completes with the ret code or an XLinkCoreException; onRetry stops retrying once that exception
 * is the error.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

// 添加设备到分类（子空间）
public class XLinkGatewayCloudCategoryAddDeviceTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {
    private static final String TAG = "XLinkGatewayCloudCategoryAddDeviceTask";

    private int mCurMsgId;
    private int mCategoryId;
    /**
     * The list is held by reference from the builder and read only when provideRequest runs, so
     * changes made to it before then are included.
     */
    private List<? extends XLinkCoreDevice> mTargetDevices;

    private XLinkGatewayCloudCategoryAddDeviceTask(Builder builder) {
        super(builder);
        mCurMsgId = TaskConfig.defaultConfig().getMessageId();
        mCategoryId = builder.mCategoryId;
        mTargetDevices = builder.mTargetDevices;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {

        List<CategoryDeviceInfo> deviceInfos = new ArrayList<>();
        // A null device list throws NullPointerException here, while an empty one yields a packet
        // with no device entries.
        for (XLinkCoreDevice device: mTargetDevices) {
            // Every entry gets the same type byte, and each device is identified by its MAC bytes
            // plus its product id string encoded with the default charset. A null product id
            // throws NullPointerException.
            deviceInfos.add(CategoryDeviceInfo.newBuilder()
                    .setType((byte) 0x01)
                    .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                            .setMac(device.getMac())
                            .setPid(device.getProductId().getBytes())
                            .build())
                    .build());
        }

        CategoryAddDeviceRequestPacket deviceRequestPacket = CategoryAddDeviceRequestPacket.newBuilder()
                .setPacketType((short) 63)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .setDeviceInfo(deviceInfos)
                .build();
        byte[] payload = null;
        try {
            // Serialization failures are only printed, and null is returned without setting an
            // error.
            payload = CategoryAddDeviceRequestPacketPacketParser.toBytes(deviceRequestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$r/{device_id}", getCoreDevice().getDeviceId());
        request.payload = payload;
        return request;
    }

    @Override
    protected short responseTopicType() {
        // onResponse also feeds this value into generateErrorCode, so failure codes carry it.
        return 64;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] bytes) {
        CategoryAddDeviceResponsePacket responsePacket = null;
        try {
            responsePacket = CategoryAddDeviceResponsePacketPacketParser.parse(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 过滤 MsgId 不相同的
        if ((responsePacket.msgId & 0xFFFF) != mCurMsgId) {
            // Replies are skipped when their low 16 bits differ, matching the (short) cast applied
            // to mCurMsgId when the request was built.
            return;
        }
        if (responsePacket.isSuccess()) {
            // No per-device outcome is returned; the result is only the ret code that isSuccess
            // accepted.
            setResult(Integer.valueOf(responsePacket.ret));
        } else {
            // The error code is built from 6, the reply type and the device's ret truncated to a
            // short.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(6, responseTopicType(), (short) responsePacket.ret);
            XLinkCoreException addException = new XLinkCoreException("CategoryAddDeviceResponsePacket is invalid", errorCode);
            setError(addException);
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // Device-reported failures are XLinkCoreException, so they are not retried, while any
        // other error follows the base retry policy.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudCategoryAddDeviceTask, Builder, Integer> {
        private int mCategoryId;
        private List<? extends XLinkCoreDevice> mTargetDevices;

        private Builder() {
        }

        public Builder setCategoryId(int categoryId) {
            this.mCategoryId = categoryId;
            return this;
        }

        public Builder setTargetDevices(List<? extends XLinkCoreDevice> targetDevices) {
            this.mTargetDevices = targetDevices;
            return this;
        }

        @Override
        public XLinkGatewayCloudCategoryAddDeviceTask build() {
            return new XLinkGatewayCloudCategoryAddDeviceTask(this);
        }
    }

}
