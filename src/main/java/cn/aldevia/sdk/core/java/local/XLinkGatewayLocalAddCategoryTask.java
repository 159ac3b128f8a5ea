/*
 * Asks a gateway, over the local encrypted MQTT channel, to create a category and yields the new
 * category id. provideRequest serialises a packet of type 53 holding the builder's category type,
 * parent id, name and extend data. It publishes the packet at-least-once on the session's gateway
 * module topic. responseTopic and responseTopicType name the session result topic and type 54 for
 * the reply, which onResponse parses. A reply counts only if its message id matches the one fixed
 * when the task was created; the session key for the device is supplied for encryption.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.XLog;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalAddCategoryTask extends XLinkLocalEncryptMQTTTask<Integer> {
    private static final String TAG = "XLinkGatewayLocalAddCategoryTask";
    /**
     * Public category type codes; setCategoryType takes a byte, so callers cast these values.
     */
    public static final int CATEGORY_TYPE_UNKNOWN = 0;
    public static final int CATEGORY_TYPE_HOME = 1;
    public static final int CATEGORY_TYPE_ROOM = 2;
    public static final int CATEGORY_TYPE_ZONE = 3;
    /**
     * Fixed for the life of the task; it is sent cast to short and compared with the masked 16-bit
     * msgId of each reply.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private int mParentCategoryId;
    private byte mCategoryType;
    private String mCategoryName;
    private byte[] mExtendData;

    /**
     * Copies every builder field, so the task sees the values set before build(); unset fields
     * keep Java defaults (0 or null).
     */
    private XLinkGatewayLocalAddCategoryTask(Builder builder) {
        super(builder);
        this.mParentCategoryId = builder.mParentCategoryId;
        this.mCategoryType = builder.mCategoryType;
        this.mCategoryName = builder.mCategoryName;
        this.mExtendData = builder.mExtendData;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        byte[] payload;

        // mCategoryName must be set, since getBytes() is called on it, and the name is encoded
        // with the platform default charset; the timestamp keeps only the low 32 bits of
        // currentTimeMillis.
        XLog.d(TAG, "create add category packet: mCategoryName=" + mCategoryName);
        CategoryAddRequestPacket packet = CategoryAddRequestPacket.newBuilder()
                .setPacketType((short) 53)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryType(mCategoryType)
                .setParentCategoryId(mParentCategoryId)
                .setName(mCategoryName.getBytes())
                .setExtendData(mExtendData)
                .build();

        // If serialisation throws, the trace is printed and a null request is returned without any
        // error being set here.
        try {
            payload = CategoryAddRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The session id is looked up from the device tag each time, so the request and response
        // topics follow the device's current session.
        final String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        String topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = topic;
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", DeviceHelper.getSessionId(getCoreDevice().getDeviceTag()));
    }

    @Override
    protected void onResponse(byte[] payload) {
        CategoryAddResponsePacket packet;
        try {
            packet = CategoryAddResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Masking turns the signed short back into 0..65535; for example, a reply msgId of (short)
        // -1 becomes 65535 and matches an mCurMsgId of 65535. A reply for another request returns
        // without setting a result or error.
        int msgId = packet.msgId & 0xFFFF;
        if (msgId != mCurMsgId) {
            return;
        }

        // On success the result is the gateway-assigned category id. Otherwise an error with code
        // 6 carries the packet's ret, cast to short.
        if (packet.isSuccess()) {
            setResult(Integer.valueOf(packet.categoryId));
        } else {
            setSimpleError(6, (short) packet.ret, "CategoryAddResponsePacket is invalid");
        }
    }

    @Override
    protected short responseTopicType() {
        return 54;
    }

    /**
     * 获取本次请求的msgId
     *
     * @return 此次请求的msgId
     */
    public int getMsgId() {
        return mCurMsgId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        // The key comes from DeviceHelper for this device tag and may be null, as the annotation
        // allows.
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // An XLinkCoreException error stops retries; any other failure is left to the base class.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static XLinkGatewayLocalAddCategoryTask.Builder newBuilder() {
        return new XLinkGatewayLocalAddCategoryTask.Builder();
    }

    /**
     * The only way to get a Builder is newBuilder(), and build() hands it to the private
     * constructor, which copies the four category fields.
     */
    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalAddCategoryTask, XLinkGatewayLocalAddCategoryTask.Builder, Integer> {
        private int mParentCategoryId;
        private byte mCategoryType;
        private String mCategoryName;
        private byte[] mExtendData;

        private Builder() {
        }

        public XLinkGatewayLocalAddCategoryTask.Builder setParentCategoryId(int parentCategoryId) {
            this.mParentCategoryId = parentCategoryId;
            return this;
        }

        public XLinkGatewayLocalAddCategoryTask.Builder setCategoryType(byte categoryType) {
            this.mCategoryType = categoryType;
            return this;
        }

        public XLinkGatewayLocalAddCategoryTask.Builder setCategoryName(String categoryName) {
            this.mCategoryName = categoryName;
            return this;
        }

        public XLinkGatewayLocalAddCategoryTask.Builder setExtendData(byte[] extendData) {
            this.mExtendData = extendData;
            return this;
        }

        @Override
        public XLinkGatewayLocalAddCategoryTask build() {
            return new XLinkGatewayLocalAddCategoryTask(this);
        }
    }
}
