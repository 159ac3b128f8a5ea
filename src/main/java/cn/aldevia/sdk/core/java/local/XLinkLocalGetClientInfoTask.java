/*
 * Asks a device on the local MQTT broker for its device info and returns it as an XLinkCoreDevice;
 * the device is identified only by its client address. The address is mapped to a broker client id
 * each time a request or response topic is built. The request packet shape depends on the SDK's
 * protocol version. Replies are matched on the message id fixed at construction, and a device
 * reporting protocol version 6 or higher also triggers a subscription to that client's topics
 * before the result is set.
 */
package cn.aldevia.sdk.core.java.local;

import cn.aldevia.sdk.common.StringUtil;
import cn.aldevia.sdk.core.XLinkCoreException;
import cn.aldevia.sdk.core.java.inner.DeviceHelper;
import cn.aldevia.sdk.core.java.inner.XLinkCoreDeviceManager;
import cn.aldevia.sdk.core.java.model.local.DeviceInfoRequestPacket;
import cn.aldevia.sdk.core.java.model.local.DeviceInfoResponsePacket;
import cn.aldevia.sdk.core.java.model.local.DeviceInfoWithVersionRequestPacket;
import cn.aldevia.sdk.core.java.model.parse.local.DeviceInfoRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.DeviceInfoResponsePacketPacketParser;
import cn.aldevia.sdk.core.java.model.parse.local.DeviceInfoWithVersionRequestPacketPacketParser;
import cn.aldevia.sdk.core.java.mqtt.MQTTQoS;
import cn.aldevia.sdk.core.java.mqtt.XLinkLocalMqttBroker;
import cn.aldevia.sdk.core.java.mqtt.XLinkMQTTRepReqTask;
import cn.aldevia.sdk.core.model.XLinkCoreDevice;
import cn.aldevia.sdk.core.protocol.ProtocolConstant;
import cn.aldevia.sdk.core.protocol.ProtocolManager;
import cn.aldevia.sdk.task.Task;
import cn.aldevia.sdk.task.TaskConfig;

/**
 * Description:
 * 获取客户端连接设备的信息
 */

public class XLinkLocalGetClientInfoTask extends XLinkLocalMQTTTask<XLinkCoreDevice> {

    private static final String logTag = "XLinkLocalGetClientInfoTask";

    private String clientAddress;

    /**
     * Drawn once per task, so every retry reuses the same id; it is sent as a short and compared
     * against replies in onResponse.
     */
    private int messageId = TaskConfig.defaultConfig().getMessageId();

    private XLinkLocalGetClientInfoTask(Builder builder) {
        super(builder);
        clientAddress = builder.clientAddress;
        // The task targets a client address rather than a core device, so the base class skips its
        // null-device error and its advertise scheduling.
        setDisableCheckDevice(true);
    }

    public String getClientAddress() {
        return clientAddress;
    }

    @Override
    public void onStart(Task<XLinkCoreDevice> task) {
        // super.onStart runs before the address check, so the session-closed subscription is made
        // even when the address is null.
        super.onStart(task);
        if (clientAddress == null) {
            setError(new XLinkCoreException("client address is null", 400201));
        }
    }

    @Override
    protected XLinkMQTTRepReqTask.Request provideRequest() {
        // An address the broker has no client id for yields null here without setting an error,
        // unlike the session-based tasks.
        String clientId = XLinkLocalMqttBroker.getInstance().getClientId(clientAddress);
        if (StringUtil.isEmpty(clientId)) {
            return null;
        }
        byte[] payload;
        // Protocol versions up to 5 get the plain request packet; 6 and above get the variant that
        // also carries the SDK's own protocol version.
        if (ProtocolManager.getInstance().getProtocolVersion() <= 5) {
            DeviceInfoRequestPacket packet = DeviceInfoRequestPacket.newBuilder()
                    .setPacketType((short) 1)
                    .setMsgId((short) messageId)
                    .build();
            payload = DeviceInfoRequestPacketPacketParser.toBytes(packet);
        }else {
            DeviceInfoWithVersionRequestPacket packet = DeviceInfoWithVersionRequestPacket.newBuilder()
                    .setPacketType((short) 1)
                    .setMsgId((short) messageId)
                    .setProtocalVersion(ProtocolManager.getInstance().getProtocolVersion())
                    .build();
            payload = DeviceInfoWithVersionRequestPacketPacketParser.toBytes(packet);
        }
        XLinkMQTTRepReqTask.Request request = new XLinkMQTTRepReqTask.Request();
        request.qos = MQTTQoS.AT_LEAST_ONCE;
        request.retain = false;
        request.topic = ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/info/get", clientId);
        request.payload = payload;
        return request;
    }

    @Override
    protected String responseTopic() {
        String clientId = XLinkLocalMqttBroker.getInstance().getClientId(clientAddress);
        if (StringUtil.isEmpty(clientId)) {
            return null;
        }
        return ProtocolConstant.buildClientTopic("$xlink/device/{client_id}/info/get/result", clientId);
    }

    @Override
    protected void onResponse(byte[] bytes) {
        DeviceInfoResponsePacket response = DeviceInfoResponsePacketPacketParser.parse(bytes);
        // The mask undoes sign extension of the 16-bit id: an id of 40000, sent as the short
        // -25536, still compares equal. A reply with any other id is dropped without setting a
        // result or error.
        if ((response.msgId & 0xFFFF) != messageId) {
            return;
        }

        XLinkCoreDevice device = DeviceHelper.parseDeviceInfo(response);
        // Subscription uses the same client address and happens before setResult is called.
        if (device.getProtocolVersion() >= 6) {
            XLinkCoreDeviceManager.getInstance().localSubscribedClientClientPreTopics(clientAddress);
        }

        setResult(device);
    }

    public int getMsgId() {
        return messageId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getTaskName() {
        return logTag;
    }

    public static class Builder extends XLinkLocalMQTTTask.Builder<XLinkLocalGetClientInfoTask, Builder, XLinkCoreDevice> {

        private String clientAddress = null;

        private Builder() { }

        /**
         * 不需要使用这个方法，设置 client address 即可
         * @param coreDevice 设备
         * @return Builder
         */
        @Override
        @Deprecated
        public Builder setCoreDevice(XLinkCoreDevice coreDevice) {
            return super.setCoreDevice(coreDevice);
        }

        public Builder setClientAddress(final String clientAddress) {
            this.clientAddress = clientAddress;
            return this;
        }

        @Override
        public XLinkLocalGetClientInfoTask build() {
            return new XLinkLocalGetClientInfoTask(this);
        }
    }
}
