/*
 * Contract for reacting to MQTT messages that arrive on a LocalMQTTBrokerConnection. It has one
 * method per message type (connect, ping request, publish and its acknowledgements, subscribe,
 * unsubscribe), and each method receives the connection that sent the message. Further methods
 * cover a connection learning its remote address, an address being lost and a subscribe being
 * retried.
 */
package cn.aldevia.sdk.core.java.mqtt;

import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttConnect;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPingReq;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPubRec;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPubRel;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPuback;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttPublish;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttSubscribe;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttUnsubscribe;
import org.eclipse.paho.mqttsn.gateway.utils.Address;

interface MqttMessageHandler {

    /**
     * @param client  which has sent the message
     * @param message to be handled
     */
    void handleConnect(LocalMQTTBrokerConnection client, MqttConnect message);

    /**
     * @param client  which has sent the message
     * @param message to be handled
     */
    void handlePingReq(LocalMQTTBrokerConnection client, MqttPingReq message);

    /**
     * Under the MQTT standard, PubRec and PubRel belong to the QoS 2 exchange and Puback to QoS 1.
     */
    void handlePubRec(LocalMQTTBrokerConnection client, MqttPubRec message);

    void handlePubRel(LocalMQTTBrokerConnection client, MqttPubRel message);

    void handlePuback(LocalMQTTBrokerConnection client, MqttPuback message);

    void handlePublish(LocalMQTTBrokerConnection client, MqttPublish message);

    void handleSubscribe(LocalMQTTBrokerConnection client, MqttSubscribe message);

    void handleUnsubscribe(LocalMQTTBrokerConnection client, MqttUnsubscribe message);

    void handleClientAddress(LocalMQTTBrokerConnection client, Address remoteAddress);

    void handleAddressLost(Address element);

    void handleSubscribeRetry(LocalMQTTBrokerConnection client, MqttSubscribe subscribe);
}
