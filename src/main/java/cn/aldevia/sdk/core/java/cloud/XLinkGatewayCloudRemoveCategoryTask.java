/*
 * Asks a gateway, through the cloud, to remove a category identified by an integer id. A type-55
 * request carries the category id and a message id taken when the task is created. It is published
 * to the device's $r topic, and onResponse parses type-56 replies arriving on the $s topic. Only a
 * reply echoing the same message id is accepted. On success the reply's ret becomes the result, on
 * failure an error is raised with ret as its code. XLinkCoreException errors end retrying, and
 * every other outcome falls to the base class.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryRemoveRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryRemoveResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

public class XLinkGatewayCloudRemoveCategoryTask extends XLinkCloudModulePassthroughMQTTTask<Integer> {
    private static final String TAG = XLinkGatewayCloudRemoveCategoryTask.class.getSimpleName();
    /**
     * Drawn from the default TaskConfig when the task is created, so resends reuse it and replies
     * are checked against it.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private int mCategoryId;

    private XLinkGatewayCloudRemoveCategoryTask(XLinkGatewayCloudRemoveCategoryTask.Builder builder) {
        super(builder);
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

        byte[] payload;
        try {
            payload = CategoryRemoveRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            // A serialization failure is logged and no request is produced.
            e.printStackTrace();
            return null;
        }
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // The placeholder becomes the device id; requests go out on $r, while replies are awaited
        // on $s.
        String topic = "$r/{device_id}";
        request.topic = ProtocolConstant.buildDeviceTopic(topic, getCoreDevice().getDeviceId());
        request.payload = payload;

        return request;
    }

    @Override
    protected short responseTopicType() {
        // Packet type of the matching removal reply.
        return 56;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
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
        // Masking reads the 16-bit id as unsigned; replies to other messages are ignored without
        // ending the task.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // ret is boxed as it stands, without masking.
            setResult(Integer.valueOf(packet.ret));
        } else {
            setSimpleError(6, (short) packet.ret, "CategoryRemoveResponsePacket is invalid");
        }
    }


    public int getMsgId() {
        return mCurMsgId;
    }


    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // A core exception stops further attempts; any other error, or none, is decided by the
        // base retry policy.
        if (result.error != null) {
            if (result.error instanceof XLinkCoreException) {
                int errCode = ((XLinkCoreException) result.error).getErrorCode();
                return false;
            }
        }
        return super.onRetry(result);
    }

    public static XLinkGatewayCloudRemoveCategoryTask.Builder newBuilder() {
        return new XLinkGatewayCloudRemoveCategoryTask.Builder();
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudRemoveCategoryTask, XLinkGatewayCloudRemoveCategoryTask.Builder, Integer> {
        private int mCategoryId;

        private Builder() {
        }

        /**
         * When this is never called, the category id stays at the int default of 0.
         */
        public XLinkGatewayCloudRemoveCategoryTask.Builder setCategoryId(int categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        @Override
        public XLinkGatewayCloudRemoveCategoryTask build() {
            return new XLinkGatewayCloudRemoveCategoryTask(this);
        }
    }
}
