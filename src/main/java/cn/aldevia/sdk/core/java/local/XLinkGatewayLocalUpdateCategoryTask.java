/*
 * Updates a category on a gateway over the local MQTT session. The builder's id, parent id, name
 * and extension bytes are copied into the task, serialized with the instance's message id and
 * published to the session's module topic. The encrypting base class encrypts and decrypts with
 * the key from getEncryptorKey. A reply with a matching message id either completes the task with
 * its ret value as an Integer or turns that value into an error, and replies that fail to parse
 * are dropped.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryUpdateRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryUpdateResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryUpdateRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryUpdateResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalUpdateCategoryTask extends XLinkLocalEncryptMQTTTask<Integer> {

    private static final String TAG = "XLinkGatewayLocalUpdateCategoryTask";

    private int mCategoryId;
    private int mParentCateogryId;
    private String mCategoryName;
    /**
     * Passed to the packet as given by the builder, possibly null if setExtendData was never
     * called.
     */
    private byte[] mExtendData;

    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    /**
     * Values are copied at construction, so later builder calls do not affect this task. The
     * extension array, however, is the same reference the builder holds.
     */
    private XLinkGatewayLocalUpdateCategoryTask(XLinkGatewayLocalUpdateCategoryTask.Builder builder) {
        super(builder);
        mCategoryId = builder.mCategoryId;
        mParentCateogryId = builder.mParentCategoryId;
        mCategoryName = builder.mCategoryName;
        mExtendData = builder.mExtendData;
    }


    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // setCategoryName must have been called, because the name is dereferenced here. Its bytes
        // come from String.getBytes() in the platform default charset.
        final CategoryUpdateRequestPacket packet = CategoryUpdateRequestPacket.newBuilder()
                .setPacketType((short) 0x3B)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .setParentCategoryId(mParentCateogryId)
                .setName(mCategoryName.getBytes())
                .setExtendData(mExtendData)
                .build();

        byte[] packetBytes = null;
        try {
            packetBytes = CategoryUpdateRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // Serialization failure returns a null request without setting an error here.
            return null;
        }
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        final XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Sent on the module topic, while replies are read from the result topic in
        // responseTopic().
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", sessionId);
        request.payload = packetBytes;
        return request;
    }

    @Override
    protected String responseTopic() {
        String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", sessionId);
    }

    @Override
    protected short responseTopicType() {
        // Handed to the base task together with responseTopic(), which several gateway tasks
        // share.
        return 0x3C;
    }

    @Override
    protected void onResponse(byte[] payload) {
        CategoryUpdateResponsePacket categoryUpdateResponsePacket = null;
        try {
            categoryUpdateResponsePacket = CategoryUpdateResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that fails to parse is dropped without setting a result or error.
            return;
        }
        // The id went out as a short, so masking with 0xFFFF restores the unsigned value: 40000
        // was sent as -25536, and -25536 & 0xFFFF is 40000 again.
        if ((categoryUpdateResponsePacket.msgId & 0xFFFF) != mCurMsgId) return;
        if (categoryUpdateResponsePacket.isSuccess()) {
            // The result is the reply's ret field boxed as an Integer.
            setResult(Integer.valueOf(categoryUpdateResponsePacket.ret));
        } else {
            // A failed reply's ret is narrowed to short and becomes the error code.
            setSimpleError(6, (short) categoryUpdateResponsePacket.ret, "CategoryUpdateResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(this.getCoreDevice().getDeviceTag());
    }

    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // Any XLinkCoreException ends retries; other errors fall through to the base class's code
        // check.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static XLinkGatewayLocalUpdateCategoryTask.Builder newBuilder() {
        return new XLinkGatewayLocalUpdateCategoryTask.Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalUpdateCategoryTask, XLinkGatewayLocalUpdateCategoryTask.Builder, Integer> {

        /**
         * The ids default to 0 and the name and extension data default to null when their setters
         * are not called.
         */
        private int mCategoryId;
        private int mParentCategoryId;
        private String mCategoryName;
        private byte[] mExtendData;

        private Builder() {
        }

        public XLinkGatewayLocalUpdateCategoryTask.Builder setParentCategoryId(int parentCategoryId){
            this.mParentCategoryId = parentCategoryId;
            return this;
        }

        public XLinkGatewayLocalUpdateCategoryTask.Builder setCategoryId(int categoryId){
            this.mCategoryId =categoryId;
            return this;
        }

        public XLinkGatewayLocalUpdateCategoryTask.Builder setCategoryName(String categoryName){
            this.mCategoryName = categoryName;
            return this;
        }

        public XLinkGatewayLocalUpdateCategoryTask.Builder setExtendData(byte[] extendData){
            this.mExtendData = extendData;
            return this;
        }

        @Override
        public XLinkGatewayLocalUpdateCategoryTask build() {
            return new XLinkGatewayLocalUpdateCategoryTask(this);
        }

    }

}
