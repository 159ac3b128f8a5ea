/*
 * Adds a category on a gateway device by MQTT request and reply. provideRequest packs the parent
 * id, category type, name and extend data, together with a message id fixed at construction, into
 * a request packet and publishes it on the device's "$r" topic. onResponse parses replies from the
 * device's "$s" topic and drops any whose message id differs. It then completes the task with the
 * new category id or an XLinkCoreException, and onRetry stops retrying once such an exception is
 * the error. Instances come only from Builder, whose values the constructor copies into the
 * fields.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

/**
 * MQTT 添加分类
 */
public class XLinkGatewayCloudAddCategoryTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {
    private static final String TAG = "XLinkGatewayCloudAddCategoryTask";
    /**
     * These are int constants, while the builder and the field take a byte, so a caller needs a
     * cast such as (byte) CATEGORY_TYPE_ROOM.
     */
    public static final int CATEGORY_TYPE_UNKNOWN = 0;
    public static final int CATEGORY_TYPE_HOME = 1;
    public static final int CATEGORY_TYPE_ROOM = 2;
    public static final int CATEGORY_TYPE_ZONE = 3;

    private int mCurMsgId;
    private int mParentCategoryId;
    private byte mCategoryType;
    private String mCategoryName;
    private byte[] mExtendData;

    private XLinkGatewayCloudAddCategoryTask(Builder builder) {
        super(builder);
        // The id is taken once, at construction, so every request this instance builds carries the
        // same id that onResponse later matches against.
        mCurMsgId = TaskConfig.defaultConfig().getMessageId();
        mParentCategoryId = builder.mParentCategoryId;
        mCategoryType = builder.mCategoryType;
        mCategoryName = builder.mCategoryName;
        mExtendData = builder.mExtendData;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // The name is turned into bytes with the platform default charset, and a null name throws
        // NullPointerException while this builder chain runs, outside the try below.
        CategoryAddRequestPacket categoryAddRequestPacket = CategoryAddRequestPacket.newBuilder()
                .setPacketType((short) 53)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryType(mCategoryType)
                .setParentCategoryId(mParentCategoryId)
                .setName(mCategoryName.getBytes())
                .setExtendData(mExtendData)
                .build();

        byte[] payload = null;
        try {
            // A serialization failure is only printed and null is returned, so no request is built
            // and this method sets no error.
            payload = CategoryAddRequestPacketPacketParser.toBytes(categoryAddRequestPacket);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Requests go to the device's "$r" topic, while replies are awaited on its "$s" topic (see
        // responseTopic).
        request.topic = ProtocolConstant.buildDeviceTopic("$r/{device_id}", getCoreDevice().getDeviceId());
        request.payload = payload;
        return request;
    }

    @Override
    protected short responseTopicType() {
        // onResponse also passes this value to generateErrorCode, so a failure code combines it
        // with the device's ret.
        return 54;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] bytes) {
        CategoryAddResponsePacket categoryAddResponsePacket = null;
        try {
            categoryAddResponsePacket = CategoryAddResponsePacketPacketParser.parse(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload is ignored: neither a result nor an error is set from it.
            return;
        }
        // 过滤 MsgId 不相同的
        if ((categoryAddResponsePacket.msgId & 0xFFFF) != mCurMsgId) {
            // The request carried only the low 16 bits of mCurMsgId, and the reply id is masked
            // the same way. For example, an id of 40000 is sent as short -25536 and still compares
            // as 40000, so only replies with a different id are skipped here.
            return;
        }
        if (categoryAddResponsePacket.isSuccess()) {
            // On success, the task's Integer result is the category id assigned in the reply.
            setResult(categoryAddResponsePacket.categoryId);
        } else {
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(2, responseTopicType(), (short) categoryAddResponsePacket.ret);
            XLinkCoreException addException = new XLinkCoreException("CategoryAddResponsePacket is invalid", errorCode);
            setError(addException);
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // Failures raised by onResponse are XLinkCoreException, so a device-reported failure ends
        // the task instead of being resent; other errors follow the base retry policy.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudAddCategoryTask, Builder, Integer> {
        private int mParentCategoryId;
        private byte mCategoryType;
        private String mCategoryName;
        private byte[] mExtendData;

        private Builder() {
        }

        public Builder setParentCategoryId(int parentCategoryId) {
            this.mParentCategoryId = parentCategoryId;
            return this;
        }

        public Builder setCategoryType(byte categoryType) {
            this.mCategoryType = categoryType;
            return this;
        }

        public Builder setCategoryName(String categoryName) {
            this.mCategoryName = categoryName;
            return this;
        }

        public Builder setExtendData(byte[] extendData) {
            mExtendData = extendData;
            return this;
        }

        @Override
        public XLinkGatewayCloudAddCategoryTask build() {
            return new XLinkGatewayCloudAddCategoryTask(this);
        }
    }
}
