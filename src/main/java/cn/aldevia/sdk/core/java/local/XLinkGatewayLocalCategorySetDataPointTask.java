/*
 * Sends an encrypted MQTT request that sets data points on a gateway category, with one frame per
 * product id, and completes with the gateway's return code. provideRequest rejects an empty map,
 * packs each product's data points and wraps all frames in a packet stamped with the message id
 * fixed at construction. The superclass publishes it on the session module topic and routes
 * payloads from the session result topic to onResponse. onResponse matches the id and sets a
 * result or an error that onRetry will not repeat.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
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
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalCategorySetDataPointTask extends XLinkLocalEncryptMQTTTask<Integer> {

    private static final String TAG = "XLinkGatewayLocalCategorySetDataPointTask";

    /**
     * Fixed once per task, so every retry reuses it and any reply to this request can be matched.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private int mCategoryId;
    /**
     * Maps each product id string to the data points sent for that product.
     */
    private Map<String, List<? extends XLinkCoreDataPoint>> mPidDataPointMap;

    private XLinkGatewayLocalCategorySetDataPointTask(Builder builder) {
        super(builder);
        mCategoryId = builder.mCategoryId;
        mCategoryId = builder.mCategoryId;
        // The map is kept by reference, so later changes to it affect the next provideRequest.
        mPidDataPointMap = builder.mPidDataPointMap;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // A null or empty map logs an error and yields no request, before any packing is done.
        if (mPidDataPointMap == null || mPidDataPointMap.size() == 0) {
            XLog.e(TAG, "null pid-datapoint map");
            return null;
        }

        List<PidDataPointFrame> pidDataPointFrameList = new ArrayList<>();
        // Frames follow the key set's iteration order, so their order in the packet depends on the
        // map type passed in. For example, a HashMap gives no fixed order.
        for (String pid : mPidDataPointMap.keySet()) {
            // Each product's data point list is packed into one byte payload and paired with the
            // product id bytes in the platform default charset.
            byte[] pktDatapoint = XLinkCoreDataPoint.packetDataPoints(mPidDataPointMap.get(pid));
            PidDataPointFrame frame = PidDataPointFrame.newBuilder()
                    .setPid(pid.getBytes())
                    .setDataPointPayload(pktDatapoint)
                    .build();

            pidDataPointFrameList.add(frame);
        }

        // The timestamp keeps the low 32 bits of the clock. The message id is narrowed to 16 bits,
        // so it matches in onResponse only when mCurMsgId lies in 0..65535.
        CategorySetDataPointRequestPacket packet = CategorySetDataPointRequestPacket.newBuilder()
                .setPacketType((short) 0x0045)
                .setTimestamp((int) (System.currentTimeMillis()))
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .setPidDataPointFrames(pidDataPointFrameList)
                .build();

        byte[] payload = null;
        try {
            payload = CategorySetDataPointRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure is printed, and no request is returned.
            return null;
        }

        // The topic's session id and the key from getEncryptorKey both come from the same device
        // tag.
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
        CategorySetDataPointResponsePacket packet = null;
        try {
            packet = CategorySetDataPointResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload sets neither a result nor an error.
            return;
        }
        // The add, remove and device-list tasks share this result topic, so replies carrying other
        // message ids are ignored.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            setResult(Integer.valueOf(packet.ret));
        } else {
            // The error code joins the fixed value 6, the response type 0x46 and the gateway
            // return code narrowed to short.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(6, responseTopicType(), (short) packet.ret);
            setError(new XLinkCoreException("CategorySetDataPointResponsePacket is invalid", errorCode));
        }
    }

    @Override
    protected short responseTopicType() {
        return 0x46;
    }

    /**
     * Any XLinkCoreException, such as the one onResponse sets for a rejected packet, stops
     * retries; other errors follow the superclass rule.
     */
    @Override
    public boolean onRetry(Task.Result<Integer> result) {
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

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalCategorySetDataPointTask, Builder, Integer> {

        private int mCategoryId;
        private Map<String, List<? extends XLinkCoreDataPoint>> mPidDataPointMap;

        private Builder() {

        }

        /**
         * The map is not checked here. provideRequest is where a null or empty map turns into a
         * missing request.
         */
        public Builder setPidDataPointMap(Map<String, List<? extends XLinkCoreDataPoint>> pidDataPointMap) {
            mPidDataPointMap = pidDataPointMap;
            return this;
        }

        public Builder setCategoryId(int categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        @Override
        public XLinkGatewayLocalCategorySetDataPointTask build() {
            return new XLinkGatewayLocalCategorySetDataPointTask(this);
        }
    }

}
