/*
 * Fetches category records from a gateway over MQTT, either for listed category ids or, with no
 * ids given, for the single id 0xffffffff. provideRequest packs the ids into bytes, serialises a
 * type-57 packet with this task's message id and publishes it at least once to the device's "$r"
 * topic. The type-58 reply on the "$s" topic reaches onResponse, which ignores other message ids
 * and either returns the reply's CategoryInfo list or builds an XLinkCoreException. Since onRetry
 * never retries an XLinkCoreException, a rejected reply ends the task.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.common.ByteUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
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

public class XLinkGatewayCloudGetCategoryTask extends XLinkCloudModulePassthroughMQTTTask<List<CategoryInfo>> {
    private static final String TAG = "XLinkGatewayCloudGetCategoryTask";

    /**
     * Drawn once per task, so retries resend the same id and any matching reply completes the
     * task.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private List<Integer> mCategoryIdList;

    private XLinkGatewayCloudGetCategoryTask(Builder builder) {
        super(builder);
        mCategoryIdList = builder.mCategoryIdList;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        int[] categoryIdArray;
        // A null or empty list is replaced by a one-element array holding 0xffffffff (-1 as an
        // int), so the packet never carries an empty category array.
        if (mCategoryIdList != null && mCategoryIdList.size() > 0) {
            categoryIdArray = new int[mCategoryIdList.size()];
            for (int i = 0; i < categoryIdArray.length; i++) {
                // Unboxing a null element throws NullPointerException here, before any packet is
                // built.
                categoryIdArray[i] = mCategoryIdList.get(i);
            }
        } else {
            categoryIdArray = new int[1];
            categoryIdArray[0] = 0xffffffff;
        }

        // ByteUtil.intArrayToBytes packs every id of the array into the bytes the packet carries.
        byte[] categoryArray = ByteUtil.intArrayToBytes(categoryIdArray);

        CategoryGetRequestPacket packet = CategoryGetRequestPacket.newBuilder()
                .setPacketType((short) 57)
                .setTimestamp((int)(System.currentTimeMillis()))
                .setMsgId((short)getMsgId())
                .setCategoryArray(categoryArray)
                .build();
        byte[] payload;
        try {
            payload = CategoryGetRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // A serialisation failure is printed and yields a null request rather than an
            // exception.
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
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }

    @Override
    protected void onResponse(byte[] payload) {
        CategoryGetResponsePacket packet = null;
        try {
            packet = CategoryGetResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A reply with another id belongs to another request on the shared topic; returning sets
        // neither result nor error, so the task keeps waiting.
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // The parsed category list becomes the result as it is.
            setResult(packet.categories);
        } else {
            // The code is built from 6, this task's response type 58 and ret narrowed to short,
            // then wrapped in an XLinkCoreException, which onRetry treats as final.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(6, responseTopicType(), (short)packet.ret);
            setError(new XLinkCoreException("CategoryGetResponsePacket is invalid", errorCode));
        }
    }

    @Override
    protected short responseTopicType() {
        return 58;
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public boolean onRetry(Task.Result<List<CategoryInfo>> lastTurn) {
        // Any XLinkCoreException ends retrying; other errors, or none, go to the parent's retry
        // rule.
        if (lastTurn.error != null && lastTurn.error instanceof XLinkCoreException) {
            ((XLinkCoreException)lastTurn.error).getErrorCode();
            return false;
        }
        return super.onRetry(lastTurn);
    }

    public static class Builder extends XLinkCloudModulePassthroughMQTTTask.Builder<XLinkGatewayCloudGetCategoryTask, Builder, List<CategoryInfo>> {
        /**
         * The builder keeps the caller's list reference, and the task reads it only when
         * provideRequest runs, so changes made before then are sent.
         */
        private List<Integer> mCategoryIdList;

        private Builder() {}

        public Builder setCategoryIdList(List<Integer> categoryIdList) {
            mCategoryIdList = categoryIdList;
            return this;
        }

        @Override
        public XLinkGatewayCloudGetCategoryTask build() {
            return new XLinkGatewayCloudGetCategoryTask(this);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
