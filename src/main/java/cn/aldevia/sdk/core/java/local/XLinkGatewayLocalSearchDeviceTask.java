/*
 * Searches a gateway for its sub-devices over a local encrypted MQTT session and returns them as a
 * list of core devices. provideRequest packs a type-18 search packet and publishes it to the
 * session's subdevice topic. The packet is plain, or carries flag and limit frames when the
 * Builder set either one. onResponse parses type-19 results from the session result topic, drops
 * any whose message id is not this task's, and decodes the device data into XLinkCoreDevice
 * objects. The session id and the encryption key are both looked up from the gateway's device tag.
 * onRetry then decides whether another search round is sent.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.model.gateway.GatewayLimitOffset;
import cn.aldevia.sdk.core.java.model.gateway.GatewaySearchFlag;
import cn.aldevia.sdk.core.java.model.gateway.SearchDeviceOptionRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.SearchDeviceRequestPacket;
import cn.aldevia.sdk.core.java.model.gateway.SearchDeviceResponsePacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.SearchDeviceOptionRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.SearchDeviceRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.gateway.SearchDeviceResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;
import cn.aldevia.sdk.task.exception.TimeoutException;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class XLinkGatewayLocalSearchDeviceTask extends XLinkLocalEncryptMQTTTask<List<XLinkCoreDevice>>{

    private static final String TAG = "XLinkGatewayLocalSearchDeviceTask";

    /**
     * Default timeout for one search round, 5 * 1000 = 5000, which the Builder constructor applies
     * through setTimeout.
     */
    public static final int DEFAULT_SEARCH_INTERVAL = 5 * 1000;

    private Builder mBuilder;

    private Set<XLinkCoreDevice> mDeviceCache = new HashSet<>();
    /**
     * Message id taken once per task from the default TaskConfig. Each request carries it cast to
     * short, and responses are compared with it after masking to 16 bits, so only a value in
     * 0..65535 can ever match.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();

    private XLinkGatewayLocalSearchDeviceTask(Builder builder) {
        super(builder);
        mBuilder = builder;
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        byte[] payload;
        try {
            // the option packet is only needed when a flag or limit frame is set
            if (mBuilder.mFlagFrame == null && mBuilder.mLimitFrame == null) {
                payload = createSimpleRequestPacket();
            } else {
                payload = createOptionRequestPacket();
            }
            String sessionId = DeviceHelper.getSessionId(getCoreDevice().getDeviceTag());
            XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
            request.qos = MQTTQoS.AT_LEAST_ONCE;
            request.retain = false;
            request.topic = ProtocolConstant.buildSessionTopic("$xlink/gateway/{session_id}/subdevice", sessionId);
            request.payload = payload;
            return request;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildSessionTopic("$xlink/gateway/session/{session_id}/result", DeviceHelper.getSessionId(getCoreDevice().getDeviceTag()));
    }

    @Override
    protected void onResponse(byte[] payload) {
        SearchDeviceResponsePacket packet;
        try {
            // A payload that cannot be parsed is dropped without touching the result or the error.
            packet = SearchDeviceResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // ignore responses that belong to another request
        if ((packet.msgId & 0xffff) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // Sub-device data is decoded against the gateway's own device tag.
            List<XLinkCoreDevice> coreDeviceList = XLinkGatewayDeviceHelper.parseSubDevicePacket(getCoreDevice().getDeviceTag(), packet.devices);
            setResult(coreDeviceList);
        } else {
            // A failed search is reported with code 6 and the packet's ret value narrowed to
            // short.
            setSimpleError(6, (short) packet.ret, "SearchDeviceResponsePacket is invalid");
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
    public boolean onRetry(Task.Result<List<XLinkCoreDevice>> mResult) {
        // An XLinkCoreException or a TimeoutException ends the task at once, whether or not
        // continuous search is on.
        if (mResult.error != null) {
            if (mResult.error instanceof XLinkCoreException) {
                return false;
            } else if (mResult.error instanceof TimeoutException) {
                return false;
            }
        }
        // With continuous search on, the base retry rule decides even after a result list has
        // arrived.
        if (mBuilder.mContinuousSearch) {
            return super.onRetry(mResult);
        }
        // Without continuous search, an empty list still counts as a result and stops retrying;
        // only a null result causes another round.
        return mResult.result == null;
    }

    /**
     * Builds the bare request: packet type 18, the millisecond clock cast to int as timestamp, and
     * this task's message id.
     */
    private byte[] createSimpleRequestPacket() throws Exception {
        SearchDeviceRequestPacket packet = SearchDeviceRequestPacket.newBuilder()
                .setPacketType((short) 18)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .build();
        return SearchDeviceRequestPacketPacketParser.toBytes(packet);
    }

    /**
     * Same header as the simple packet, plus the Builder's flag and limit frames; one of the two
     * may still be null when only the other was set.
     */
    private byte[] createOptionRequestPacket() throws Exception {
        SearchDeviceOptionRequestPacket packet = SearchDeviceOptionRequestPacket.newBuilder()
                .setPacketType((short) 18)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .setFlagFrame(mBuilder.mFlagFrame)
                .setLimitFrame(mBuilder.mLimitFrame)
                .build();
        return SearchDeviceOptionRequestPacketPacketParser.toBytes(packet);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Collects the search options; both frames start as null, which makes provideRequest choose
     * the simple packet.
     */
    public static class Builder extends XLinkLocalEncryptMQTTTask.Builder<XLinkGatewayLocalSearchDeviceTask, Builder, List<XLinkCoreDevice>> {

        private boolean mContinuousSearch = false;
        private GatewaySearchFlag mFlagFrame;
        private GatewayLimitOffset mLimitFrame;

        private Builder() {
            setTimeout(DEFAULT_SEARCH_INTERVAL);
        }

        public Builder setContinuousSearch(boolean continuousSearch) {
            mContinuousSearch = continuousSearch;
            return this;
        }

        public Builder setFlagFrame(GatewaySearchFlag flagFrame) {
            mFlagFrame = flagFrame;
            return this;
        }

        public Builder setLimitFrame(GatewayLimitOffset limitFrame) {
            this.mLimitFrame = limitFrame;
            return this;
        }

        @Override
        public XLinkGatewayLocalSearchDeviceTask build() {
            return new XLinkGatewayLocalSearchDeviceTask(this);
        }

    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    @Override
    protected short responseTopicType() {
        // Response packet type this task expects, one above the request type 18.
        return 19;
    }
}
