/*
 * Builds an encrypted MQTT request that asks a gateway to remove listed devices from a category,
 * and completes with the gateway's return code. provideRequest turns each target device into a MAC
 * and product id entry, stamps the packet with the message id chosen at construction, and
 * addresses it to the session module topic. onResponse reads the session result topic and keeps
 * only the reply with that id. Unlike the other category tasks, onRetry refuses to repeat only one
 * specific error code.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryRemoveDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryRemoveDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryRemoveDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalCategoryRemoveDeviceTask extends XLinkLocalEncryptMQTTTask<Integer> {

    private static final String TAG = "XLinkGatewayLocalCategoryRemoveDeviceTask";

    /**
     * Taken once at construction, so every attempt of this task carries the same id.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private int mCategoryId;
    private List<? extends XLinkCoreDevice> mTargetDevices;

    /**
     * The device list is stored by reference, not copied from the builder.
     */
    private XLinkGatewayLocalCategoryRemoveDeviceTask(Builder builder) {
        super(builder);
        mCategoryId = builder.mCategoryId;
        mTargetDevices = builder.mTargetDevices;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        List<CategoryDeviceInfo> deviceInfoList = new ArrayList<>();
        // A null list throws NullPointerException here, and an empty list sends a removal with no
        // entries. Each entry uses type 0x01, the device MAC and the product id bytes in the
        // platform default charset.
        for (XLinkCoreDevice d : mTargetDevices) {
            CategoryDeviceInfo deviceInfo = CategoryDeviceInfo.newBuilder()
                    .setType((byte) 0x01)
                    .setDeviceIdFrame(DeviceIdentifierFrame.newBuilder()
                            .setMac(d.getMac())
                            .setPid(d.getProductId().getBytes())
                            .build())
                    .build();

            deviceInfoList.add(deviceInfo);
        }

        // The timestamp keeps the low 32 bits of the millisecond clock. The message id is sent as
        // a short and compared against the reply after masking with 0xFFFF. For example, id 50000
        // goes out as -15536 and matches a reply id of 50000.
        CategoryRemoveDeviceRequestPacket packet = CategoryRemoveDeviceRequestPacket.newBuilder()
                .setPacketType((short) 0x0041)
                .setTimestamp((int) (System.currentTimeMillis()))
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .setDeviceInfo(deviceInfoList)
                .build();

        byte[] payload = null;
        try {
            payload = CategoryRemoveDeviceRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            // If serialization throws, the stack trace is printed and no request is produced.
            return null;
        }

        // The session id comes from the same device tag that getEncryptorKey uses, so topic and
        // encryption key stay in step.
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
        CategoryRemoveDeviceResponsePacket packet = null;
        try {
            packet = CategoryRemoveDeviceResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            // Unparsable payloads are dropped with no result or error set.
            return;
        }
        // Replies to the other category tasks arrive on the same session result topic and are
        // skipped here by message id.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            setResult(Integer.valueOf(packet.ret));
        } else {
            // The return code is narrowed to short and combined with the fixed value 6 and this
            // task's response type to form the error code.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(6, responseTopicType(), (short) packet.ret);
            setError(new XLinkCoreException("CategoryRemoveDeviceResponsePacket is invalid", errorCode));
        }
    }

    @Override
    protected short responseTopicType() {
        return 0x42;
    }

    /**
     * The code is pulled out of the exception by XLinkErrorCodeHelper. Any other error, including
     * an XLinkCoreException with a different code, goes to super.onRetry, which may resend with
     * the same message id.
     */
    @Override
    public boolean onRetry(Task.Result<Integer> result) {
        // no retry for this specific gateway error code
        if (result.error != null && XLinkErrorCodeHelper.getErrorCodeFromException(result.error) == 606601) {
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

    /**
     * Reached only through newBuilder. build accepts whatever was set, including no device list.
     */
    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalCategoryRemoveDeviceTask, Builder, Integer> {

        private int mCategoryId;
        private List<? extends XLinkCoreDevice> mTargetDevices;

        private Builder() {

        }

        public Builder setCategoryId(int categoryId) {
            mCategoryId = categoryId;
            return this;
        }

        public Builder setTargetDevices(List<? extends XLinkCoreDevice> targetDevices) {
            mTargetDevices = targetDevices;
            return this;
        }

        @Override
        public XLinkGatewayLocalCategoryRemoveDeviceTask build() {
            return new XLinkGatewayLocalCategoryRemoveDeviceTask(this);
        }
    }

}
