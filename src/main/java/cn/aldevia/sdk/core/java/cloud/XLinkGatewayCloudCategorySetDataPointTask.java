/*
 * Sends data-point values to the sub-devices of one gateway category over MQTT, and on success
 * yields the reply's ret value. The task keeps its builder and reads the category id and the map
 * from product id to data points from it when provideRequest runs. Each map entry becomes a
 * PidDataPointFrame holding the product id bytes and the packed data points. All frames go into
 * one request packet, which is published to the device's "$r/" topic. onResponse matches replies
 * on the "$s/" topic by message id and sets the ret as the result or as an error. onRetry stops
 * retrying after any XLinkCoreException.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.CategorySetDataPointRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategorySetDataPointResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.PidDataPointFrame;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategorySetDataPointRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategorySetDataPointResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDataPoint;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 向某个类别下的所有子设备发送控制指令
 */

public class XLinkGatewayCloudCategorySetDataPointTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {

    private static final String TAG = "XLinkGatewayCloudCategorySetDataPointTask";

    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId(); // 当前的消息ID，用于匹配回复

    /**
     * Holding the builder rather than copying its fields means that changes made to the builder
     * after build() are still seen when the request is built.
     */
    private Builder mBuilder;

    private XLinkGatewayCloudCategorySetDataPointTask(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    @Override
    protected short responseTopicType() {
        return 70;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // A null or empty map produces no request: the problem is logged and null is returned
        // before any packet is built.
        if (mBuilder.mPidDataPointMap == null || mBuilder.mPidDataPointMap.size() == 0) {
            XLog.e(TAG, "null pid-datapoint map");
            return null;
        }

        // 构建payload
        List<PidDataPointFrame> pidDataPointFrames = new ArrayList<>();
        // One frame is made per product id, in the iteration order of the supplied map's key set.
        // pid.getBytes() uses the platform default charset.
        for (String pid : mBuilder.mPidDataPointMap.keySet()) {
            byte[] byteDataPointPayload = XLinkCoreDataPoint.packetDataPoints((Collection) mBuilder.mPidDataPointMap.get(pid));

            PidDataPointFrame dataPointFrame = PidDataPointFrame.newBuilder()
                    .setPid(pid.getBytes())
                    .setDataPointPayload(byteDataPointPayload)
                    .build();
            pidDataPointFrames.add(dataPointFrame);
        }

        CategorySetDataPointRequestPacket packet = CategorySetDataPointRequestPacket.newBuilder()
                .setPacketType((short) 69)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mBuilder.mCategoryId)
                .setPidDataPointFrames(pidDataPointFrames)
                .build();

        // Serialization failures are printed, and null is returned in place of a request.
        byte[] payload;
        try {
            payload = CategorySetDataPointRequestPacketPacketParser.toBytes(packet);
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
        CategorySetDataPointResponsePacket respPacket;
        try {
            respPacket = CategorySetDataPointResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The mask undoes the short cast made when sending: an id of 65535 goes out as -1 and
        // masks back to 65535. Replies that do not match, and replies that fail to parse, leave
        // the task without a result or error.
        if ((respPacket.msgId & 0xffff) != mCurMsgId) {
            return;
        }

        if (respPacket.isSuccess()) {
            setResult(Integer.valueOf(respPacket.ret));
        } else {
            // A failed reply becomes an error built from the constant 6 and the reply's ret code.
            setSimpleError(6, (short) respPacket.ret, "CategorySetDataPointResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // Any XLinkCoreException, including the one set for a failed reply, ends retrying.
        // Everything else defers to the base policy.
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
            XLinkGatewayCloudCategorySetDataPointTask,
            Builder,
            Integer> {

        private int mCategoryId;
        private Map<String, List<? extends XLinkCoreDataPoint>> mPidDataPointMap;

        private Builder() {}

        /**
         * The map reference is stored as given. Its contents are read only when provideRequest
         * runs.
         */
        public Builder setPidDataPointMap(Map<String, List<? extends XLinkCoreDataPoint>> pidDataPointMap) {
            this.mPidDataPointMap = pidDataPointMap;
            return this;
        }

        public Builder setCategoryId(int categoryId) {
            this.mCategoryId = categoryId;
            return this;
        }

        @Override
        public XLinkGatewayCloudCategorySetDataPointTask build() {
            return new XLinkGatewayCloudCategorySetDataPointTask(this);
        }
    }
}
