/*
 * Asks a gateway, through the cloud, for its sub-devices and returns them as XLinkCoreDevice
 * objects. provideRequest sends a plain type-18 search packet when the builder has neither a flag
 * frame nor a limit frame, and otherwise an option packet carrying both. Either packet is
 * published to the $q topic. onResponse accepts only a type-19 reply on $s whose message id
 * matches the one taken at creation. It converts the reply's device entries with the gateway
 * device helper, using the gateway's device tag. onRetry decides whether to search again. Core and
 * timeout errors stop it, continuous searches defer to the base class, and single searches repeat
 * only while no result has arrived.
 */
package cn.aldevia.sdk.core.java.cloud;

import cn.aldevia.sdk.core.XLinkCoreException;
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

public class XLinkGatewayCloudSearchDeviceTask extends XLinkCloudDevicePassthroughMQTTTask<List<XLinkCoreDevice>> {

    private static final String TAG = XLinkGatewayCloudSearchDeviceTask.class.getSimpleName();
    /**
     * Five seconds in milliseconds, used as the builder's default timeout.
     */
    public static final int DEFAULT_SEARCH_INTERVAL = 5 * 1000;
    private Set<XLinkCoreDevice> mDeviceCache = new HashSet<>();
    /**
     * Taken once at creation and reused by both packet builders, so repeated searches carry the
     * same id.
     */
    private int mCurMsgId = TaskConfig.defaultConfig().getMessageId();
    private XLinkGatewayCloudSearchDeviceTask.Builder mBuilder;

    private XLinkGatewayCloudSearchDeviceTask(XLinkGatewayCloudSearchDeviceTask.Builder builder) {
        super(builder);
        mBuilder = builder;
    }


    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        try {
            byte[] payload;
            // The option packet is used as soon as either frame is set, and the frame that was not
            // set is passed to it as null.
            if (mBuilder.mFlagFrame == null && mBuilder.mLimitFrame == null) {
                payload = createSimpleRequestPacket();
            } else {
                payload = createOptionRequestPacket();
            }
            XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
            request.qos = MQTTQoS.AT_LEAST_ONCE;
            request.retain = false;
            request.topic = ProtocolConstant.buildDeviceTopic("$q/{device_id}", getCoreDevice().getDeviceId());
            request.payload = payload;
            return request;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected short responseTopicType() {
        return 19;
    }

    @Override
    protected String responseTopic() {
        return ProtocolConstant.buildDeviceTopic("$s/{device_id}", getCoreDevice().getDeviceId());
    }


    @Override
    protected void onResponse(byte[] payload) {
        SearchDeviceResponsePacket packet;
        try {
            SearchDeviceResponsePacket sr = SearchDeviceResponsePacketPacketParser.parse(payload);
            packet = sr;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The echoed id is read as unsigned; replies to other messages are ignored.
        if ((packet.msgId & 0xFFFF) != mCurMsgId) {
            return;
        }
        if (packet.isSuccess()) {
            // Raw device entries become XLinkCoreDevice objects tagged with the gateway's device
            // tag.
            setResult(XLinkGatewayDeviceHelper.parseSubDevicePacket(getCoreDevice().getDeviceTag(), packet.devices));
        } else {
            setSimpleError(6, (short) packet.ret, "SearchDeviceResponsePacket is invalid");
        }
    }


    public int getMsgId() {
        return mCurMsgId;
    }


    @Override
    public boolean onRetry(Task.Result<List<XLinkCoreDevice>> result) {
        // A core exception ends the search, whatever its error code.
        if (result.error != null) {
            if (result.error instanceof XLinkCoreException) {
                int errCode = ((XLinkCoreException) result.error).getErrorCode();
                return false;
            } else if (result.error instanceof TimeoutException) {
                return false;
            }
        }
        // Continuous mode leaves repeating to the base retry policy, even after a result has been
        // set.
        if (mBuilder.mContinuousSearch) {
            return super.onRetry(result);
        } else {
            // Single mode repeats only while no list has arrived: with no result it returns true,
            // and once a list is set it returns false.
            return result.result == null;
        }
    }

    private byte[] createSimpleRequestPacket() throws Exception {
        SearchDeviceRequestPacket packet = SearchDeviceRequestPacket.newBuilder()
                .setPacketType((short) 18)
                .setTimestamp((int) System.currentTimeMillis())
                .setMsgId((short) mCurMsgId)
                .build();
        return SearchDeviceRequestPacketPacketParser.toBytes(packet);
    }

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

    public static XLinkGatewayCloudSearchDeviceTask.Builder newBuilder() {
        return new XLinkGatewayCloudSearchDeviceTask.Builder();
    }

    public static class Builder extends XLinkCloudDevicePassthroughMQTTTask.Builder<XLinkGatewayCloudSearchDeviceTask, XLinkGatewayCloudSearchDeviceTask.Builder, List<XLinkCoreDevice>> {
        /**
         * Searches run once by default unless continuous mode is turned on.
         */
        private boolean mContinuousSearch = false;
        private GatewaySearchFlag mFlagFrame;
        private GatewayLimitOffset mLimitFrame;

        private Builder() {
            // The timeout is preset to DEFAULT_SEARCH_INTERVAL, so each search waits five seconds
            // unless the timeout is changed.
            setTimeout(DEFAULT_SEARCH_INTERVAL);
        }

        public XLinkGatewayCloudSearchDeviceTask.Builder setContinuousSearch(boolean continuousSearch) {
            mContinuousSearch = continuousSearch;
            return this;
        }

        public XLinkGatewayCloudSearchDeviceTask.Builder setFlagFrame(GatewaySearchFlag flagFrame) {
            mFlagFrame = flagFrame;
            return this;
        }

        public XLinkGatewayCloudSearchDeviceTask.Builder setLimitFrame(GatewayLimitOffset limitFrame) {
            mLimitFrame = limitFrame;
            return this;
        }

        @Override
        public XLinkGatewayCloudSearchDeviceTask build() {
            return new XLinkGatewayCloudSearchDeviceTask(this);
        }
    }
}
