/* Part of the Paho MQTT-SN gateway stand-in: a packet or broker connection that failed. */
package org.eclipse.paho.mqttsn.gateway.exceptions;

public class MqttsException extends Exception {
    public MqttsException(String message) {
        super(message);
    }
}
