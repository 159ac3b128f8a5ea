/*
 * Part of the Paho MQTT-SN gateway stand-in: the broker side of one client address. The gateway
 * hands it each packet the client sends (sendMqttMessage); it answers by putting Messages on the
 * Dispatcher, and tells its Listener when it has connected and when it has ended.
 */
package org.eclipse.paho.mqttsn.gateway.broker;

import org.eclipse.paho.mqttsn.gateway.core.Dispatcher;
import org.eclipse.paho.mqttsn.gateway.exceptions.MqttsException;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttMessage;
import org.eclipse.paho.mqttsn.gateway.utils.Address;

public abstract class AbstractBrokerConnection {

    public interface Listener {
        void onConnected(String brokerIp, int brokerPort);

        void onDisconnected(String brokerIp, int brokerPort);
    }

    private final Address address;
    private Dispatcher dispatcher;
    private Listener listener;
    private String brokerIp;
    private int brokerPort;

    protected AbstractBrokerConnection(Address address) {
        this.address = address;
    }

    /** Called by the gateway before connect(). */
    public void init(Dispatcher dispatcher, Listener listener, String brokerIp, int brokerPort) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.brokerIp = brokerIp;
        this.brokerPort = brokerPort;
    }

    public Address getAddress() {
        return address;
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public Listener getListener() {
        return listener;
    }

    public String getBorkerIp() {
        return brokerIp;
    }

    public int getBorkerPort() {
        return brokerPort;
    }

    public abstract void connect() throws MqttsException;

    public abstract void disconnect();

    public abstract void shutdown();

    public abstract void sendMqttMessage(MqttMessage message) throws MqttsException;
}
