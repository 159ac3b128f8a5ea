/*
 * Part of the Paho MQTT-SN gateway stand-in: what a broker connection hands the gateway's
 * Dispatcher for one client address, an MQTT packet for the client (type MQTT_MSG, 2) or a
 * ControlMessage (type CONTROL_MSG, 3).
 */
package org.eclipse.paho.mqttsn.gateway.messages;

import org.eclipse.paho.mqttsn.gateway.messages.control.ControlMessage;
import org.eclipse.paho.mqttsn.gateway.messages.mqtt.MqttMessage;
import org.eclipse.paho.mqttsn.gateway.utils.Address;

public class Message {
    /**
     * Paho's Message also has type 1, an MQTT-SN packet from a client, which this stub lacks.
     */
    public static final int MQTT_MSG = 2;
    public static final int CONTROL_MSG = 3;

    private final Address address;
    private int type;
    private MqttMessage mqttMessage;
    private ControlMessage controlMessage;

    public Message(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MqttMessage getMqttMessage() {
        return mqttMessage;
    }

    public void setMqttMessage(MqttMessage mqttMessage) {
        this.mqttMessage = mqttMessage;
    }

    public ControlMessage getControlMessage() {
        return controlMessage;
    }

    public void setControlMessage(ControlMessage controlMessage) {
        this.controlMessage = controlMessage;
    }
}
