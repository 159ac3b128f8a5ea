/*
 * Updates a category through the cloud over MQTT with a type-59 packet. The packet carries the
 * category id, parent id, name bytes and extra data, all taken from the builder. It builds on the
 * module passthrough base and publishes at QoS 1 to the core device's $r topic, while replies
 * arrive on its $s topic. onResponse accepts only replies that echo this task's message id. It
 * yields the reply's ret code as an Integer on success, or reports that code as an error.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.CategoryUpdateRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryUpdateResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryUpdateRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryUpdateResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

public class XLinkGatewayCloudUpdateCategoryTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {

    private static final String TAG = "XLinkGatewayCloudUpdateCategoryTask";

    /**
     * Both ids default to 0 when their builder setters are not called.
     */
    private int mCategoryId;
    private int mParentCategoryId;
    private String mCategoryName;
    /**
     * This is the same array the builder received, not a copy, so changes the caller makes before
     * the request is built go into the packet.
     */
    private byte[] mExtendData;
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayCloudUpdateCategoryTask(Builder builder) {
        super(builder);
        mCategoryId = builder.mCategoryId;
        mParentCategoryId = builder.mParentCategoryId;
        mCategoryName = builder.mCategoryName;
        mExtendData = builder.mExtendData;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The name goes out through getBytes() with the platform default charset. A null name
        // throws NullPointerException here.
        CategoryUpdateRequestPacket requestPacket = CategoryUpdateRequestPacket.newBuilder()
                .setPacketType((short) 59)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .setParentCategoryId(mParentCategoryId)
                .setName(mCategoryName.getBytes())
                .setExtendData(mExtendData)
                .build();
        byte[] packetBytes;
        try {
            packetBytes = CategoryUpdateRequestPacketPacketParser.toBytes(requestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when serialization fails, after printing the stack trace.
            return null;
        }

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildDeviceTopic("$r/{device_id}", getCoreDevice().getDeviceId());
        request.payload = packetBytes;
        return request;
    }

    @Override
    protected short responseTopicType() {
        return 60;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] bytes) {
        CategoryUpdateResponsePacket packet;
        try {
            packet = CategoryUpdateResponsePacketPacketParser.parse(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        //收到的不是自己的请求, 返回
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            // Masks the reply id to 0..65535 before comparing, which pairs with the short cast in
            // provideRequest. Replies for other ids are dropped without a result or an error.
            return;
        }

        if (packet.isSuccess()) {
            // On success the result is the ret value itself, boxed, rather than a fixed value.
            setResult(Integer.valueOf(packet.ret));
        } else {
            // A failure uses error code 6 with ret cast to short.
            setSimpleError(6, (short) packet.ret, "CategoryUpdateResponsePacket is invalid");
        }
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // Retries stop on any XLinkCoreException. Other errors follow the base class decision.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            XLinkCoreException exception = (XLinkCoreException) result.error;
            switch (exception.getErrorCode()) {
                default:
                    return false;
            }
        } else {
            return super.onRetry(result);
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudUpdateCategoryTask, Builder, Integer> {

        private int mCategoryId;
        private int mParentCategoryId;
        private String mCategoryName;
        private byte[] mExtendData;

        private Builder() {
        }

        public Builder setParentCategoryId(int parentCategoryId) {
            mParentCategoryId = parentCategoryId;
            return this;
        }

        public Builder setCategoryId(int categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        public Builder setCategoryName(String categoryName) {
            mCategoryName = categoryName;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            mExtendData = extendData;
            return this;
        }

        @Override
        public XLinkGatewayCloudUpdateCategoryTask build() {
            return new XLinkGatewayCloudUpdateCategoryTask(this);
        }
    }

}
