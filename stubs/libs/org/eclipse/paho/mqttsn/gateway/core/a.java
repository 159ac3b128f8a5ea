/*
 * Part of the Paho MQTT-SN gateway stand-in, under the name the SDK uses (ClientSession): the
 * gateway's handler of one client. Packets from the client go to its broker connection; MQTT
 * packets from the broker go to the client as UDP datagrams; a keep-alive timeout ends the
 * connection. It also keeps the client's MQTT-SN topic ids, which the SDK hands out in ranges.
 */
package org.eclipse.paho.mqttsn.gateway.core;

import org.eclipse.paho.mqttsn.gateway.broker.AbstractBrokerConnection;
import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;
import org.eclipse.paho.mqttsn.gateway.messages.Message;
import org.eclipse.paho.mqttsn.gateway.messages.control.ControlMessage;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttMessage;
import org.eclipse.paho.mqttsn.gateway.utils.ClientAddress;
import org.eclipse.paho.mqttsn.gateway.utils.GatewayLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class a implements d {
    private final ClientAddress address;
    private final AbstractBrokerConnection broker;
    private final DatagramSocket socket;
    private final Map<Integer, String> topics = new HashMap<>();
    private int nextTopicId = 1;

    public a(ClientAddress address, AbstractBrokerConnection broker, DatagramSocket socket) {
        this.address = address;
        this.broker = broker;
        this.socket = socket;
    }

    /** A packet the client sent. */
    public void fromClient(MqttMessage message) throws MqttsException {
        broker.sendMqttMessage(message);
    }

    /** Ends the client's broker connection, which then reports it gone. */
    public void close() {
        broker.disconnect();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.getType() == Message.MQTT_MSG) {
            byte[] bytes = message.getMqttMessage().toBytes();
            if (bytes.length == 0) {
                return;
            }
            try {
                socket.send(new DatagramPacket(bytes, bytes.length, address.getIPaddress(), address.getPort()));
            } catch (IOException e) {
                GatewayLogger.warn("send to " + address + " failed: " + e);
            }
        } else if (message.getType() == Message.CONTROL_MSG
                && message.getControlMessage().getMsgType() == ControlMessage.KEEP_ALIVE_TIMEOUT) {
            GatewayLogger.info("keep-alive timeout of " + address);
            close();
        }
    }

    /** Releases the client's topic ids: its registrations and the ranges it was given. */
    public synchronized void b() {
        topics.clear();
        nextTopicId = 1;
    }

    /** Reserves count consecutive topic ids and returns the first. */
    public synchronized int a(int count) {
        int first = nextTopicId;
        nextTopicId += count;
        return first;
    }

    /**
     * Registers each topic under initTopicId plus its key; returns the lowest and highest id so
     * registered, or null when there are none.
     */
    public synchronized Map.Entry<Integer, Integer> a(int initTopicId, Map<Integer, String> topicsByOffset) {
        Integer low = null;
        Integer high = null;
        for (Map.Entry<Integer, String> e : topicsByOffset.entrySet()) {
            int id = initTopicId + e.getKey();
            topics.put(id, e.getValue());
            low = low == null ? id : Math.min(low, id);
            high = high == null ? id : Math.max(high, id);
        }
        return low == null ? null : new AbstractMap.SimpleEntry<>(low, high);
    }

    /** Registers topics under fixed (predefined) ids. */
    public synchronized void a(Map<Integer, String> topicsById) {
        topics.putAll(topicsById);
    }

    public synchronized void a(Collection<Integer> topicIds) {
        topics.keySet().removeAll(topicIds);
    }

    public synchronized void b(Collection<String> topicNames) {
        topics.values().removeAll(topicNames);
    }
}
