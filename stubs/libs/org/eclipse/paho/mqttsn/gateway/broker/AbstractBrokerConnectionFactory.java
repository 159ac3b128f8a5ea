/* Part of the Paho MQTT-SN gateway stand-in: makes the broker connection for a new address. */
package org.eclipse.paho.mqttsn.gateway.broker;

import org.eclipse.paho.mqttsn.gateway.Gateway;
import org.eclipse.paho.mqttsn.gateway.utils.Address;

public abstract class AbstractBrokerConnectionFactory {
    public abstract AbstractBrokerConnection createBroker(Gateway gateway, Address address);
}
