/*
 * Bridges the MQTT messages of one local client connection into the shared local broker singleton,
 * keyed by the client's network address. handleClientAddress stores that address and registers a
 * new ClientSession, and the later handlers look the session up by the same address, so it must
 * run before CONNECT, PUBLISH, SUBSCRIBE or PINGREQ arrive. CONNECT records the client id and
 * keep-alive but leaves the session inactive. The first PINGREQ after it activates the session and
 * announces the connection. Publishes are relayed with the sender's address and also passed to
 * receive listeners, while the three acknowledgement handlers do nothing.
 */
package cn.aldevia.sdk.core.java.mqtt;

import cn.aldevia.sdk.common.XLog;

import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttConnect;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPingReq;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPubRec;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPubRel;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPuback;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPublish;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttSubscribe;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttUnsubscribe;
import org.eclipse.paho.mqttsn.gateway.utils.Address;

class LocalMqttMsgHandler implements MqttMessageHandler {

    private static final String TAG = "XLinkLocalMqttMsgHandler";

    /**
     * Set by handleClientAddress and read by the connect, publish, subscribe, unsubscribe, ping
     * and register paths; handleAddressLost uses its own argument instead.
     */
    private Address address;

    public LocalMqttMsgHandler() {
    }

    @Override
    public void handleConnect(LocalMQTTBrokerConnection connection, MqttConnect mqttMsg) {
        String addressInfo = address.getIpAddressInfo();
        XLog.d(TAG, "[client connect]: " + addressInfo + " with clientId = " + mqttMsg.getClientId());

        String clientId = mqttMsg.getClientId();
        // The session is found by address, not by the connection argument; a null result means no
        // session was saved for this address, so the client id and keep-alive are not recorded.
        ClientSession session = XLinkLocalMqttBroker.getInstance().getConnectedClient(address);
        if (session == null) {
            XLog.d(TAG, "handleConnect for null client : mAddress=" + addressInfo);
            return;
        }
        session.setClientId(clientId);
        session.setKeepAliveInterval(mqttMsg.getKeepAlive());
        // Deactivating here means the next PINGREQ takes the activation branch in handlePingReq,
        // so the connected notification follows the first ping after each CONNECT.
        session.deactivate();
    }

    @Override
    public void handlePubRec(LocalMQTTBrokerConnection connection, MqttPubRec mqttMsg) {
    }

    @Override
    public void handlePubRel(LocalMQTTBrokerConnection connection, MqttPubRel mqttMsg) {
    }

    @Override
    public void handlePuback(LocalMQTTBrokerConnection connection, MqttPuback mqttMsg) {
    }

    @Override
    public void handlePublish(LocalMQTTBrokerConnection connection, MqttPublish mqttMsg) {
        String addressInfo = address.getIpAddressInfo();
        XLog.d(TAG, "[topic publish]: " + addressInfo + "/" + mqttMsg.getTopicName());
        // Relays first, passing the sender's address string alongside the message, then hands the
        // same message to receive listeners.
        XLinkLocalMqttBroker.getInstance().publishBrokerTransmit(addressInfo, mqttMsg);
        XLinkLocalMqttBroker.getInstance().notifyRevcMsg(mqttMsg);
    }

    @Override
    public void handleSubscribe(LocalMQTTBrokerConnection connection, MqttSubscribe mqttMsg) {
        XLog.d(TAG, "[topic subscribe]: " + address.getIpAddressInfo() + "/" + mqttMsg.getTopicName());
        XLinkLocalMqttBroker.getInstance().doLocalSubscribe(address.getIpAddressInfo(), mqttMsg.getTopicName());
    }

    @Override
    public void handleUnsubscribe(LocalMQTTBrokerConnection connection, MqttUnsubscribe mqttMsg) {
        XLog.d(TAG, "[topic unsubscribe]: " + address.getIpAddressInfo() + "/" + mqttMsg.getTopicName());
        XLinkLocalMqttBroker.getInstance().doLocalUnsubscribe(address.getIpAddressInfo(), mqttMsg.getTopicName());
    }

    @Override
    public void handlePingReq(LocalMQTTBrokerConnection connection, MqttPingReq mqttMsg) {
        ClientSession session = XLinkLocalMqttBroker.getInstance().getConnectedClient(address);
        // Only the first ping after CONNECT notifies: activate flips isActive, so later pings fall
        // through without a second notification.
        if (session != null && !session.isActive()) {
            session.activate();
            XLog.d(TAG, "client receive ping request and notify connected" + address.getIpAddressInfo());
            XLinkLocalMqttBroker.getInstance().notifyClientConnectedChanged(session, true);
        }
    }

    @Override
    public void handleSubscribeRetry(LocalMQTTBrokerConnection connection, MqttSubscribe mqttMsg) {
        // message type used for topic registration
        if (mqttMsg.getMsgType() == 2147483646) {
            String topicName = mqttMsg.getTopicName();
            XLog.d(TAG, "[topic register]: " + address.getIpAddressInfo() + "/" + topicName);
        }
    }

    @Override
    public void handleClientAddress(LocalMQTTBrokerConnection connection, Address address) {
        this.address = address;
        // The session is created here, before CONNECT, so that handleConnect and handlePingReq can
        // find it by this address.
        ClientSession connectedClient = new ClientSession(connection);
        XLinkLocalMqttBroker.getInstance().saveConnectedClient(connectedClient);
    }

    @Override
    public void handleAddressLost(Address address) {
        if (address == null) {
            return;
        }
        // Resets by the address passed in, which may differ from the stored field.
        XLinkLocalMqttBroker.getInstance().resetClient(address);
    }

}
