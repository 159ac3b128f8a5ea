/*
 * Part of the Paho MQTT-SN gateway stand-in, under the name the SDK uses: a handler the
 * Dispatcher keeps for one address.
 */
package org.eclipse.paho.mqttsn.gateway.core;

import org.eclipse.paho.mqttsn.gateway.messages.Message;

public interface d {
    void handleMessage(Message message);
}
