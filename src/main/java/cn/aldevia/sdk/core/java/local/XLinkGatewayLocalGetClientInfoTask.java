/*
 * Asks a client connected to the local MQTT broker for its device info. The task maps the stored
 * client address to a broker client id and publishes an info request on that client's info/get
 * topic. It then waits on the matching info/get/result topic. The request layout depends on the
 * protocol version in ProtocolManager, and a reply counts only if its message id equals the one
 * drawn at construction. The parsed device becomes the result, and for protocol 6 and above the
 * device manager first subscribes the client's topics.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.model.gateway.DeviceGatewayInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.local.DeviceInfoRequestPacket;
import cn.aldevia.sdk.core.java.model.local.DeviceInfoWithVersionRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.gateway.DeviceGatewayInfoResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.DeviceInfoRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.DeviceInfoWithVersionRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkLocalMqttBroker;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;
import cn.aldevia.sdk.v5.util.XLinkGatewayDeviceHelper;

public class XLinkGatewayLocalGetClientInfoTask extends XLinkLocalMQTTTask<XLinkCoreDevice> {

    private static final String TAG = "XLinkLocalGetClientInfoTask";

    /**
     * Drawn once per task from the default task config; written into the request and compared with
     * the reply's msgId so replies for other requests are ignored.
     */
    private int mCurMsgId;

    /**
     * Broker-side address of the target client, taken from the builder; both topics are built from
     * the client id looked up with it.
     */
    private String mAddrInfo;

    private XLinkGatewayLocalGetClientInfoTask(Builder builder) {
        super(builder);
        mCurMsgId = TaskConfig.defaultConfig().getMessageId();
        mAddrInfo = builder.mAddrInfo;
        // The task is addressed by client address rather than by a core device, so the base device
        // check is switched off here.
        setDisableCheckDevice(true);
    }

    public String getClientAddress() {
        return mAddrInfo;
    }

    @Override
    public void onStart(Task<XLinkCoreDevice> task) {
        super.onStart(task);
        // The base start logic runs first, then a missing address ends the task with error code
        // 400602 before any request is sent.
        if (mAddrInfo == null) {
            setError(new XLinkCoreException("client address is null", 400602));
        }
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // When the broker has no client id for this address (empty result), null is returned in
        // place of a request.
        String clientId = XLinkLocalMqttBroker.getInstance().getClientId(mAddrInfo);
        if (StringUtil.isEmpty(clientId)) {
            return null;
        }

        // protocol v5 and older use the request without a version field
        byte[] payload;
        if (ProtocolManager.getInstance().getProtocolVersion() <= 5) {
            // Message id is narrowed to short for the packet, e.g. 40000 is stored as -25536;
            // onResponse masks it back with 0xFFFF.
            payload = DeviceInfoRequestPacketPacketParser.toBytes(DeviceInfoRequestPacket.newBuilder()
                    .setPacketType((short) 1)
                    .setMsgId((short) mCurMsgId).build());
        } else {
            // Newer protocols add the current protocol version to the request so the device can
            // answer in a matching format.
            payload = DeviceInfoWithVersionRequestPacketPacketParser.toBytes(DeviceInfoWithVersionRequestPacket.newBuilder()
                    .setPacketType((short) 1)
                    .setMsgId((short) mCurMsgId)
                    .setProtocalVersion(ProtocolManager.getInstance().getProtocolVersion())
                    .build());
        }

        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        // The {client_id} placeholder is replaced with the looked-up id, addressing the request to
        // that one client.
        request.topic = ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/info/get", clientId);
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        // Repeats the same lookup as provideRequest so the result topic names the same client; no
        // client id gives a null topic.
        String clientId = XLinkLocalMqttBroker.getInstance().getClientId(mAddrInfo);
        if (StringUtil.isEmpty(clientId)) {
            return null;
        }
        return ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/info/get/result", clientId);
    }

    @Override
    protected void onResponse(byte[] payload) {
        DeviceGatewayInfoResponsePacket response;
        try {
            response = DeviceGatewayInfoResponsePacketPacketParser.parse(payload);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Masking turns the signed short back into 0..65535, e.g. -25536 becomes 40000, so it can
        // be compared with mCurMsgId.
        int responseMsgId = response.msgId & 0xFFFF;
        if (responseMsgId != mCurMsgId) {
            return;
        }

        XLinkCoreDevice device = XLinkGatewayDeviceHelper.parseDeviceInfo(response);
        // Devices on protocol 6 or later get their client topics subscribed before the result is
        // published to listeners.
        if (device.getProtocolVersion() >= 6) {
            XLinkCoreDeviceManager.getInstance().localSubscribedClientClientPreTopics(mAddrInfo);
        }

        setResult(device);
    }

    public int getMsgId() {
        return mCurMsgId;
    }

    @Override
    public String getTaskName() {
        return TAG;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends XLinkLocalMQTTTask.Builder<XLinkGatewayLocalGetClientInfoTask, Builder, XLinkCoreDevice> {

        private String mAddrInfo = null;

        private Builder() {
        }

        /**
         * Kept only as a deprecated pass-through; this task is meant to be configured with
         * setClientAddress instead.
         */
        @Deprecated
        @Override
        public Builder setCoreDevice(XLinkCoreDevice device) {
            return super.setCoreDevice(device);
        }

        public Builder setClientAddress(String addrInfo) {
            this.mAddrInfo = addrInfo;
            return this;
        }
        @Override
        public XLinkGatewayLocalGetClientInfoTask build() {
            return new XLinkGatewayLocalGetClientInfoTask(this);
        }
    }

}
