/*
 * Asks a gateway on the local network to delete the category with a given id. provideRequest
 * builds a type-55 request holding the category id and a message id fixed at creation, then
 * serializes and publishes it to the session's module topic. onResponse parses type-56 replies
 * from the session result topic and skips those with another message id. It then turns the ret
 * field into either the integer result or an error. The device's session key is supplied for
 * encryption, and XLinkCoreException failures stop retries.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryRemoveRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryRemoveResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import org.jetbrains.annotations.Nullable;

/**
 * 分类移除 - 网关局域网内
 */
public class XLinkGatewayLocalRemoveCategoryTask extends XLinkLocalEncryptMQTTTask<Integer> {

    private static final String TAG = XLinkGatewayLocalRemoveCategoryTask.class.getSimpleName();

    /**
     * Taken from the default TaskConfig when the instance is created, so every request this task
     * builds carries the id that onResponse compares against.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private int mCategoryId;

    private XLinkGatewayLocalRemoveCategoryTask(Builder builder) {
        super(builder);
        // Copied from the builder; if setCategoryId was never called, category id 0 is sent.
        mCategoryId = builder.mCategoryId;
    }


    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        CategoryRemoveRequestPacket packet = CategoryRemoveRequestPacket.newBuilder()
                .setPacketType((short) 55)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .build();
        byte[] payload = null;
        try {
            payload = CategoryRemoveRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialization failure gives a null request rather than an exception.
            return null;
        }
        //直连设备的topic {session_id}一定是对应自己id的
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
    protected short responseTopicType() {
        return 56;
    }

    @Override
    protected void onResponse(byte[] payload) {
        CategoryRemoveResponsePacket packet;
        try {
            packet = CategoryRemoveResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The reply id is compared as an unsigned 16-bit value. Replies for another request on the
        // same result topic are skipped without ending the task.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            setResult((int) packet.ret);
        } else {
            // The reply's ret is passed as the detail code, and the fixed code 6 is used for every
            // rejected removal.
            setSimpleError(6, (short) packet.ret, "CategoryRemoveResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return this.mCurMsgId;
    }

    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    @Override
    public boolean onRetry(Task.Result<Integer> previousResult) {
        // Only XLinkCoreException errors end retrying; every other outcome uses the base policy.
        if (previousResult.error != null && previousResult.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(previousResult);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalRemoveCategoryTask, Builder, Integer> {

        private int mCategoryId;

        private Builder() {
        }

        /**
         * Stored until build, when the constructor copies it, so later changes to the builder do
         * not reach an already built task.
         */
        public Builder setCategoryId(int value) {
            mCategoryId = value;
            return this;
        }

        @Override
        public XLinkGatewayLocalRemoveCategoryTask build() {
            return new XLinkGatewayLocalRemoveCategoryTask(this);
        }
    }
}
