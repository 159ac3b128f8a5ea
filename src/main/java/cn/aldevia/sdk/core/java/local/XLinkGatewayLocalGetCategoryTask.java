/*
 * Fetches category information from a gateway over locally encrypted MQTT and returns the list of
 * CategoryInfo parsed from the reply. provideRequest encodes the requested category ids into
 * bytes, wraps them in a request packet with this task's message id and publishes it to the
 * session's "module" topic. The base class waits on the session's result topic for packet type
 * 0x3A and hands payloads to onResponse. onResponse ignores replies whose message id differs from
 * this task's, then sets the parsed category list or an error carrying the gateway's ret code. The
 * session id and encryption key are looked up per device through DeviceHelper.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryGetRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryGetResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryInfo;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryGetRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryGetResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalGetCategoryTask extends XLinkLocalEncryptMQTTTask<List<CategoryInfo>> {
    private static final String TAG = "XLinkGatewayLocalGetCategoryTask";

    /**
     * May be null or empty; provideRequest then sends a single -1 instead of ids.
     */
    private List<Integer> mCategoryIdList;

    /**
     * Set once per task and reused on retries, so a reply to any attempt completes the task.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();


    private XLinkGatewayLocalGetCategoryTask(Builder builder) {
        super(builder);
        mCategoryIdList = builder.mCategoryIdList;
    }



    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        byte[] bytes;
        // Each Integer is unboxed into the array, so a null element in the list throws here,
        // before any packet is built.
        if (mCategoryIdList != null && mCategoryIdList.size() > 0) {
            int[] categoryArray = new int[mCategoryIdList.size()];
            for (int i = 0; i < categoryArray.length; i++) {
                categoryArray[i] = mCategoryIdList.get(i);
            }
            bytes = ByteUtil.intArrayToBytes(categoryArray);
        } else {
            // An absent or empty id list still produces a one-element array, so the request always
            // carries at least one entry.
            bytes = ByteUtil.intArrayToBytes(new int[]{-1});
        }

        CategoryGetRequestPacket packet = CategoryGetRequestPacket.newBuilder()
                .setPacketType((short) 0x39)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setCategoryArray(bytes)
                .build();

        byte[] payload;
        try {
            payload = CategoryGetRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());

        final XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // Published to the same "module" topic as the trigger request; the two are told apart by
        // their packet types.
        request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/module", session);
        request.payload = payload;
        return request;
    }

    @Override
    protected short responseTopicType() {
        return (short) 0x3A;
    }

    @Override
    protected String responseTopic() {
        String session = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", session);
    }

    @Override
    protected void onResponse(byte[] payload) {
        CategoryGetResponsePacket packet;
        try {
            packet = CategoryGetResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The unsigned 16-bit id must equal mCurMsgId; for example id 70000 can never match
        // because the mask caps values at 65535.
        int msgId = packet.msgId & 0xFFFF;
        if (msgId != mCurMsgId) {
            return;
        }

        if (packet.isSuccess()) {
            // The parser's category list is passed through as the result without copying.
            setResult(packet.categories);
        } else {
            setSimpleError(6, (short) packet.ret, "CategoryGetResponsePacket is invalid");
        }
    }

    public int getMsgId() {
        return mCurMsgId;
    }


    @Nullable
    @Override
    protected byte[] getEncryptorKey() {
        return DeviceHelper.getSessionKey(getCoreDevice().getDeviceTag());
    }

    @Override
    public boolean onRetry(Task.Result<List<CategoryInfo>> result) {
        // Core exceptions end the task without retry; any other error defers to the superclass.
        if (result.error != null && result.error instanceof XLinkCoreException) {
            return false;
        }
        return super.onRetry(result);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalGetCategoryTask, XLinkGatewayLocalGetCategoryTask.Builder, List<CategoryInfo>> {

        private List<Integer> mCategoryIdList;

        private Builder() {
        }


        /**
         * The list is kept by reference and read when provideRequest runs, so changes made to it
         * after build() affect the request.
         */
        public Builder setCategoryIdList(List<Integer> categoryIdList) {
            this.mCategoryIdList = categoryIdList;
            return this;
        }

        @Override
        public XLinkGatewayLocalGetCategoryTask build() {
            return new XLinkGatewayLocalGetCategoryTask(this);
        }
    }
}
