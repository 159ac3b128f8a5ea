/*
 * Builds an encrypted MQTT request that asks a gateway to add a list of devices to a category, and
 * completes with the gateway's return code. The superclass drives the exchange. It calls
 * provideRequest for the outgoing message, listens on responseTopic and encrypts with the key from
 * getEncryptorKey. It then hands each incoming payload to onResponse. The message id fixed at
 * construction ties the request to its reply, and onRetry decides whether a failed attempt is
 * repeated.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.error.XLinkErrorCodeHelper;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryAddDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.gateway.CategoryDeviceInfo;
import cn.aldevia.sdk.core.java.model.gateway.DeviceIdentifierFrame;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.CategoryAddDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalCategoryAddDeviceTask extends XLinkLocalEncryptMQTTTask<Integer> {

    private static final String TAG = "XLinkGatewayLocalCategoryAddDeviceTask";

    /**
     * Read once per task, so every retry resends the same id and onResponse can match a reply to
     * any of them.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private int mCategoryId;
    private List<? extends XLinkCoreDevice> mTargetDevices;

    /**
     * The device list is kept as the same reference the builder was given, so later edits to it
     * show up in the next provideRequest.
     */
    private XLinkGatewayLocalCategoryAddDeviceTask(Builder builder) {
        super(builder);
        mCategoryId = builder.mCategoryId;
        mTargetDevices = builder.mTargetDevices;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        List<CategoryDeviceInfo> deviceInfoList = new ArrayList<>();
        // A null device list throws NullPointerException here, and an empty one yields a packet
        // with no device entries. Each device becomes an entry of type 0x01 carrying its MAC and
        // its product id bytes in the platform default charset.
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

        // The int cast keeps only the low 32 bits of the millisecond clock, so the timestamp wraps
        // instead of failing.
        CategoryAddDeviceRequestPacket packet = CategoryAddDeviceRequestPacket.newBuilder()
                .setPacketType((short) 0x003F)
                .setTimestamp((int) (System.currentTimeMillis()))
                .setMsgId((short) mCurMsgId)
                .setCategoryId(mCategoryId)
                .setDeviceInfo(deviceInfoList)
                .build();

        byte[] payload = null;
        try {
            payload = CategoryAddDeviceRequestPacketPacketParser.toBytes(packet);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // The session id and the encryption key from getEncryptorKey are both looked up by the
        // same device tag, so topic and key follow the device's current session.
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
        CategoryAddDeviceResponsePacket packet = null;
        try {
            // A payload that cannot be parsed is dropped without setting a result or an error.
            packet = CategoryAddDeviceResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The message id went out as a short, and masking restores 0..65535, so a match needs
        // mCurMsgId in that range. For example, 40000 is sent as -25536 and comes back as 40000.
        // All four category tasks share this result topic, so replies to other requests are
        // skipped here.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            setResult(Integer.valueOf(packet.ret));
        } else {
            // The error code combines the fixed value 6, this task's response type and the gateway
            // return code narrowed to short.
            int errorCode = XLinkErrorCodeHelper.generateErrorCode(6, responseTopicType(), (short) packet.ret);
            setError(new XLinkCoreException("CategoryAddDeviceResponsePacket is invalid", errorCode));
        }
    }

    @Override
    protected short responseTopicType() {
        return 0x40;
    }

    /**
     * Any XLinkCoreException, including the one set in onResponse, ends retries; every other
     * failure follows the superclass policy.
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

    /**
     * The constructor is private, so newBuilder is the only way in. Both setters are optional, but
     * build does not check that a device list was given.
     */
    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalCategoryAddDeviceTask, Builder, Integer> {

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
        public XLinkGatewayLocalCategoryAddDeviceTask build() {
            return new XLinkGatewayLocalCategoryAddDeviceTask(this);
        }
    }

}
